/*
 * Plays a VAST video ad inside the base ad container and turns the playback position into tracking
 * events. The constructor reads time offsets from the VastAd, builds the video view and a
 * play/pause button, and picks the local file or the web URL as the source. It then wires the
 * MediaPlayer and touch listeners and starts playback. Each call to updateProgress compares the
 * current position with those offsets, refreshes the countdown texts and fires each start,
 * quartile and progress event at most once, guarded by the sent flags. Clicks, pause/resume
 * requests, errors and completion go to the listener set through setVastEventsListener, which most
 * paths use without a null check, so it must be set before those events occur.
 */
package com.cysalor.internal.ads.types.vast.video;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cysalor.internal.ads.types.container.VastAd;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.container.VastBaseEventsListener;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util2.TimeUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public final class VastVideoView
    extends VastAdView
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    public VastVideoView(final Context context, final VastAd vastAd)
    {
        // init basic view
        super(context, vastAd);
        // The ad view wraps its content and is centred in its parent, so the video is centred
        // however its size compares with the screen.
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        setLayoutParams(layoutParams);

        // process params
        startOffset = vastAd.getStartOffset();
        // Each offset becomes a key marked unsent; repeated offsets collapse into one key, so each
        // progress offset is reported once.
        for (Long progressOffset : vastAd.getProgressOffsets()) {
            progressEvents.put(progressOffset, false);
        }
        duration = vastAd.getDuration();
        // Multiplying before dividing keeps the precision of integer arithmetic; for a 30000 ms
        // duration the quartiles are 7500, 15000 and 22500 ms.
        firstQuartileOffset = (duration * 25L) / 100L;
        midpointOffset = (duration * 50L) / 100L;
        thirdQuartileOffset = (duration * 75L) / 100L;
        skippable = vastAd.isSkipable();
        skipOffset = vastAd.getSkipableOffset();

        // create video view
        final TrackedVideoView _videoView = new TrackedVideoView(getContext());
        _videoView.setZOrderOnTop(true);
        _videoView.setZOrderMediaOverlay(true);
        _videoView.setKeepScreenOn(true);
        _videoView.setId(AdUtils.generateViewId());
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoViewParams.addRule(CENTER_IN_PARENT, TRUE);
        videoViewParams.setMargins(0, 0, 0, 0);
        _videoView.setPadding(0, 0, 0, 0);
        _videoView.setLayoutParams(videoViewParams);
        // Field initializers such as progressEvents and the click listeners have already run after
        // super(), so they can be used here even though they are declared below.
        videoView = _videoView;
        addView(videoView);

        // set video source
        if (vastAd.getVideoParams().streaming == 0) {
            // Progressive delivery (streaming 0) plays the already downloaded local file; streaming
            // delivery plays from the web URL.
            videoView.setVideoURI(Uri.fromFile(new File(vastAd.getDownloadedVideoLocalUri())));
        } else {
            videoView.setVideoURI(Uri.parse(vastAd.getVideoWebUrl()));
        }

        // set listeners
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener((final View v, final MotionEvent ev) ->
        {
            // Only ACTION_DOWN on the video counts as a click, and it is consumed even when there
            // is no click-through URL; every other touch action is passed on by returning false.
            if ((v == videoView) && (ev.getAction() == MotionEvent.ACTION_DOWN)) {
                // get click url
                final String videoClickUrl = vastAd.getVideoClickThrough();
                if (!TextUtils.isEmpty(videoClickUrl)) {
                    // trigger click
                    eventsListener.trackEvent("click", 1);
                    // open click url
                    eventsListener.onVideoClick(videoClickUrl);
                }
                return true;
            }
            return false;
        });

        // play/pause button
        final ImageButton _playPauseButton = new ImageButton(getContext());
        _playPauseButton.setId(AdUtils.generateViewId());
        // The button is a square of the base class's buttonSize, in the bottom-left corner.
        RelativeLayout.LayoutParams playPauseButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        playPauseButtonParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        playPauseButtonParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        // Margins scale with screen density; at density 2 this gives a 10 px left margin and a 2
        // px bottom margin.
        playPauseButtonParams.leftMargin = (int) (density * 5);
        playPauseButtonParams.bottomMargin = (int) (density * 1);
        _playPauseButton.setPadding(0, 0, 0, 0);
        _playPauseButton.setLayoutParams(playPauseButtonParams);
        AdUtils.setBackgroundCompat(
                _playPauseButton,
                new BitmapDrawable(
                    null,
                    AdUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABi5JREFUeNrsXU1sE0cUXifkEPsAGLkHoqYOaS621FxqS00jYRU4lFxIquZYeqpUzBXaXlqrQGkDBaTGSBiJQEsLgopwSZsqpfKJSnEP+OC9mNQuUnKxZPDBzoFL50VjabvZf6/nb+eTRisFLG++b9773kx23yiKhESQEWL1xkZGDsTQJY7GKL6G8TVi89E2GnU0Ovhag+uzZ/80pAD2hKfRSKKRcEC0W4AwKhoVNNZYESTECOkZPLtJAqKjSFuMECXiYZZPo5FiJABLaCwjISpCC4CIh5k+h0aMUeuBSLiHhCgKJQCe8VmGiTcSIk8iIkJ9Jj6GiU9yWiVWsBAN7gRA5EOq+UCQcv0+EuEeFwLgWX+aQlVDomqa9zsaQj6Tn8IpJ6KIiTZOSSXmBBAs5RBLSSGfyM/ixVSQUEQi5KkKgIiP4JSTUoKJEk5JbeICYPJzApqtF3POeRXhlR6+OCvJ30Ycc0EuAgKa8/viCQMeq51pyffOSNi9e2+o1Xpe6ZsAuM7/WHJtiiQSoY5E2PQ9BeEV7gWBF1l+LtZOOV0xuzHh05J8R4hgrvxLQTjvvyO5dYw9Tv0g5IB8SD1XJaeecMIuFTlJQVnJY09rJe8egP+SlZQ8eq+KMIeeI0DO/j5HwYDF7M/I1a4/VREy5AYy5LrbCJiT3PmGOVcRoHluhwgK169NRqPRgXK5/ELgKFBRFDScRgDRvZ5wODx4IvvJW7+t/Hp0ZvbYfkFFmHYUAbjuJ7rfM/v+bHzfvmhkaGhocGpq6rVMJhNrtVqdWq3WEUiAYRQFRRQFHbsISNO+0/HxN2Jfnz938PKVS6mxsTGRtj/STlIQM5XP5OTbr/985/Z7Z8+dmUAeMSiAABlLATTP5DOFI0cOjz9Y+uXoZ59/muBcgDjm2DQC0qzeOfjDzMyxBBj18eMfxjkWIW0lAPPbDtHo3jBUTCgiDh869G6MQwGSVgJwE+LDw8N7wKhv//TjQc6MOmEoAM5N3FUcUDGBUUPFxIlRR7Q+oI0AnvPqdsXUNWoOhIgbCTDKe43XNWoQgnGjHhUuAvRCdLc2GDVqwwgIK4IBKqauUTMmRFjoCOBga8MwAoR/5KS7tcGAUUfM1gGBQNeoWdjaCKQALG1tBFYA/dYGLaMOvAB6o4Y/j5I0aimADhMTb+4Hoz55MjtO4vt2Scr/j62trZcrK79XFxbyVSkAYSwtPVQL165Xm83mS1LfqRWgrQT08fPHj//6d+H7vLq+vt4m9JVtIwHqSsCeA61WnzYWbyyqjx79SbphU91IgE5QiG82n3cuXrhYokD8Dq71ESD0C9dgsIs3bpZv3fqhTvlWDCOgJnplQ9pgLVAziwAhDfbMV2efMEK8eQTAqzQjIweEqYTAYL/8Ivc3wcrGcQWkfW1Jvw5QefeBjY2NF/mFq2WKBmsH1WohVuFVAKhs7t65qzJgsHaoWAmwhsZHPBrsN+e/VTm55TVTAbAPwAyK8/CbrK7+Ub303WWVMYO1NF/9a6tGe0FF1qOAwtaBXyjqf7DLJESYFIDi1kFf0o+hADgNlVgyYzDYQqHwZOnBw02FX5SM3po3245eZkEAhrYO/MCy0Q8NBYCeySgKQK0YLeIZ2zroFQ2zPtRWf5CBvpjE35Tn2GAVGy4VVwJAC3fcpoZIFDC8deDH7C+a/aNluxr8wnau33cITyEISHwXOas2+E76BYEAsmOKx20HRL7lBHbyWEpe8ugZttzZtiyDN7uh/ZaMAte476TLupuuidAxMS55dQTY8znl5D+6eTJuXtE8TiFhijbmyhEcN27FqWhDkd0T7XAFzf6q7wJgETalH9jm/VU3H3DdOxp6YSIRXpV+sAPQvPum2w/1cn4AdIdNSd63ATud814+2Mvj6VDj1iX32xx4XivJI0x6nPkKrSNMdELIQ3xoCoBFkMdY0RQAiyAPcqMpABZBHmVIUwBBUxI/h3kaRIM8zpaWABoh5IHONAXQCAGlqjzSnJYAuoiYZmgBB1XNMokZz4QAOo9I40Uc6aoJqhqY6Wv9zPFMC2AiBkRHog9rCajhVWysVElnUgATQSAqRvE1jK8RB0TD7O7gK7wQV2eFcAkJCS3+E2AAGeKcWte/qogAAAAASUVORK5CYII=")
                ));
        playPauseButton = _playPauseButton;
        addView(playPauseButton);
        playPauseButton.setOnClickListener(playPauseButtonListener);

        // set skip action
        if (skipButton != null) {
            skipButton.setOnClickListener(skipButtonListener);
        }

        // add the overlays on top of the video
        setupViews();

        // start playback
        play();
    }

    /**
     * The skip event is sent only when a listener is present, and any failure while stopping
     * playback is swallowed so onComplete is still reached.
     */
    private void skip(View v)
    {
        try
        {
            if (eventsListener != null) {
                eventsListener.trackEvent("skip", 1);
            }
            videoView.stopPlayback();
        }
        catch (Exception ignore) {}
        eventsListener.onComplete();
    }

    /**
     * Set by the first release call, so later calls return without stopping playback again.
     */
    private boolean destroyed = false;
    private VastBaseEventsListener eventsListener;
    /**
     * All offsets and the duration are in the same units as the video position, milliseconds in
     * the examples here.
     */
    private final long startOffset;
    private final long duration;
    private final long firstQuartileOffset;
    private final long midpointOffset;
    private final long thirdQuartileOffset;
    private final boolean skippable;
    private final long skipOffset;
    private final View playPauseButton;
    private final TrackedVideoView videoView;
    /**
     * Null until onPrepared runs, so setVolume has no effect before the player is prepared.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Maps each progress offset to whether it was sent; the ascending key order lets
     * updateProgress stop at the first unsent offset still in the future.
     */
    private final TreeMap<Long, Boolean> progressEvents = new TreeMap<>();
    /**
     * The sent flags make each one-time event fire once, even though updateProgress runs many
     * times.
     */
    private boolean creativeViewSent = false;
    private boolean startSent = false;
    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;
    private boolean completeSent = false;

    private final OnClickListener playPauseButtonListener = this::togglePlayback;
    private final OnClickListener skipButtonListener = this::skip;

    /**
     * Keeps its own reference for the video callbacks and also hands the listener to the base
     * class.
     */
    public void setVastEventsListener(VastBaseEventsListener eventsListener)
    {
        this.eventsListener = eventsListener;
        setVastBaseEventsListener(eventsListener);
    }

    @Override
    public void play()
    {
        // Playing keeps the screen on, and pause() turns this off again, so the screen can sleep
        // while the ad is paused.
        videoView.setKeepScreenOn(true);
        videoView.start();
        final BitmapDrawable output = new BitmapDrawable(
                null,
                AdUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABLRJREFUeNrsXT1M20AUdkLVIRmgQ1iQogSVhSwsycJAVEZmsrRdOzR7pZaFpa1EFxY6V2q7wMyEqMJAh2ROFqoSIcGSAWVIli691z6pVuqfs30+X+zvk04eIPx8333vvTvb7ywLALKMnKl/WLm8WhKXihhVvhb4WvT56ESMoRhTvl7T9ebm5wgC+BPeEKMmxroE0UFBwgzE6IvRNUWQnCGkN3l26wS5o5O0GLmEiKdZviNG3RAD9sQ4FUL0Uy2AIJ5mekuMkqGph5xwLITopEoAnvFtg4l3EuJIhyNyMRNfYuJrc1ol9lmI0dwJIMinULObknL9RIhwPBcC8Kx/lUBVo6NqOlDthgXF5FNVsyfGcgoXrUtULi8uProdj+/vjBOAQ84LMR6meOeA/rdNIUJOiNA3RgBBfpvr+qygJkRYFiL0Es0BgvgiVzl1K5vocZU00e4AJn9/jktMFVgRY0O44btww68wPyAf4Ze3U1jphEGFudDnAI75m+D+nxPC5oSFEOS3MpZwpZ0QpjpaCEh+nUtNwL06GgZZJ+QDkF+KEusyhDZzpTwJ0/ZCEfz6oshcqQtBHPeRdANsW8jmg7wE+WSnXXAaGLsyoUgmBCHuR1srhReA72TVwGP4qog5DO0AzP6YXfDAY/Y3LY33cLe3n5TevX+75fU9V1c/Rs+ePr/w+p4vXz9vra099vy737zeuzg//6brUZQScel2o9/LAS1MXmVoBQpBHLdK4E2pC2pBHIC9HvXYkRKAa9c6+FKOutO6wMkBDXAVGxoyAjTBU2xoegpgeyYfiAeV2TCUR/hJNgzNCoBtBw3bE14CrIOf2LHuKADHJtxwiR9Fex6wOwDJV2MydhKgCl60oQoHGOiAAnjRhgIcYKADUAFprITc1gGAZkAACAABAAgAAQAIAAEmoEMbJk4CDMGLNgydBJiCF22YwgEGOuAavGjDNRxgmgO4Dw4qIQ0VkL3n0Ow6YAB+YsfAayHWBz+xo+8lQBf8xI6uqwAcm5CMY0y+sz3nnPaCOuApNvzHbd7PIkB84cdRALZID1wpR8+p5aXbdvQp+FIOR04dBeCeySNwpgwjtz7UXjdkjsGbMrhy6dm2slxe/WjhfWEVs/+l2xf9bkkegb/I8OTQUwCOW9ieiLDt4HcGQT6qgkA07nxblo3H91Nqv2XhBb6goDMHfNdTUo+l8OEFQ3AqjaHsgQ9Bngs6sHDDRgYT5koK0o1bORTdWuie6IdDMfuvlAvAItwhH/jG/bMgHwjcO5p6YVKjaguvNM2iI8j/FPRDobqnU5dwIQK9arkC3v+AdjoPw3wwysO5R6iM/lY8UdZKoU/QoBMj6OQIdkFWnUB1/ocoR5goOUeMD3RoZjDmR94lUHKKEueELFVHJ2ESbmwC2KojiocbVnrPEptwnX+m6gcqPUmP1wmX7ISlFCbb/SCLLG05wCUv4DDPJAVgEXCcbZIC2ITAgc5JCmATgkpVHGmelAAzjqBeyqa0SKYF1amOGW+EADM5osGLuEoCVQ3N9G6cMd5oAVzEIHdQa0fV/Yuohh9wYk2UdCMFcBGEXFHla4GvRQmiaXZP+UovxA1NIRwAADt+CzAAlSd1faAJQAYAAAAASUVORK5CYII=")
        );
        // The button background follows the playback state, so it is swapped on every play and
        // pause.
        AdUtils.setBackgroundCompat(playPauseButton, output);
    }

    @Override
    public void pause()
    {
        videoView.setKeepScreenOn(false);
        videoView.pause();
        final BitmapDrawable output = new BitmapDrawable(
                null,
                AdUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABi5JREFUeNrsXU1sE0cUXifkEPsAGLkHoqYOaS621FxqS00jYRU4lFxIquZYeqpUzBXaXlqrQGkDBaTGSBiJQEsLgopwSZsqpfKJSnEP+OC9mNQuUnKxZPDBzoFL50VjabvZf6/nb+eTRisFLG++b9773kx23yiKhESQEWL1xkZGDsTQJY7GKL6G8TVi89E2GnU0Ovhag+uzZ/80pAD2hKfRSKKRcEC0W4AwKhoVNNZYESTECOkZPLtJAqKjSFuMECXiYZZPo5FiJABLaCwjISpCC4CIh5k+h0aMUeuBSLiHhCgKJQCe8VmGiTcSIk8iIkJ9Jj6GiU9yWiVWsBAN7gRA5EOq+UCQcv0+EuEeFwLgWX+aQlVDomqa9zsaQj6Tn8IpJ6KIiTZOSSXmBBAs5RBLSSGfyM/ixVSQUEQi5KkKgIiP4JSTUoKJEk5JbeICYPJzApqtF3POeRXhlR6+OCvJ30Ycc0EuAgKa8/viCQMeq51pyffOSNi9e2+o1Xpe6ZsAuM7/WHJtiiQSoY5E2PQ9BeEV7gWBF1l+LtZOOV0xuzHh05J8R4hgrvxLQTjvvyO5dYw9Tv0g5IB8SD1XJaeecMIuFTlJQVnJY09rJe8egP+SlZQ8eq+KMIeeI0DO/j5HwYDF7M/I1a4/VREy5AYy5LrbCJiT3PmGOVcRoHluhwgK169NRqPRgXK5/ELgKFBRFDScRgDRvZ5wODx4IvvJW7+t/Hp0ZvbYfkFFmHYUAbjuJ7rfM/v+bHzfvmhkaGhocGpq6rVMJhNrtVqdWq3WEUiAYRQFRRQFHbsISNO+0/HxN2Jfnz938PKVS6mxsTGRtj/STlIQM5XP5OTbr/985/Z7Z8+dmUAeMSiAABlLATTP5DOFI0cOjz9Y+uXoZ59/muBcgDjm2DQC0qzeOfjDzMyxBBj18eMfxjkWIW0lAPPbDtHo3jBUTCgiDh869G6MQwGSVgJwE+LDw8N7wKhv//TjQc6MOmEoAM5N3FUcUDGBUUPFxIlRR7Q+oI0AnvPqdsXUNWoOhIgbCTDKe43XNWoQgnGjHhUuAvRCdLc2GDVqwwgIK4IBKqauUTMmRFjoCOBga8MwAoR/5KS7tcGAUUfM1gGBQNeoWdjaCKQALG1tBFYA/dYGLaMOvAB6o4Y/j5I0aimADhMTb+4Hoz55MjtO4vt2Scr/j62trZcrK79XFxbyVSkAYSwtPVQL165Xm83mS1LfqRWgrQT08fPHj//6d+H7vLq+vt4m9JVtIwHqSsCeA61WnzYWbyyqjx79SbphU91IgE5QiG82n3cuXrhYokD8Dq71ESD0C9dgsIs3bpZv3fqhTvlWDCOgJnplQ9pgLVAziwAhDfbMV2efMEK8eQTAqzQjIweEqYTAYL/8Ivc3wcrGcQWkfW1Jvw5QefeBjY2NF/mFq2WKBmsH1WohVuFVAKhs7t65qzJgsHaoWAmwhsZHPBrsN+e/VTm55TVTAbAPwAyK8/CbrK7+Ub303WWVMYO1NF/9a6tGe0FF1qOAwtaBXyjqf7DLJESYFIDi1kFf0o+hADgNlVgyYzDYQqHwZOnBw02FX5SM3po3245eZkEAhrYO/MCy0Q8NBYCeySgKQK0YLeIZ2zroFQ2zPtRWf5CBvpjE35Tn2GAVGy4VVwJAC3fcpoZIFDC8deDH7C+a/aNluxr8wnau33cITyEISHwXOas2+E76BYEAsmOKx20HRL7lBHbyWEpe8ugZttzZtiyDN7uh/ZaMAte476TLupuuidAxMS55dQTY8znl5D+6eTJuXtE8TiFhijbmyhEcN27FqWhDkd0T7XAFzf6q7wJgETalH9jm/VU3H3DdOxp6YSIRXpV+sAPQvPum2w/1cn4AdIdNSd63ATud814+2Mvj6VDj1iX32xx4XivJI0x6nPkKrSNMdELIQ3xoCoBFkMdY0RQAiyAPcqMpABZBHmVIUwBBUxI/h3kaRIM8zpaWABoh5IHONAXQCAGlqjzSnJYAuoiYZmgBB1XNMokZz4QAOo9I40Uc6aoJqhqY6Wv9zPFMC2AiBkRHog9rCajhVWysVElnUgATQSAqRvE1jK8RB0TD7O7gK7wQV2eFcAkJCS3+E2AAGeKcWte/qogAAAAASUVORK5CYII=")
        );
        AdUtils.setBackgroundCompat(playPauseButton, output);
    }

    @Override
    public void release()
    {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.destroyDrawingCache();
        }
        // The base release runs only once, behind the same destroyed guard.
        super.release();
    }

    @Override
    public void showEndCard()
    {
        // The info overlay and skip button are hidden before the base class shows the end card, so
        // they do not sit on top of it.
        infoView.setVisibility(GONE);
        if (skipButton != null) {
            skipButton.setVisibility(GONE);
        }
        super.showEndCard();
    }

    @Override
    public int getRemainVideoTime()
    {
        // Whole seconds left, truncated; 30000 ms total at 12500 ms gives 17500 / 1000 = 17.
        return (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
    }

    @Override
    public int getVideoDuration()
    {
        return videoView.getDuration();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        eventsListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        eventsListener.onVideoError();
        // Returning true marks the error as handled, so the MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // Stores the prepared player so setVolume can change its volume directly.
        this.mediaPlayer = mediaPlayer;
    }

    public void setVolume(int volumeLevel)
    {
        // volumeLevel runs from 0 to 100; attenuation is its distance from full volume.
        int attenuation = 100 - volumeLevel;
        // logarithmic volume curve; no attenuation maps to full volume
        float volume = (float) (1 - ((attenuation > 0 ? Math.log(attenuation) : 0.0) / Math.log(100)));
        // For level 90 the attenuation is 10 and ln(10)/ln(100) = 0.5, giving volume 0.5; level 0
        // gives 0 and level 100 gives 1.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void togglePlayback(View v)
    {
        // Only reports the request; play and pause themselves are not called here, so the state
        // changes only if the listener does it.
        if (videoView.playing) {
            eventsListener.onPause();
        } else {
            eventsListener.onResume();
        }
    }

    @Override
    public void updateProgress()
    {
        try
        {
            final long currentVideoPosition = videoView.getCurrentPosition();
            // Countdowns and one-time events apply only while the position is before the end; from
            // then on only the complete event is possible.
            if (currentVideoPosition < duration)
            {
                if (skippable)
                {
                    if (currentVideoPosition < skipOffset) {
                        // Adding 999 before the integer division rounds up; with skipOffset 5000
                        // and position 1200 this gives 4799 / 1000, so the text reads 4s.
                        long remainingSkipTime = skipOffset - currentVideoPosition + 999;
                        if (skipButton != null) {
                            skipButton.setText((isReward ? "Reward in " : "Skip in ") + remainingSkipTime / 1000 + "s");
                        }
                    } else {
                        if (skipButton != null) {
                            // These calls repeat on every update after the skip offset; they are
                            // idempotent.
                            skipButton.setEnabled(true);
                            skipButton.setText("Skip Ad ");
                            skipButton.setClickable(true);
                        }
                    }
                }
                // Same round-up as the skip countdown, so the remaining time reaches zero only at
                // the end; the formatting of the seconds is left to TimeUtils.
                String progress = TimeUtils.formatDuration((duration - currentVideoPosition + 999) / 1000);
                // Skippable reward ads already show the reward countdown on the skip button, so
                // the prefix is added here only when there is no skip button text.
                if (!skippable && isReward) {
                    progress = "Reward in " + progress;
                }
                progressTextView.setText(progress);

                // creativeView and fullscreen go out on the first update made before the end of
                // the video.
                if (!creativeViewSent) {
                    creativeViewSent = true;
                    eventsListener.trackEvent("creativeView", 1);
                    eventsListener.trackEvent("fullscreen", 1);
                }

                if (!startSent && (startOffset <= currentVideoPosition)) {
                    startSent = true;
                    eventsListener.trackEvent("start", 1);
                    // The listener is told the ad is ready only once the position reaches the
                    // start offset.
                    eventsListener.onReady();
                }

                // Each quartile check is independent, so a position jump past several thresholds
                // fires all of them in one update.
                if (!firstQuartileSent && (firstQuartileOffset <= currentVideoPosition)) {
                    firstQuartileSent = true;
                    eventsListener.trackEvent("firstQuartile", 1);
                }

                if (!midpointSent && (midpointOffset <= currentVideoPosition)) {
                    midpointSent = true;
                    eventsListener.trackEvent("midpoint", 1);
                }

                if (!thirdQuartileSent && (thirdQuartileOffset <= currentVideoPosition)) {
                    thirdQuartileSent = true;
                    eventsListener.trackEvent("thirdQuartile", 1);
                }

                for (Map.Entry<Long, Boolean> progressEvent : progressEvents.entrySet()) {
                    if (!progressEvent.getValue()) {
                        // Offsets reached are marked and reported with the offset itself as the
                        // value; the first unsent offset still ahead ends the whole method, since
                        // all later keys are larger.
                        if (progressEvent.getKey() <= currentVideoPosition) {
                            progressEvent.setValue(true);
                            eventsListener.trackEvent("progress", progressEvent.getKey());
                        } else {
                            return;
                        }
                    }
                }
            }
            else
                {
                    // Fires once, from the polled position, separately from the onCompletion
                    // callback.
                    if (!completeSent) {
                        completeSent = true;
                        eventsListener.trackEvent("complete", 1);
                    }
                }
        } catch (Exception ignore) {}
    }

    @Override
    public RelativeLayout.LayoutParams getProgressTextViewParams()
    {
        RelativeLayout.LayoutParams _progressTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        _progressTextParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        // The progress text sits at the top right; its right margin comes from AdUtils and the top
        // margin is 3 dp converted with the screen density.
        _progressTextParams.rightMargin = AdUtils.pxToDpOf77(getContext());
        _progressTextParams.topMargin = (int) (density * 3);
        return _progressTextParams;
    }
}
