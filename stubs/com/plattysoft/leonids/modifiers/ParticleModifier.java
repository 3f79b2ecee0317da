// Stand-in for the Leonids particle library's com.plattysoft.leonids.modifiers.ParticleModifier,
// which is served by no registry reachable here.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {

    /** Sets the particle's values for the given time since it was emitted. */
    void apply(Particle particle, long milliseconds);
}
