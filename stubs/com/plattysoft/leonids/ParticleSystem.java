// Small working replacement for the Leonids ParticleSystem (not served by a registry), with only
// the members this app calls. oneShot bursts particles of one drawable from the centre of a view
// over the activity's content: each flies off at a random angle and a speed in the speed range
// (dp per ms), at a scale in the scale range, spinning at a rate in the rotation range (degrees
// per second), fades out over the last fade-out time, and is removed when its time to live ends.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private final Random random = new Random();
    private float speedMin, speedMax;
    private float scaleMin = 1, scaleMax = 1;
    private float rotationSpeedMin, rotationSpeedMax;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] emitterAt = new int[2];
        int[] parentAt = new int[2];
        emitter.getLocationInWindow(emitterAt);
        parent.getLocationInWindow(parentAt);
        float centreX = emitterAt[0] - parentAt[0] + emitter.getWidth() / 2f;
        float centreY = emitterAt[1] - parentAt[1] + emitter.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;

        final int count = Math.min(numParticles, maxParticles);
        final ImageView[] particles = new ImageView[count];
        // Per particle: start x, start y, x and y speed in px per ms, start angle, degrees per ms.
        final float[][] motion = new float[count][6];
        for (int i = 0; i < count; i++) {
            ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableId);
            Drawable drawable = particle.getDrawable();
            parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            float scale = between(scaleMin, scaleMax);
            particle.setScaleX(scale);
            particle.setScaleY(scale);
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = between(speedMin, speedMax) * density;
            motion[i][0] = centreX - drawable.getIntrinsicWidth() / 2f;
            motion[i][1] = centreY - drawable.getIntrinsicHeight() / 2f;
            motion[i][2] = (float) Math.cos(angle) * speed;
            motion[i][3] = (float) Math.sin(angle) * speed;
            motion[i][4] = random.nextFloat() * 360;
            motion[i][5] = between(rotationSpeedMin, rotationSpeedMax) / 1000f;
            particles[i] = particle;
        }

        ValueAnimator life = ValueAnimator.ofFloat(0, timeToLive);
        life.setDuration(timeToLive);
        life.setInterpolator(new LinearInterpolator());
        life.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = (float) animation.getAnimatedValue();
                float fadeStart = timeToLive - fadeOutMillis;
                float alpha = 1;
                if (fadeOutMillis > 0 && time > fadeStart) {
                    alpha = 1 - fadeOutInterpolator.getInterpolation((time - fadeStart) / fadeOutMillis);
                }
                for (int i = 0; i < count; i++) {
                    particles[i].setX(motion[i][0] + motion[i][2] * time);
                    particles[i].setY(motion[i][1] + motion[i][3] * time);
                    particles[i].setRotation(motion[i][4] + motion[i][5] * time);
                    particles[i].setAlpha(alpha);
                }
            }
        });
        life.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ImageView particle : particles) {
                    parent.removeView(particle);
                }
            }
        });
        life.start();
    }
}
