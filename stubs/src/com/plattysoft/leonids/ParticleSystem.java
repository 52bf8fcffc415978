// Stand-in for the particles library: emits small images of a drawable from a view and animates them over the activity.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/** Speeds are in px/ms, accelerations in px/ms², rotation speeds in degrees/s, angles in degrees (0 = right, 90 = down). */
public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();

    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private float accelerationX;
    private float accelerationY;
    private long fadeOutMs;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    private int activeParticles;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** The particles fade out over the last fadeOutMs of their life. */
    public ParticleSystem setFadeOut(long fadeOutMs, Interpolator interpolator) {
        this.fadeOutMs = fadeOutMs;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits particlesPerSecond particles a second from the centre of the emitter for emittingTime ms. */
    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
        final ViewGroup layer = (ViewGroup) activity.getWindow().getDecorView();
        int[] emitterPos = new int[2];
        int[] layerPos = new int[2];
        emitter.getLocationInWindow(emitterPos);
        layer.getLocationInWindow(layerPos);
        final float x = emitterPos[0] - layerPos[0] + emitter.getWidth() / 2f;
        final float y = emitterPos[1] - layerPos[1] + emitter.getHeight() / 2f;
        final long interval = Math.max(1, 1000 / Math.max(1, particlesPerSecond));
        final long end = SystemClock.uptimeMillis() + emittingTime;
        final Handler handler = new Handler(Looper.getMainLooper());
        // One particle goes out per tick, so rates above 1000 a second are held to one per ms, and
        // an emittingTime shorter than the interval still gives one particle. Leonids instead
        // works out from elapsed time how many particles are due and can add several per frame.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activeParticles < maxParticles) {
                    launch(layer, x, y);
                }
                if (SystemClock.uptimeMillis() + interval <= end) {
                    handler.postDelayed(this, interval);
                }
            }
        });
    }

    private void launch(final ViewGroup layer, float x, float y) {
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableRes);
        Drawable drawable = particle.getDrawable();
        final float startX = x - (drawable == null ? 0 : drawable.getIntrinsicWidth() / 2f);
        final float startY = y - (drawable == null ? 0 : drawable.getIntrinsicHeight() / 2f);
        float scale = between(minScale, maxScale);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
        particle.setX(startX);
        particle.setY(startY);
        double angle = Math.toRadians(between(minAngle, maxAngle));
        float speed = between(minSpeed, maxSpeed);
        final float speedX = (float) (speed * Math.cos(angle));
        final float speedY = (float) (speed * Math.sin(angle));
        final float rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
        final float fadeStart = timeToLive - fadeOutMs;
        // Each particle is its own ImageView on the decor view and is removed when its animator
        // ends, whereas Leonids draws all particles onto a single view that it adds to the parent.
        layer.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activeParticles++;

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            particle.setX(startX + speedX * t + accelerationX * t * t / 2);
            particle.setY(startY + speedY * t + accelerationY * t * t / 2);
            particle.setRotation(rotationSpeed * t / 1000);
            particle.setAlpha(t <= fadeStart || fadeOutMs <= 0 ? 1f
                    : 1f - fadeOutInterpolator.getInterpolation(Math.min(1f, (t - fadeStart) / fadeOutMs)));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layer.removeView(particle);
                activeParticles--;
            }
        });
        animator.start();
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
