/*
 * Spins an ImageView in place: start builds a fresh one-second rotation from 0 to 360 degrees that
 * repeats forever at constant speed, and stop clears whatever animation the view holds.
 */
package com.lorvemex.rbk;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Spins the loading image while the stream connects.
 */
public class ImageAnimator {

    private ImageView imageView;

    public ImageAnimator(ImageView imageView) {
        this.imageView = imageView;
    }

    public void start() {
        // A pivot at 0.5 of the view's own width and height turns the image about its centre, not
        // its top-left corner.
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotation);
    }

    public void stop() {
        imageView.clearAnimation();
    }
}
