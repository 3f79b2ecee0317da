/*
 * Shows an overlay that darkens the window except for a padded hole around a target view, then
 * places arrow views and explanation text relative to that hole and fades in or out. show records
 * the window offset, builds TargetBounds, optionally captures a target mask, lays out the
 * placeholder, arrows and text, and schedules the fade-in. A global-layout listener on the target
 * redoes that work when the target moves. A non-null targetBounds is the shared flag that marks a
 * tooltip as showing, and clearState resets it after dismiss.
 */
package com.evtavio.elmedor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.TooltipManagerHelper;

public class TooltipView extends RelativeLayout 
{
	/**
	 * Its alpha matches maskPaint's alpha, so the masked parts of the hole match the darkened area
	 * outside it.
	 */
	private final static int BACKGROUND_COLOR = Color.argb(0xDD, 0, 0, 0);

	// the following are from xml layout...
	private View[] arrowViews = new View[2];
	private View targetPlaceholder;
	private TextView explanationText;

	// timing animation
	private ObjectAnimator animator = null;
	/**
	 * Start of the touch grace period checked by shouldConsumeTouch; it is reset when the fade-in
	 * actually begins.
	 */
	private long shownAtMillis = 0;
	
	private int arrowLength;
	private final int arrowHorizontalMargin;
	private final int arrowVerticalMargin;
	private final int textHorizontalMargin;
	private final int textVerticalMargin;

	private Paint backgroundPaint;
	private Paint maskPaint;
	private Paint maskColorFilterPaint;

	// information about target (view bounds and offset from window) + optional mask image 
	private TargetBounds targetBounds;
	/**
	 * Serves as the overlay's full extent: x is its width and y its height for the dark bands and
	 * the text width.
	 */
	private Point targetPoint;
	/**
	 * Subtracted from window and raw touch coordinates so that bounds and touches share the same
	 * top edge.
	 */
	private int windowOffsetY;
	
	// associated tooltip data + callback
	private TooltipManagerHelper._TooltipData tooltipData;
	private DismissListener dismissListener;
	
	// ---------------------------------------------------------------
	// helper classes
	// ---------------------------------------------------------------
	
	public enum ArrowMode
	{
		/**
		 * The arrow sits under the target, and the text sits under the arrow.
		 */
		TOP,
		/**
		 * Two mirrored, angled arrows flank the text, and all three sit below the target.
		 */
		UPWARD_LEFT_RIGHT,
		/**
		 * Uses the TOP layout, or puts a downward-turned arrow and the text above the target,
		 * depending on hasRoomAbove.
		 */
		DYNAMIC_ABOVE_OR_BELOW		
	}
	
	/** 
	 * holds info on target bounds + margins + captures the 
	 * target view mask image if necessary.
	 */
	private class TargetBounds
	{
		public final View view;
		public final TooltipMargins margins;
		/**
		 * The MIN_VALUE starting values make the first updateBounds call report a change.
		 */
		public int top = Integer.MIN_VALUE;
		public int bottom = Integer.MIN_VALUE;
		public int left = Integer.MIN_VALUE;
		public int right = Integer.MIN_VALUE;
		public Bitmap mask;
		
		public TargetBounds(final View targetView, TooltipMargins margins)
		{
			this.view = targetView;
			this.margins = margins == null? new TooltipMargins() : margins;
			updateBounds();
		}
		
		private boolean updateBounds()
		{
			// The bounds include the margins. A view 100 px tall at window y 500, with
			// windowOffsetY 50 and 10 px top and bottom margins, gives top 440 and bottom 560. The
			// method returns whether any edge moved since the last call.
			final int prevTop = top, prevBottom = bottom, prevLeft = left, prevRight = right;
			boolean changed = true;
			
			if (view == null)
			{
				right = left = bottom = top = 0;
			}
			else
			{
				final int[] loc = new int[2];
				view.getLocationInWindow(loc);	
				// windowOffsetY must be set before this runs; show sets it before constructing
				// TargetBounds.
				top = loc[1] - windowOffsetY - margins.top;
				bottom = top + margins.top + view.getMeasuredHeight() + margins.bottom;
				left = loc[0] - margins.left;
				right = left + margins.left + view.getMeasuredWidth() + margins.right;
			}
			
			changed = !(prevTop == top && prevBottom == bottom && prevLeft == left && prevRight == right);
			return changed;
		}
		
