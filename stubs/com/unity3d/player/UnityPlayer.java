// Stand-in for the Unity engine's UnityPlayer, which ships only inside Unity: just the two members the
// plugins use. It prints each message sent to the game and keeps it for the example and the tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unlike Unity, which calls the named method on that GameObject, nothing is delivered here.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
