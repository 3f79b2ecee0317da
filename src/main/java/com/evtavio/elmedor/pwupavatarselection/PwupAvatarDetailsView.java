/*
 * A detail panel for one avatar. It fills a container inside the scroll view with translated label
 * and value rows, then a story row that has text only when expanded. onDraw clips the background
 * to a rectangle whose top-right corner is cut. toggleExpanded animates the panel's height and the
 * arrow's rotation: expanding rebuilds the content on the first frame, and collapsing rebuilds it
 * only when the animation ends. onFinishInflate must have run before setData, and setData before
 * toggleExpanded, because refreshContent reads avatarData.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarDetailsView extends LinearLayout {
	/**
	 * Static, so it is shared by every instance. Once clipPath has failed in any panel, panels
	 * created later start with a software layer.
	 */
	private static boolean layerTypeSupported = true;

	/**
	 * Length of both legs of the diagonal cut at the top-right corner, in pixels.
	 */
	private final int cornerSize;
	private final Drawable backgroundDrawable;

	private ViewGroup detailsContainer;
	private PwupAvatarDetailsScrollView scrollView;
	private _PwupAvatarData avatarData;
	private ImageView arrowView;
	/**
	 * Panel height before expanding. It is captured on a toggle only while it is 0, and reset to 0
	 * after a collapse finishes, so the next expand measures it again.
	 */
	private int collapsedHeight;

	private Path clipPath = new Path();
	private boolean expanded = false;

	public PwupAvatarDetailsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PwupAvatarDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources res = context.getResources();
		cornerSize = res.getDimensionPixelSize(R.dimen.pwup_avatar_details_bg_corner_size);
		backgroundDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.pwup_avatar_details_bg);

		setWillNotDraw(false);
		if (!layerTypeSupported) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Title and data are joined as one HTML string, and a null part is skipped. With both null the
	 * row is still added, with empty text. A paddingTop of 0 keeps the layout's own top padding.
	 */
	private void addDetailRow(String title, String data, boolean showMarker, boolean addSecondSpace, int paddingTop) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View contentRow = layoutInflater.inflate(R.layout.pwup_avatar_detail_text, detailsContainer, false);

		String data_html = "";
		if (title != null) {
			data_html += title;
		}
		if (data != null) {
			data_html += data;
		}

		TextView valueTextView = (TextView) contentRow.findViewById(R.id.pwup_avatar_detail_value_textview);
		valueTextView.setText(ElmeDorApp.formatHtml(data_html));

		if (addSecondSpace) {
			valueTextView.setLineSpacing(0.0f, 1.5f); // multiply line spacing by 1.5
		}

		if (!showMarker) {
			contentRow.findViewById(R.id.pwup_avatar_detail_marker).setVisibility(View.GONE);
		}

		if (paddingTop != 0) {
			contentRow.setPadding(contentRow.getPaddingLeft(),
					paddingTop,
					contentRow.getPaddingRight(),
					contentRow.getPaddingBottom());
		}

		detailsContainer.addView(contentRow);
	}

	/**
	 * Returns a share of the display height, e.g. 2000 px gives 1600 expanded or 400 collapsed; 0
	 * when the context is not a ElmeDorActivity.
	 */
	private int computeExpandedHeight(boolean expanded) {
		Context context = getContext();
		Point displaySize = null;
		if (context instanceof ElmeDorActivity) {
			displaySize = ((ElmeDorActivity) context).getDisplaySize();
		}
		double ratio = (expanded) ? 0.8 : 0.2;
		return (displaySize == null) ? 0 : (int) (displaySize.y * ratio);
	}

	/**
	 * Gives both the initial rotation and the animation target. toggleExpanded flips expanded
	 * before calling this, so it returns the new state's angle.
	 */
	private int getArrowRotation() {
		return expanded ? 0 : 180;
	}

	private void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	private void setupArrow() {
		arrowView = (ImageView) findViewById(R.id.pwup_avatar_selection_horizontal_list_arrow);
		arrowView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		arrowView.setRotation(getArrowRotation());
	}

	private void setupScrollView() {
		int scrollHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Collapsed, the scroll area is 22% of the display height, e.g. 2000 px gives 440. It
		// stays WRAP_CONTENT when expanded or when the context is not a ElmeDorActivity.
		if (!expanded) {
			Context context = getContext();
			if (context instanceof ElmeDorActivity) {
				Point displaySize = ((ElmeDorActivity) context).getDisplaySize();
				scrollHeight = (int) (displaySize.y * 0.22);
			}
		}
		scrollView.getLayoutParams().height = scrollHeight;
		// Touch scrolling is allowed only when expanded. Over-scrolling at the top of an expanded
		// panel collapses it through toggleExpanded.
		scrollView.setDisableScroll(!expanded);
		scrollView.setOnOverScrollAtTheTop(new Runnable() {
			@Override
			public void run() {
				if (expanded) {
					toggleExpanded();
				}
			}
		});
	}

	private void refreshContent() {
		// Collapsed on a 2000 px display this gives a minimum height of 400. Clearing the
		// container first keeps a rebuild from appending duplicate rows.
		setMinimumHeight(computeExpandedHeight(expanded));
		detailsContainer.removeAllViews();

		setupScrollView();
		setupArrow();

		addDetail("TXTCLI_Nation", avatarData.getNation());
		addDetail("TXTCLI_Sponsor", avatarData.getSponsor());
		addDetail("TXTCLI_Play_style", avatarData.getStyle());
		addDetail("TXTCLI_Strengths", avatarData.getStrength());
		addDetail("TXTCLI_Weakness", avatarData.getWeakness());

		// story row (only filled when expanded); the trailing <br> leaves some space below the last line
		addDetailRow(null, (expanded ? avatarData.getStory() : "") + "<br>", false, true,
				getResources().getDimensionPixelSize(R.dimen.pwup_avatar_details_text_story_extra_top_padding));

		scrollToTop();
	}

	public void addDetail(String title, String value) {
		// Rows whose title key or value is null or empty are skipped. The title is bold and
		// followed by two non-breaking spaces.
		if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(title)) {
			addDetailRow("<b>" + ElmeDorApp.getInstance().translate(title) + ":&nbsp;&nbsp;</b>", value, true, false, 0);
		}
	}

	public void getArrowLocation(int[] location) {
		// The array is left unchanged until setupArrow has run once through refreshContent.
		if (arrowView != null) {
			arrowView.getLocationInWindow(location);
		}
	}

	public void toggleExpanded() {
		// Only the first toggle from a collapsed state stores the height, and collapsing uses this
		// stored value as its target.
		if (collapsedHeight == 0) {
			collapsedHeight = getMeasuredHeight();
		}

		expanded = !expanded;

		DecelerateInterpolator interpolator = new DecelerateInterpolator();

		ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), getArrowRotation());
		arrowAnimator.setDuration(400);
		arrowAnimator.setInterpolator(interpolator);

		int fromHeight = getMeasuredHeight();
		// Expanding targets 80% of the display height, e.g. 2000 px gives 1600.
		int toHeight = (expanded) ? computeExpandedHeight(true) : collapsedHeight;
		ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
		heightAnimator.setDuration(500);
		heightAnimator.setInterpolator(interpolator);
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Makes setExpanded run only once per animation, not on every frame.
			public boolean notifiedExpanded = false;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (Integer) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = getLayoutParams();
				params.height = height;
				setLayoutParams(params);
				if (expanded && !notifiedExpanded) {
					notifiedExpanded = true;
					setExpanded(expanded);
				}
			}
		});
		heightAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A collapse keeps the expanded content while it shrinks. At the end the height
				// returns to WRAP_CONTENT and the content is rebuilt in collapsed form.
				if (!expanded) {
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					setLayoutParams(params);
					collapsedHeight = 0;

					setExpanded(expanded);

					scrollToTop();
				}
			}
		});

		arrowAnimator.start();
		heightAnimator.start();
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		clipPath.reset();
		// The outline runs clockwise with the top-right corner cut off. For example, width 300 and
		// cornerSize 20 put the diagonal from (280,0) to (300,20).
		clipPath.moveTo(0, 0);
		clipPath.lineTo(width - cornerSize, 0);
		clipPath.lineTo(width, cornerSize);
		clipPath.lineTo(width, height);
		clipPath.lineTo(0, height);

		backgroundDrawable.setBounds(0, 0, width, height);

		// If clipping throws, this view switches to a software layer and sets the static flag for
		// later panels. The same canvas is then tried once more, and if that also fails the
		// background is drawn unclipped.
		try {
			canvas.clipPath(clipPath);
		} catch (Throwable ignored) {
			layerTypeSupported = false;
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			try {
				canvas.clipPath(clipPath);
			} catch (Throwable ignored2) {
			}
		}
		backgroundDrawable.draw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both lookups have to be done before setData, since refreshContent uses detailsContainer
		// and scrollView.
		detailsContainer = (ViewGroup) findViewById(R.id.pwup_avatar_selection_horizontal_list_item_details_scroll_container);
		scrollView = (PwupAvatarDetailsScrollView) findViewById(R.id.pwup_avatar_selection_horizontal_list_item_details_scroll);
	}

	public void setData(_PwupAvatarData data) {
		avatarData = data;
		refreshContent();
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		refreshContent();
	}
}