		private void captureMask(Bitmap bmp)
		{
			// Frees the previous mask before replacing it, since a new mask is captured on every
			// layout change.
			if (mask != null)
			{
				mask.recycle();
			}
			mask = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			// Copies through the filter paint, so the cache bitmap can be released once this
			// returns.
			new Canvas(mask).drawBitmap(bmp, 0, 0, maskColorFilterPaint);
		}	
		
		/** Captures a mask from the target view */		
		private void captureViewMask()
		{
			// Nothing is captured without a view or when the tooltip wants no mask; in that case
			// onDraw does not draw a mask bitmap.
			if (view == null || !tooltipData.applyViewMask)
			{
				return;
			}
			
			Bitmap cachedBmp;
			// The drawing cache is built only for this copy and is torn down right after.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			cachedBmp = view.getDrawingCache();
			if (cachedBmp != null)
			{
				captureMask(cachedBmp);
			}
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(false);
		}
					
		public void registerLayoutListener()
		{
			view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		
		public void unregisterLayoutListener()
		{
			if (view != null)
			{
				view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
		}
		
		public boolean hasRoomAbove()
		{
			// True when the gap above the target is no larger than the gap below. With top 300,
			// bottom 400 and height 1000, the test 300 <= 600 holds, so the arrow and text go
			// below the target.
			return top <= targetPoint.y - bottom;
		}
		
		protected boolean isOutOfBounds()
		{
			// Any negative edge, such as a target partly above the overlay, makes onDraw skip all
			// drawing.
			return top < 0 || bottom < 0 || left < 0 || right < 0;
		}
		
		private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				onGlobalLayoutChanged();
			}
		};
		
		public void onGlobalLayoutChanged()
		{
			if (targetBounds == null || targetBounds.view == null)
			{
				return;
			}

			// The refresh is posted to the target's queue instead of running inside the layout
			// callback. Text, mask and layout are redone only when an edge moved, but the redraw
			// always happens.
			Runnable refreshRunnable = new Runnable()
			{
				@Override
				public void run() 
				{
					if (targetBounds != null) 
					{
						final boolean changed = updateBounds();							
						if (changed)
						{							
							setExplanationTextView(tooltipData);
							targetBounds.captureViewMask();
							layoutTarget();
						}
					}
					invalidate();						
				}
			};
			targetBounds.view.post(refreshRunnable);
		}
	}
	
	public static class TooltipMargins
	{
		public final int left;
		public final int top;
		public final int right;
		public final int bottom;
		
		public TooltipMargins()
		{
			this(0, 0, 0, 0);
		}
		
		public TooltipMargins(int l, int t, int r, int b)
		{
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}
	
	public interface DismissListener
	{
		public void onDismiss();
	}
	
	// --------------------------------------------
	// constructors
	// --------------------------------------------
	

