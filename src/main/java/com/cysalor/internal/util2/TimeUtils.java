/*
 * Converts durations between text and numbers. parseDuration reads hh:mm:ss, with optional digits
 * after a dot, into milliseconds. formatDuration renders seconds as hh:mm:ss, mm:ss, or seconds
 * followed by "s".
 */
package com.cysalor.internal.util2;

import java.util.StringTokenizer;

/**
 * Helper methods for date-time operations
 */
public final class TimeUtils {
    /**
     * Parses a duration string in format 00:00:00 (hh:mm:ss) and returns milliseconds.
     *
     * @param duration String with a duration.
     *
     * @return Milliseconds of the duration.
     */
    public static long parseDuration(String duration) {
        // An empty string gives 0. A string with fewer than three colon-separated parts makes
        // nextToken throw NoSuchElementException.
        if (duration.equals("")) {
            return 0;
        } else {
            StringTokenizer tokens = new StringTokenizer(duration, ":");
            String hoursStr = tokens.nextToken();
            String minutesStr = tokens.nextToken();
            String secondsStr = tokens.nextToken();

            long millis = 0;
            // Digits after the dot are added as milliseconds just as written. "00:01:05.250" gives
            // 250 + 65 * 1000 = 65250, while ".5" adds 5.
            if (secondsStr.contains(".")) {
                StringTokenizer millisTokenizer = new StringTokenizer(secondsStr, ".");
                secondsStr = millisTokenizer.nextToken();
                millis += Long.parseLong(millisTokenizer.nextToken());
            }

            long hours = Long.parseLong(hoursStr);
            long minutes = Long.parseLong(minutesStr);
            long seconds = Long.parseLong(secondsStr);

            seconds += hours * 60 * 60;
            seconds += minutes * 60;

            millis += seconds * 1000;

            return millis;
        }
    }

    /**
     * Formats a duration in seconds to a string of format 00:00:00, 00:00 or 00s.
     *
     * @param duration duration in seconds.
     *
     * @return String with a duration.
     */
    public static String formatDuration(long duration) {
        // Splits seconds into parts: 3725 gives hours 1, minutes 2 and seconds 5.
        StringBuilder seconds = new StringBuilder(Integer.toString((int) (duration % 60)));
        StringBuilder minutes = new StringBuilder(Integer.toString((int) ((duration % 3600) / 60)));
        StringBuilder hours = new StringBuilder(Integer.toString((int) (duration / 3600)));

        // Pads each part to at least two digits. Longer parts, such as 100 hours, are left as they
        // are.
        for (int i = 0; i < 2; i++) {
            if (seconds.length() < 2) {
                seconds.insert(0, "0");
            }
            if (minutes.length() < 2) {
                minutes.insert(0, "0");
            }
            if (hours.length() < 2) {
                hours.insert(0, "0");
            }
        }

        StringBuilder timeBuilder = new StringBuilder();
        // The hour part is shown only when non-zero: 3725 gives "01:02:05", 125 gives "02:05", and
        // 45 gives "45s", as does 0 with "00s".
        if (!hours.toString().equals("00")) {
            timeBuilder.append(hours);
            timeBuilder.append(":");
            timeBuilder.append(minutes);
            timeBuilder.append(":");
            timeBuilder.append(seconds);
        } else if (hours.toString().equals("00") && !minutes.toString().equals("00")) {
            timeBuilder.append(minutes);
            timeBuilder.append(":");
            timeBuilder.append(seconds);
        } else {
            timeBuilder.append(seconds);
            timeBuilder.append("s");
        }

        return timeBuilder.toString();
    }
}
