// Stand-in for the Leonids particle library's com.plattysoft.leonids.ParticleSystem, which is
// served by no registry reachable here. Only the members that the app calls. Leonids draws on a
// canvas; this plain stand-in moves one ImageView of the given drawable per particle instead.
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Emits particles from the centre of an emitter view into a field laid over the parent view: at
 * most maxParticles live at once, each lives timeToLive ms and moves by its random speed, the
 * acceleration and its rotation, with the modifiers applied. The field goes away when the last
 * particle has died after emitting stopped, or at once on cancel.
 */
public class ParticleSystem {

    private static final long FRAME_MILLIS = 40;

    private final ViewGroup parentView;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final List<Particle> activeParticles = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;

    private FrameLayout field;
    private float emitterX, emitterY;
    private float particlesPerMillisecond;
    private long emittingTime;
    private long startTime;
    private int emittedCount;
    private boolean emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive, int parentViewId) {
        this.parentView = (ViewGroup) activity.findViewById(parentViewId);
        this.maxParticles = maxParticles;
        this.drawableResId = drawableRedId;
        this.timeToLive = timeToLive;
    }

    /** Speeds in pixels per millisecond. */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        minSpeedX = speedMinX;
        maxSpeedX = speedMaxX;
        minSpeedY = speedMinY;
        maxSpeedY = speedMaxY;
        return this;
    }

    /** Fades each particle out over the last milliseconds of its life. */
    public ParticleSystem setFadeOut(long millisecondsBeforeEnd) {
        modifiers.add(new FadeOutModifier(timeToLive - millisecondsBeforeEnd, timeToLive, new LinearInterpolator()));
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits for emittingTime milliseconds. */
    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
        startEmitting(emitter, particlesPerSecond, emittingTime);
    }

    /** Emits until stopEmitting. */
    public void emit(View emitter, int particlesPerSecond) {
        startEmitting(emitter, particlesPerSecond, -1);
    }

    /** No new particles; the live ones finish their lives. */
    public void stopEmitting() {
        emitting = false;
    }

    private void startEmitting(View emitter, int particlesPerSecond, long emittingTime) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        emitterX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        emitterY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        particlesPerMillisecond = particlesPerSecond / 1000f;
        this.emittingTime = emittingTime;
        startTime = SystemClock.uptimeMillis();
        emittedCount = 0;
        emitting = true;
        if (field == null) {
            field = new FrameLayout(parentView.getContext());
            parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private void onFrame() {
        long time = SystemClock.uptimeMillis() - startTime;
        if (emitting && emittingTime >= 0 && time > emittingTime) {
            emitting = false;
        }
        if (emitting) {
            while (emittedCount < particlesPerMillisecond * time && activeParticles.size() < maxParticles) {
                activateParticle(time);
            }
        }
        for (Iterator<Particle> it = activeParticles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            if (!particle.update(time, timeToLive, modifiers)) {
                field.removeView(particle.view);
                it.remove();
            }
        }
        if (emitting || !activeParticles.isEmpty()) {
            handler.postDelayed(frame, FRAME_MILLIS);
        } else {
            removeField();
        }
    }

    private void activateParticle(long time) {
        ImageView view = new ImageView(parentView.getContext());
        view.setImageResource(drawableResId);
        view.setVisibility(View.INVISIBLE);
        field.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Particle particle = new Particle(view);
        particle.startTime = time;
        particle.initialX = emitterX;
        particle.initialY = emitterY;
        particle.speedX = minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX);
        particle.speedY = minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY);
        activeParticles.add(particle);
        emittedCount++;
    }

    private void removeField() {
        if (field != null) {
            parentView.removeView(field);
            field = null;
        }
    }

    /** Alpha from 1 down to 0 between start and end time, shaped by the interpolator. */
    private static final class FadeOutModifier implements ParticleModifier {
        private final long start;
        private final long end;
        private final Interpolator interpolator;

        FadeOutModifier(long start, long end, Interpolator interpolator) {
            this.start = start;
            this.end = end;
            this.interpolator = interpolator;
        }

        @Override
        public void apply(Particle particle, long milliseconds) {
            if (milliseconds <= start) {
                return;
            }
            float fraction = end > start ? Math.min(1f, (milliseconds - start) / (float) (end - start)) : 1f;
            particle.alpha = 1f - interpolator.getInterpolation(fraction);
        }
    }
}
