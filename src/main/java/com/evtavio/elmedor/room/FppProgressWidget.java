/*
 * Drives a progress bar, a badge, blinking glow images and a particle burst inside one inflated
 * layout. Callers pass a percentage and a background index to setProgress, which either snaps the
 * bar width, animates it, or waits for the first layout pass. applyLayoutSizes sizes the
 * container, emitter and glow areas from pixel values the caller supplies, and stores them for
 * later click handling. The glow flags decide whether the self-repeating blink animations keep
 * going, and turning the main glow on starts one particle emitter per child of the emitter
 * container. A click on the coin area passes the stored geometry to the hosting RoomActivity.
 */
package com.evtavio.elmedor.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.plattysoft.leonids.ParticleSystem;
import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;

public class FppProgressWidget extends LinearLayout implements View.OnClickListener
{
	/**
	 * Pixel sizes saved by applyLayoutSizes; onClick reuses baseHeight and leftMargin.
	 */
	int baseHeight;
	int leftMargin;
	int emitterWidth;
	int emitterHeight;
	/**
	 * Which of the 7 horizontal bands of progress_bg_bar is drawn behind the bar, so valid values
	 * are 0 to 6.
	 */
	int progressIndex;

	List<ParticleSystem> particles = new ArrayList<ParticleSystem>();

	FrameLayout tableContainer;
	FrameLayout fppLayout;
	LinearLayout progressBarLayout;
	FrameLayout progressBarParent;
	LinearLayout glowLayout;
	ImageView coinGlow;
	TextView fppText;

	/**
	 * Blinking continues only while the matching flag is true; see blinkView.
	 */
	boolean coinGlowOn;
	boolean glowOn;

	/**
	 * Fraction of the full bar, 0 to 1, or -1 until the first setProgress call.
	 */
	float progress;
	
	/**
	 * Leaves the layout uninflated, so every view field stays null.
	 */
	public FppProgressWidget(Context context) 
	{
		super(context);
	}