	public TooltipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		arrowLength = context.getResources().getDimensionPixelSize(R.dimen.TooltipArrowLength);
		arrowHorizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.TooltipArrowHorizontalMargin);
		arrowVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.TooltipArrowVerticalMargin);
		textHorizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.TooltipTextHorizontalMargin);
		textVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.TooltipTextVerticalMargin);
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(BACKGROUND_COLOR);
		
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setAlpha(0xDD);
		
		maskColorFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each output color channel is the input alpha scaled up and clamped, and the output alpha
		// is 255 minus the scaled input alpha. As a result, fully transparent pixels become opaque
		// black, and any pixel with some alpha becomes transparent.
		maskColorFilterPaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
				 0,  0,  0, 0xFF, 0,
				 0,  0,  0, 0xFF, 0,
				 0,  0,  0, 0xFF, 0,
				 0,  0,  0, -0xFF, 0xFF 
		}));
		
        // A RelativeLayout skips onDraw by default, and this call enables it so the overlay gets
        // painted.
        setWillNotDraw(false);
	}

	
	// --------------------------------------------
	// public methods
	// --------------------------------------------
	
	public synchronized void dismiss(boolean animate, boolean cancelledByUser)
	{
		// Ending a running animator fires its end listener, so a fade-out that is in progress
		// completes its clearState here.
		cancelAnimation();
		if (targetBounds != null)
		{
			// The layout listener is removed at once, even when a fade-out delays clearing the
			// state.
			targetBounds.unregisterLayoutListener();
			
			if (animate)
			{
				animateAlpha( 1, 0, new AnimatorListenerAdapter() 
				{
					@Override
					public void onAnimationEnd(Animator animation) 
					{
						clearState();
					}
				});
			}
			else
			{
				clearState();
			}
			
			if (tooltipData != null && cancelledByUser)
			{
				TooltipManagerHelper.userDismissTooltip(tooltipData.tooltipId.value);
			}
			
		}
	}
		
	public boolean isShowing()
	{
		return targetBounds != null && getVisibility() == View.VISIBLE;
	}
	
	public boolean shouldConsumeTouch(MotionEvent ev)
	{
		if (isShowing())
		{
			// For 500 ms after shownAtMillis, every touch is consumed. After that, a touch-down
			// starts an animated user dismissal and the event passes on. For a drawer tooltip
			// shown at time 0, the fade-in sets shownAtMillis to 500, so touches are swallowed
			// until 1000.
			final long threshold = shownAtMillis + 500;
			if (threshold < System.currentTimeMillis())
			{
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					dismissAnimated();
				}
				return false;
			}
			return true;
		}
		return false;
	}

	public void show(Point point, int windowOffsetY, View targetView, TooltipMargins targetMargins, TooltipManagerHelper._TooltipData tooltipData, DismissListener listener)
	{
		// check state
		if (targetBounds != null)
		{
			// A second show call while a tooltip is active is ignored.
			return;
		}

		if (targetView == null) 
		{
			Exception ex = new Exception("Trying to create a tooltip on a null targetView - " + tooltipData.tooltipId.name());
			ElmeDorApp.getInstance().logException(3, ex, false);
			return;
		}

		this.windowOffsetY = windowOffsetY;
		targetBounds = new TargetBounds(targetView, targetMargins);
		this.targetPoint = point;
		this.tooltipData = tooltipData;
		this.dismissListener = listener;
		
		// make sure mask alpha is not conflicting with animation
		maskPaint.setAlpha(0xDD);
		setVisibility(View.VISIBLE);
		
		targetBounds.captureViewMask();
		targetBounds.registerLayoutListener();

		setExplanationTextView(tooltipData);
		layoutTarget();

		// start animation
		setAlpha(0);
		invalidate();
		// Setting the value ahead of time here makes the grace period also cover the fade-in
		// delay.
		shownAtMillis = System.currentTimeMillis() + (tooltipData.isDrawerTooltip() ? 500 : 0);

		// Drawer tooltips wait 500 ms before fading in; others start on the next message-loop
		// pass.
		postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				animateAlpha(0, 1, null);
				shownAtMillis = System.currentTimeMillis();
			}
		}, tooltipData.isDrawerTooltip() ? 500 : 0);
	}
			
	// ---------------------------------------------------------------
	// View override
	// ---------------------------------------------------------------
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// draw mask 
		if (targetBounds == null || (tooltipData.applyViewMask && targetBounds.mask == null))
		{
			return;
		}
		// Drawing is skipped when no tooltip is active, when a requested mask is missing, or when
		// any bound is negative.
		if (targetBounds.isOutOfBounds())
		{
			return;
		}
		
		// Four bands cover everything outside the hole: full-width strips above and below it, then
		// strips to its left and right between its top and bottom.
		canvas.drawRect(0, 0, targetPoint.x, targetBounds.top, backgroundPaint);
		canvas.drawRect(0, targetBounds.bottom, targetPoint.x, targetPoint.y, backgroundPaint);
		canvas.drawRect(0, targetBounds.top, targetBounds.left, targetBounds.bottom, backgroundPaint);
		canvas.drawRect(targetBounds.right, targetBounds.top, targetPoint.x, targetBounds.bottom, backgroundPaint);
		if (tooltipData.applyViewMask)
		{
			canvas.drawBitmap(targetBounds.mask, targetBounds.left + targetBounds.margins.left, targetBounds.top + targetBounds.margins.top, maskPaint);
		}
	}

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		invalidate();

		targetPlaceholder = findViewById(R.id.tooltip_target_view_placeholder);
		arrowViews[0] = findViewById(R.id.tooltip_arrow_1);
		arrowViews[1] = findViewById(R.id.tooltip_arrow_2);
		explanationText = (TextView)findViewById(R.id.tooltip_explanation_text);

		if (!isInEditMode())
		{
			explanationText.setTypeface(ElmeDorApp.getInstance().getQuickRestTypeface());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// A touch outside the target is consumed and reported as a dismissal but does not dismiss
		// the tooltip. Any other touch is reported as engagement and handled normally.
		boolean shouldDismiss = isShowing() && !isTouchOnTarget(event);
		if (shouldDismiss)	
		{
			AnalyticsHelperAndroid.reportEventWithValue(
					AnalyticsHelperAndroid.Categories.TooltipsEngagement(),
					TooltipManagerHelper.getToolTipName(tooltipData.tooltipId.value),
					AnalyticsHelperAndroid.Labels.TootipsDismissed(),
					0); 
			return true;
		}
		else
		{
			AnalyticsHelperAndroid.reportEventWithValue(
					AnalyticsHelperAndroid.Categories.TooltipsEngagement(),
					TooltipManagerHelper.getToolTipName(tooltipData.tooltipId.value),
					AnalyticsHelperAndroid.Labels.TootipsEngaged(),
					1); 		
		}		
		return super.onTouchEvent(event);
	}

	// ---------------------------------------------------------------
	// private methods
	// ---------------------------------------------------------------

	private void dismissAnimated() 
	{
		dismiss(true,true);
	}
	

	private void clearState()
	{
		// Clearing this ends the showing state, and the listener is notified only after any
		// fade-out has finished.
		targetBounds = null;
		if (dismissListener != null)
		{
			dismissListener.onDismiss();
		}
	}

	private void cancelAnimation() 
	{
		if (animator != null && animator.isRunning())
		{
			animator.end();
		}
		animator = null;
	}

	private boolean isTouchOnTarget(final MotionEvent event) 
	{
		// return whether the touched point was over the tooltip target view
		if (targetBounds == null)
		{
			return false;
		}
		final float x = event.getRawX();
		// Raw coordinates are shifted by the window offset to match the bounds, and all four edges
		// count as on the target.
		final float y = event.getRawY() - windowOffsetY;

		return y >= targetBounds.top && y <= targetBounds.bottom && x >= targetBounds.left && x <= targetBounds.right;
	}

	/** 
	 * updates arrow layout and sets target layout
	 */
	private void layoutTarget() 
	{
		// The placeholder is sized and placed as the padded hole, so the arrows and text can be
		// laid out against its id.
		final int targetWidth = targetBounds.right - targetBounds.left;
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetPlaceholder.getLayoutParams();

		params.width = targetWidth;
		params.height = targetBounds.bottom - targetBounds.top;
		params.topMargin = targetBounds.top;
		params.leftMargin = targetBounds.left;
		targetPlaceholder.setLayoutParams(params);

		for (int i = 0; i < arrowViews.length; i++) 
		{
			layoutArrow(i, targetWidth);
		}
	}

	private void layoutArrow(int index, int targetWidth)
	{
		View arrowView = arrowViews[index];
		// Fresh parameters on each pass drop rules left over from an earlier placement.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// reset view arrow properties (scale + rotation)
		resetArrow(arrowView, params);

		switch (tooltipData.arrowMode)
		{
			case DYNAMIC_ABOVE_OR_BELOW:
				if (targetBounds.hasRoomAbove())
				{
					layoutAboveArrow(arrowView, params, index, targetWidth);
					break;
				}
				else
				{
					layoutBelowArrow(arrowView, params, index, targetWidth);
					break;
				}
			case TOP:
				layoutAboveArrow(arrowView, params, index, targetWidth);
				break;
			case UPWARD_LEFT_RIGHT:
				layoutSideArrow(arrowView, params, index, targetWidth);
				break;
		}
		arrowView.setLayoutParams(params);
	}

	private void layoutBelowArrow(final View arrowView, final LayoutParams params, final int index, final int targetWidth)
	{
		// Aligns the arrow's bottom with the hole's bottom, then lifts it by the hole height plus
		// the text margin. With a 110 px hole and an 8 px margin, the arrow's bottom ends up 8 px
		// above the hole. The 180 degree rotation turns the arrow over.
		layoutArrowAt(arrowView, params, index, targetWidth, RelativeLayout.ALIGN_BOTTOM);
		params.bottomMargin = textVerticalMargin + (targetBounds.bottom - targetBounds.top);
		arrowView.setRotation(180);
	}

	private void setExplanationTextView(TooltipManagerHelper._TooltipData tooltipData) 
	{
		explanationText.setText(tooltipData.text);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int sideMargin = textHorizontalMargin;
		int maxWidth = targetPoint.x; 

		switch (tooltipData.arrowMode)
		{
			case DYNAMIC_ABOVE_OR_BELOW:
				// Uses the same hasRoomAbove test as layoutArrow, so the text stays on the arrow's
				// side: below the arrow when the arrow is below the target, above it otherwise.
				params.addRule(tooltipData.isDrawerTooltip() ? RelativeLayout.ALIGN_PARENT_LEFT: RelativeLayout.CENTER_IN_PARENT);
				if (targetBounds.hasRoomAbove())
				{
					params.addRule(RelativeLayout.BELOW, R.id.tooltip_arrow_1);
				}
				else
				{
					params.addRule(RelativeLayout.ABOVE, R.id.tooltip_arrow_1);
				}
				break;
			case TOP:
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.tooltip_arrow_1);
				break;
			case UPWARD_LEFT_RIGHT:
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.tooltip_target_view_placeholder);
				// Leaves room for an arrow plus margins on each side. Width 1080, arrow length 40,
				// side margin 16 and arrow margin 8 give 1080 - 64 × 2 = 952.
				maxWidth = targetPoint.x -(arrowLength + sideMargin + arrowHorizontalMargin) * 2;
				break;
		}

		params.bottomMargin = textVerticalMargin;
		params.topMargin = textVerticalMargin;
		params.rightMargin = sideMargin;
		params.leftMargin = sideMargin;
		explanationText.setMaxWidth(maxWidth);
		explanationText.setLayoutParams(params);
	}

	private void layoutAboveArrow(final View arrowView, final LayoutParams params, final int index, final int targetWidth)
	{		
		layoutArrowAt(arrowView, params, index, targetWidth, RelativeLayout.BELOW);
	}

	private void layoutSideArrow(final View arrowView, final LayoutParams params, final int index, final int targetWidth)
	{	
		// Both arrows show in this mode: index 0 sits left of the text at -75 degrees, and index 1
		// sits right of it, mirrored, at 75 degrees. The inner margin is zeroed so each arrow sits
		// against the text.
		arrowView.setVisibility(View.VISIBLE);
		params.addRule(RelativeLayout.BELOW, R.id.tooltip_target_view_placeholder);
		int angle = 0;
		int scaleHorizontal = 1;

		if (index == 0)
		{
			angle = -75;
			params.addRule(RelativeLayout.LEFT_OF, R.id.tooltip_explanation_text);
			params.rightMargin = 0;
		}
		else
		{
			angle = 75;
			scaleHorizontal = -1;
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tooltip_explanation_text);
			params.leftMargin = 0;
		}

		arrowView.setScaleX(scaleHorizontal);
		arrowView.setRotation(angle);
	}

	private void layoutArrowAt(final View arrowView, final LayoutParams params, final int index, final int targetWidth, int alignWith)
	{
		// Only arrow 0 is placed, and arrow 1 stays hidden from resetArrow. The left margin
		// centres arrow 0 on the hole: left 100, width 200 and an arrow 40 px wide give 180.
		if (index == 0)
		{			
			arrowView.setVisibility(View.VISIBLE);
			int left = (targetWidth / 2) + targetBounds.left - (arrowView.getMeasuredWidth() / 2);
			params.leftMargin = left;
			params.addRule(alignWith, R.id.tooltip_target_view_placeholder);			
		}
	}

	private void resetArrow(final View arrowView, final LayoutParams params)
	{
		arrowView.setVisibility(View.GONE);
		arrowView.setScaleX(1);
		arrowView.setRotation(0);
		params.leftMargin = params.rightMargin = arrowHorizontalMargin;
		params.topMargin = params.bottomMargin = arrowVerticalMargin;
	}

	private void animateAlpha(int from, int to, AnimatorListenerAdapter listener)
	{
		// The start value is applied first, and the animator is stored so cancelAnimation can end
		// it.
		setAlpha(from);
		animator = ObjectAnimator.ofFloat(this, "alpha", from, to);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		if (listener != null)
			animator.addListener(listener);
		animator.start();
	}
}
