/*
 * ViewPager that turns a tap or a horizontal drag into play/stop for the stream. It keeps normal
 * paging by passing every event on to the superclass. The toggle is skipped on page 2 and while a
 * page is mid-slide. Playback state comes from MusicPlayer's static fields.
 */
package com.lorvemex.rbk;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeableViewPager extends ViewPager {

    /**
     * Holds m after a move and gains u on release. It is cleared on each release inside the
     * tracked branch.
     */
    String lastGesture = "";

    public NoSwipeableViewPager(Context context) {
        super(context);
    }

    public NoSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        //used to toggle audio whenever user drags his finger horizontally

        //skipped on the About tab and while the user is sliding between pages
        if (MainActivity.currentPage != 2 && MainActivity.pageOffsetPixels == 0) {

            // ACTION_MOVE overwrites rather than appends, so any number of moves leaves a single
            // m. A release then gives mu; a release with no move gives u.
            if (ev.getAction() == MotionEvent.ACTION_MOVE){
                lastGesture = "m";
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP){
                lastGesture += "u";
                if (lastGesture.equals("u") || lastGesture.equals("mu")){
                    lastGesture = "";

                    //user tapped or dragged on the ViewPager
                    //this should toggle play/stop
                    if (MusicPlayer.isPlaying()){
                        // Stops and drops the shared player directly. The playing flag is left for
                        // the player's callbacks to update.
                        if (MusicPlayer.player != null) {
                            MusicPlayer.player.stop();
                            MusicPlayer.player = null;
                        }
                    } else {
                        // Builds the player through a plain instance and not through the service
                        // lifecycle, then runs the same setup and start steps as onStartCommand.
                        MusicPlayer mpInstance = new MusicPlayer();
                        mpInstance.setupPlayer();
                        mpInstance.startPlayback();
                    }
                }
                else
                {
                    lastGesture = "";
                }
            }
        }

        return super.onTouchEvent(ev);
    }
}