	public FppProgressWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
        LayoutInflater inflater = 
            (LayoutInflater) context.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.table_fpp_layout, this);

		tableContainer = (FrameLayout)findViewById(R.id.table_fpp_layout);

		fppLayout = (FrameLayout)findViewById(R.id.fpp_layout);
		fppLayout.setOnClickListener(this);

		progressBarLayout = (LinearLayout)findViewById(R.id.fpp_progressbar_layout);
		progressBarParent = (FrameLayout)findViewById(R.id.fpp_progressbar_layout_parent);

		glowLayout = (LinearLayout)findViewById(R.id.fpp_glow_animation);
		coinGlow = (ImageView)findViewById(R.id.fpp_coin_glow);

		fppText = (TextView)findViewById(R.id.fpp_text);
		
		coinGlowOn = false;
		glowOn = false;

		progress = -1.0f;
		
		// Set correct graphic
		glowLayout.setBackgroundResource(
			DeviceInfoAndroid.a()._isTablet() ? R.drawable.lobby_btn_glow_tablet : R.drawable.lobby_btn_glow);
	}

	//-------------------------------------------------------------------------
	Bitmap decodeSlice(int id, int totalSlices, int slice)
	{
		// Decode the bitmap and slice it
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		// The band height uses integer division, and each band's top is computed as
		// height*slice/total. Example: height 700, 7 slices, slice 2 gives top 200 and height 100.
		// A slice outside 0..total-1 makes createBitmap fail.
		int sliceHeight = bmp.getHeight() / totalSlices;
		return Bitmap.createBitmap(bmp, 0, bmp.getHeight() * slice / totalSlices, bmp.getWidth(), sliceHeight);
	}

	
	//-------------------------------------------------------------------------
	Animation animateProgress(final float changeTargetTo)
	{
		// Capture start and delta before the progress field changes
		final float delta = changeTargetTo - progress;
		// The delta is measured from the progress field at call time, so callers that snap first
		// must set that field before calling.
		final float start = progress;

		// Create animation
		Animation a = new Animation(){
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) 
			{
				float width = getResources().getDimension(R.dimen.FppProgressBgWidth);

				final ViewGroup.LayoutParams params = progressBarParent.getLayoutParams();
				// Width moves linearly from start to target. Example: bar width 200px, start 0.25,
				// target 0.75 gives delta 0.5; at halfway, 50 + 0.5*200*0.5 = 100px, and at the
				// end 150px.
				params.width = (int)(width * start + delta * width * interpolatedTime);

				progressBarParent.requestLayout();
			}
 
			@Override
			public boolean willChangeBounds()
			{ 
				return false;
			} 
		};
		// Duration is 4 seconds per full bar, so a 0.5 delta takes 2000 ms. Callers only reach
		// here with a target at or above the start.
		a.setDuration((long)(delta * 4000.0f));

		// Start animation
		progressBarParent.startAnimation(a);

		// Return animation handle
		return a;
	}

	//-------------------------------------------------------------------------
	void updateProgressBackground()
	{
		// Read background bar
		Bitmap bmp = decodeSlice(R.drawable.progress_bg_bar, 7, progressIndex);
		progressBarLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bmp));
	}

	//-------------------------------------------------------------------------
	void setBadgeState(int state)
	{
		View badge = (View)findViewById(R.id.fpp_badge);

		if(state == 0)
		{
			// No badge
			badge.setVisibility(View.INVISIBLE);
		}
		else if(state == 1)
		{
			// Red badge
			badge.setVisibility(View.VISIBLE);
			badge.setBackgroundResource(R.drawable.red_nudge);
		}
		else if(state == 2)
		{
			// Silver badge
			badge.setVisibility(View.VISIBLE);
			badge.setBackgroundResource(R.drawable.silver_nudge);
		}
	}

	//-------------------------------------------------------------------------
	void setProgress(int newProgress, int newIndex)
	{
		// Percent 0..100 becomes a 0..1 fraction, so exactly 100 produces the 1.0 that the restart
		// branch tests for.
		final float newProgressPercent = (float)newProgress / 100f;
		progressIndex = newIndex;

		// Progress restarted after reaching full
		if(newProgressPercent < progress && progress == 1.0f)
		{
			// Snapping to 0 also sets the progress field to 0, so animateProgress grows the bar
			// from empty rather than shrinking it from full.
			setFppProgressBarViewProgress(0.0f);
			animateProgress(newProgressPercent);

			// Update background immediately
			updateProgressBackground();
		}
		else if(progress == -1.0f)
		{
			// On the first call the bar may not have its final size yet, so the update waits for
			// layout. The listener removes itself, so it runs only once.
			progressBarParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout() 
				{
					progressBarParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					updateProgressBackground();
					setFppProgressBarViewProgress(newProgressPercent);
				}
			});
		}
		else if(progress != newProgressPercent)
		{
			// Check if animation needed
			if(newProgressPercent < progress)
			{
				// Decreases snap without animation and refresh the background at once; increases
				// animate and keep the current background.
				setFppProgressBarViewProgress(newProgressPercent);

				// We need to update the background immediately
				updateProgressBackground();
			}
			else
			{
				animateProgress(newProgressPercent);
			}
		}

		// Update progress numbers
		progress = newProgressPercent;
	}

	void applyLayoutSizes(int baseHeight, int leftMargin, int emitterWidth, int emitterHeight)
	{
		// Store values
		this.baseHeight = baseHeight;
		this.leftMargin = leftMargin;
		this.emitterWidth = emitterWidth;
		this.emitterHeight = emitterHeight;

		// Set table parent container margins and size
		int extra = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
		LayoutParams newParams = (LinearLayout.LayoutParams)tableContainer.getLayoutParams();
        newParams.setMargins(this.leftMargin - extra, 0, 0, 0);
        newParams.height = this.baseHeight + extra;
		tableContainer.setLayoutParams(newParams);

		// Set size for the background drawing layout
		View drawingLayout = (View)findViewById(R.id.fpp_drawing_bg);
		FrameLayout.LayoutParams drawingLayoutParams = (FrameLayout.LayoutParams)drawingLayout.getLayoutParams();
		// The particle drawing area copies the container's height and width, so particles can
		// spread over the whole enlarged area.
		drawingLayoutParams.height = newParams.height;
		drawingLayoutParams.width = newParams.width;
		drawingLayout.setLayoutParams(drawingLayoutParams);		

		// Set size for particle emitter layout
		View emitterLayout = (View)findViewById(R.id.fpp_emitter_container);
		FrameLayout.LayoutParams emitterLayoutParams = (FrameLayout.LayoutParams)emitterLayout.getLayoutParams();
		emitterLayoutParams.height = this.emitterHeight;
		emitterLayoutParams.width = this.emitterWidth;
		emitterLayout.setLayoutParams(emitterLayoutParams);		

		// Now set size for fpp coin +text layout
		FrameLayout.LayoutParams fppLayoutParams = (FrameLayout.LayoutParams)fppLayout.getLayoutParams();
		// The coin and text area gets the same size as the emitter area, so the particles start
		// exactly over the coin.
		fppLayoutParams.height = this.emitterHeight;
		fppLayoutParams.width = this.emitterWidth;
		fppLayout.setLayoutParams(fppLayoutParams);
		
		// Set size for the glow layout
		int glowSize = 
			(int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				DeviceInfoAndroid.a()._isTablet() ? 27.0f : 18.0f,
				getResources().getDisplayMetrics());

		FrameLayout.LayoutParams glowLayoutParams = (FrameLayout.LayoutParams)glowLayout.getLayoutParams();
		// The glow is 27dp (tablet) or 18dp (phone) taller than the base. Its params are changed
		// in place without setLayoutParams, so the new height shows up on a later layout pass.
		glowLayoutParams.height = this.baseHeight + glowSize;

		// Re-apply fpp coin + text layout params
		fppLayoutParams = (FrameLayout.LayoutParams)fppLayout.getLayoutParams();
		fppLayout.setLayoutParams(fppLayoutParams);
	}

	//-------------------------------------------------------------------------
	void blinkView(
		final View view, 
		final boolean visible, 
		final float remaining, 
		final boolean useCoinGlow)
	{
		// remaining counts one-second fades. Each step flips visible and subtracts 1, so 8 gives
		// four fade-in/fade-out pairs over 8 seconds, and 80 gives 80 seconds.
		if(remaining <= 0.0f)
			return;

		// A fade-out always runs so a blink ends hidden, but a fade-in runs only while the glow
		// flag is still on. Turning the flag off therefore stops the cycle after at most one more
		// fade.
		if((useCoinGlow ? coinGlowOn : glowOn) || !visible)
		{
			AlphaAnimation anim =
				new AlphaAnimation(visible ? 0.0f : 1.0f, !visible ? 0.0f : 1.0f);
	
			anim.setDuration(1000);
			anim.setStartOffset(0);
			// fillAfter keeps the final alpha, so the view stays faded between steps.
			anim.setFillAfter(true);
	
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					blinkView(view, !visible, remaining - 1.0f, useCoinGlow);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}			
				@Override
				public void onAnimationStart(Animation animation) {}
			});
	
			view.startAnimation(anim);
		}	
	}

	//-------------------------------------------------------------------------
	void setFppText(String text)
	{
		fppText.setText(text);
	}
	
	//-------------------------------------------------------------------------
	void setGlowVisible(boolean visible)
	{
		glowOn = visible;
		glowLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

		// Also start animation
		blinkView(glowLayout, true, 8.0f, false);

		// Particles start and stop together with the main glow; the blink call above does nothing
		// when the glow is being turned off.
		setParticlesRunning(glowOn);
	}

	//-------------------------------------------------------------------------
	void setWidgetVisible(boolean visible, int badgeState)
	{
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

		// Update badge state at the same time
		setBadgeState(badgeState);
	}

	//-------------------------------------------------------------------------
	void setCoinGlowVisible(boolean visible)
	{
		// Acting only on a change keeps repeated calls from starting another 80-step blink chain
		// on top of one already running.
		if(coinGlowOn != visible)
		{
			coinGlowOn = visible;
			coinGlow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

			// Blink fpp coin glow
			blinkView(coinGlow, true, 80.0f, true);
		}
	}
	
	//-------------------------------------------------------------------------
	void setParticlesRunning(boolean active)
	{
		// Activate new particles if we are starting anim
		if(active)
		{
			// Stop all previous particles
			for(int i = 0; i < particles.size(); ++i)
				particles.get(i).stopEmitting();

			// Layout container has a set number of children, each emitter nees its own parent
			// View. We share the same image for each emitter
			ViewGroup emitterSpawns = (ViewGroup)findViewById(R.id.fpp_emitter_container);

			// On tablets particles are drawn 1.7 times larger through the scale modifier.
			float scaleFactor = DeviceInfoAndroid.a()._isTablet() ? 1.7f : 1.0f;
			for(int i = 0; i < emitterSpawns.getChildCount(); ++i)
			{
				// Create particle emitter
				ParticleSystem newParticle = new ParticleSystem(
					(Activity)getContext(),
					1000,
					R.drawable.particle_star, 
					1200L,
					R.id.fpp_drawing_bg);

				// Keep a pointer to it for later deactivating
				particles.add(newParticle);

				// Each system allows up to 1000 particles living 1200 ms each, draws into the
				// fpp_drawing_bg view, and emits 50 particles per second from its spawn child. The
				// cast above requires the widget's context to be an Activity.
				newParticle
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.025f, 0.025f)
					.setAcceleration(0.0f, 90)
					.setInitialRotationRange(0, 360)
					.setRotationSpeed(120.0f)
					.setFadeOut(1300L, new AccelerateInterpolator(3.0f))
					.addModifier(new ScaleModifier(0.2f * scaleFactor, 0.5f * scaleFactor, 0L, 600L))
					.emit(emitterSpawns.getChildAt(i), 50);
			}
		}
		else
		{
			// Stop all previous particles
			for(int i = 0; i < particles.size(); ++i)
				particles.get(i).cancel();

			// Make sure to remove '+' in text
			if(fppText.getText().length() > 0 && fppText.getText().charAt(0) == '+')
			{
				// Remove the plus sign
				fppText.setText(fppText.getText().toString().substring(1));
			}
		}
		
		// And we want it ON TOP of everything
		fppLayout.bringToFront();
	}

	//-------------------------------------------------------------------------
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	//-------------------------------------------------------------------------
	void setFppProgressBarViewProgress(float pro)
	{
		// Sets the field and the width directly with no animation; setProgress relies on this for
		// snaps and for the deferred first layout.
		progress = pro;
		final ViewGroup.LayoutParams params = progressBarParent.getLayoutParams();
		float width = getResources().getDimension(R.dimen.FppProgressBgWidth);
		params.width = (int)(width * progress);
		progressBarParent.requestLayout();
	}

	//-------------------------------------------------------------------------
	@Override
	public void onClick(View arg0) 
	{
		// Just forward call
		RoomActivity ra = (RoomActivity)getContext();
		// The context must be a RoomActivity, or the cast above throws before this check is
		// reached.
		if(ra != null)
			ra.showFppDialog(leftMargin, arg0.getWidth(), baseHeight);
	}
}
