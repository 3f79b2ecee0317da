// Stand-in for the Leonids particle library's com.plattysoft.leonids.modifiers.ScaleModifier,
// which is served by no registry reachable here. Only the constructor that the app calls.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

/** Scales a particle linearly from the initial to the final value between start and end time. */
public class ScaleModifier implements ParticleModifier {

    private final float initialValue;
    private final float finalValue;
    private final long startTime;
    private final long endTime;

    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startTime = startMilis;
        this.endTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long milliseconds) {
        if (milliseconds <= startTime) {
            particle.scale = initialValue;
        } else if (milliseconds >= endTime) {
            particle.scale = finalValue;
        } else {
            float fraction = (milliseconds - startTime) / (float) (endTime - startTime);
            particle.scale = initialValue + (finalValue - initialValue) * fraction;
        }
    }
}
