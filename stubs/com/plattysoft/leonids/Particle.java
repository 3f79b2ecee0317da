// Stand-in for the Leonids particle library's com.plattysoft.leonids.Particle, which is served by
// no registry reachable here. A particle here is an ImageView of the system's drawable.
package com.plattysoft.leonids;

import android.view.View;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

/** One emitted particle: its motion values and the view that shows it. */
public class Particle {

    public float scale = 1f;
    /**
     * From 0 to 1 here; Leonids keeps particle alpha as an int, 0 to 255.
     */
    public float alpha = 1f;

    final ImageView view;
    float initialX, initialY;
    float speedX, speedY;
    long startTime;

    Particle(ImageView view) {
        this.view = view;
    }

    /**
     * Places the particle for the given system time; returns false once its time to live is over.
     * Speeds are in pixels per millisecond.
     */
    boolean update(long time, long timeToLive, List<ParticleModifier> modifiers) {
        long age = time - startTime;
        if (age > timeToLive) {
            return false;
        }
        scale = 1f;
        alpha = 1f;
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(this, age);
        }
        float x = initialX + speedX * age;
        float y = initialY + speedY * age;
        view.setTranslationX(x - view.getWidth() / 2f);
        view.setTranslationY(y - view.getHeight() / 2f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
        view.setVisibility(View.VISIBLE);
        return true;
    }
}
