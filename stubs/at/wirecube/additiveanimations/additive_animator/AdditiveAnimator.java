// Small working replacement for the AdditiveAnimator library (not served by a registry), built on
// Android's ObjectAnimator, with only the members this app calls. An animator is a chain of steps:
// the properties set on one step animate together, from their current values to the values asked,
// over that step's duration. then() starts the next step when this one ends, thenWithDelay(ms)
// that many ms after this one starts. start() on any step runs the whole chain from its first step.
package at.wirecube.additiveanimations.additive_animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdditiveAnimator {

    private static class Change {
        final View view;
        final Property<View, Float> property;
        final float value;
        final boolean relative;

        Change(View view, Property<View, Float> property, float value, boolean relative) {
            this.view = view;
            this.property = property;
            this.value = value;
            this.relative = relative;
        }
    }

    private final AdditiveAnimator first;
    private final List<Change> changes = new ArrayList<>();
    private AdditiveAnimator next;
    /** Delay of the next step after this one starts; below 0 the next step waits for the end. */
    private long nextDelay = -1;
    private View target;
    private long duration = 300;
    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;

    public AdditiveAnimator() {
        first = this;
    }

    private AdditiveAnimator(AdditiveAnimator previous) {
        first = previous.first;
        target = previous.target;
        duration = previous.duration;
    }

    public static AdditiveAnimator animate(View view) {
        return new AdditiveAnimator().target(view);
    }

    /** Hardware layers only speed drawing up, so the steps run the same without one. */
    public AdditiveAnimator withLayer() {
        return this;
    }

    public AdditiveAnimator target(View view) {
        target = view;
        return this;
    }

    private AdditiveAnimator add(Property<View, Float> property, float value, boolean relative) {
        changes.add(new Change(target, property, value, relative));
        return this;
    }

    public AdditiveAnimator scale(float scale) {
        return scaleX(scale).scaleY(scale);
    }

    public AdditiveAnimator scaleX(float scaleX) {
        return add(View.SCALE_X, scaleX, false);
    }

    public AdditiveAnimator scaleY(float scaleY) {
        return add(View.SCALE_Y, scaleY, false);
    }

    public AdditiveAnimator alpha(float alpha) {
        return add(View.ALPHA, alpha, false);
    }

    public AdditiveAnimator rotation(float rotation) {
        return add(View.ROTATION, rotation, false);
    }

    public AdditiveAnimator xBy(float deltaX) {
        return add(View.TRANSLATION_X, deltaX, true);
    }

    public AdditiveAnimator translationY(float translationY) {
        return add(View.TRANSLATION_Y, translationY, false);
    }

    public AdditiveAnimator setDuration(long millis) {
        duration = millis;
        return this;
    }

    public AdditiveAnimator setRepeatMode(int mode) {
        repeatMode = mode;
        return this;
    }

    public AdditiveAnimator setRepeatCount(int count) {
        repeatCount = count;
        return this;
    }

    public AdditiveAnimator then() {
        next = new AdditiveAnimator(this);
        return next;
    }

    public AdditiveAnimator thenWithDelay(long delayMillis) {
        AdditiveAnimator step = then();
        nextDelay = delayMillis;
        return step;
    }

    public void start() {
        first.run();
    }

    private void run() {
        List<Animator> animators = new ArrayList<>();
        for (Change change : changes) {
            float end = change.relative ? change.property.get(change.view) + change.value : change.value;
            ObjectAnimator animator = ObjectAnimator.ofFloat(change.view, change.property, end);
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(repeatMode);
            animators.add(animator);
        }
        if (next != null && nextDelay >= 0) {
            new Handler(Looper.getMainLooper()).postDelayed(next::run, nextDelay);
        }
        if (animators.isEmpty()) {
            if (next != null && nextDelay < 0) {
                next.run();
            }
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (next != null && nextDelay < 0) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    next.run();
                }
            });
        }
        set.start();
    }
}
