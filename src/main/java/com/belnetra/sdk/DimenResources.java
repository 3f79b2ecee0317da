/*
 * Integer constants for the animation duration and image cache maximum dimension resources.
 */
package com.belnetra.sdk;

public final class DimenResources {
	public static final int bc_animation_duration = 2131296261;
	public static final int bc_image_cache_max    = 2131296262;

}
