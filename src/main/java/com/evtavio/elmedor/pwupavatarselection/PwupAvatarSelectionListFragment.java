/*
 * Shows one avatar as a large image with its name and an expandable details panel, with a looping
 * horizontal strip of thumbnails below. Horizontal flings on the data area step through the
 * avatars and wrap around at the ends. Vertical flings, or a tap near the details arrow, expand or
 * collapse the panel. currentAvatarItemId holds the avatar being browsed and is copied into the
 * activity's pending selection. The helper keeps the saved choice apart from that, and the select
 * button is what saves it. onCreateView wires the views first, then fills them, then posts the
 * first scroll.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarSelectionListFragment extends PwupAvatarSelectionFragment {
    /**
     * This is the middle of the Integer.MAX_VALUE-item looping list, so there is room to scroll
     * either way from the start.
     */
    public static final int CENTER_POSITION = Integer.MAX_VALUE / 2;
    /**
     * Length in milliseconds of each half of the image swap: out, then in.
     */
    public static final int CHANGE_ANIMATION_DURATION = 150;
    /**
     * Fling speed, in pixels per second, that a fling must pass to count.
     */
    public static final int MIN_VELOCITY = 500;
    /**
     * Pixel radius around the details arrow that still counts as a tap on it. It is read from
     * resources at the end of onCreateView.
     */
    private int arrowTapMaxDistance;
    private View avatarData;
    private PwupAvatarDetailsView avatarDetails;
    private ImageView bigImage;
    private GestureDetector gestureDetector;
    private LinearLayoutManager layoutManager;
    private TextView nameText;
    private View selectAvatarButton;
    /**
     * Avatar shown in the large view. It can differ from the saved selection until the select
     * button is pressed.
     */
    private long currentAvatarItemId = PwupAvatarHelper.INVALID_ID;
    private GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int direction;
            // When the vertical speed is larger, the fling is treated as vertical.
            if (Math.abs(velocityY) - Math.abs(velocityX) > 0.0f) {
                // An upward fling (negative velocityY) expands the panel and a downward one
                // collapses it. It only toggles when the state differs, so an upward fling on an
                // expanded panel does nothing.
                if ((velocityY > 500.0f || velocityY < -500.0f) && (velocityY < 0.0f) != PwupAvatarSelectionListFragment.this.avatarDetails.isExpanded()) {
                    PwupAvatarSelectionListFragment.this.avatarDetails.toggleExpanded();
                }
            } else if (velocityX > 500.0f || velocityX < -500.0f) {
                // A leftward swipe moves to the next avatar (+1); a rightward swipe moves to the
                // previous one (-1).
                if (velocityX < 0.0f) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                int newIndex = PwupAvatarSelectionListFragment.this.getPwupAvatarHelper().getAvatarIndex(PwupAvatarSelectionListFragment.this.currentAvatarItemId) + direction;
                // Wraps around both ends. With 5 avatars, index 4 plus 1 gives 5, which becomes 0;
                // index 0 minus 1 gives -1, which becomes 4.
                if (newIndex >= PwupAvatarSelectionListFragment.this.getData().length) {
                    newIndex = 0;
                } else {
                    if (newIndex < 0) {
                        newIndex = PwupAvatarSelectionListFragment.this.getData().length - 1;
                    }
                }
                // The new id is copied into the activity's pending selection so the thumbnail
                // highlight and the button state follow the swipe.
                PwupAvatarSelectionListFragment.this.currentAvatarItemId = PwupAvatarSelectionListFragment.this.getPwupAvatarHelper().getAvatars()[newIndex].getId();
                Context context = PwupAvatarSelectionListFragment.this.getContext();
                if (context instanceof PwupAvatarSelectionActivity) {
                    ((PwupAvatarSelectionActivity) context).setSelectedAvatarId(PwupAvatarSelectionListFragment.this.currentAvatarItemId);
                }
                PwupAvatarSelectionListFragment.this.animateUpdateViews(direction);
            }
            // Every fling is consumed, even one too slow to act on.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int[] viewPos = new int[2];
            if (PwupAvatarSelectionListFragment.this.avatarDetails != null) {
                PwupAvatarSelectionListFragment.this.avatarDetails.getArrowLocation(viewPos);
                // getArrowLocation writes the arrow position into viewPos. It is compared on both
                // axes with the raw screen coordinates of the tap.
                if (Math.abs(e.getRawX() - viewPos[0]) < PwupAvatarSelectionListFragment.this.arrowTapMaxDistance && Math.abs(e.getRawY() - viewPos[1]) < PwupAvatarSelectionListFragment.this.arrowTapMaxDistance) {
                    PwupAvatarSelectionListFragment.this.avatarDetails.toggleExpanded();
                    return true;
                }
            }
            // Taps away from the arrow are not consumed.
            return false;
        }
    };

    private void animateUpdateViews(int direction) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // The image slides by a third of its width. With a width of 900 and direction 1, it slides
        // out to -300 and the new one slides in from +300, so it seems to arrive from the right.
        int imageWidth = this.bigImage.getMeasuredWidth() / 3;
        ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(this.bigImage, "alpha", 1.0f, 0.0f);
        ObjectAnimator translateOutAnim = ObjectAnimator.ofFloat(this.bigImage, "translationX", 0.0f, (float) (direction * (-imageWidth)));
        translateOutAnim.setDuration(150L);
        translateOutAnim.setInterpolator(interpolator);
        alphaOutAnim.setDuration(150L);
        alphaOutAnim.setInterpolator(interpolator);
        final ObjectAnimator translateInAnim = ObjectAnimator.ofFloat(this.bigImage, "translationX", (float) (direction * imageWidth), 0.0f);
        translateInAnim.setDuration(150L);
        translateInAnim.setInterpolator(interpolator);
        final ObjectAnimator alphaInAnim = ObjectAnimator.ofFloat(this.bigImage, "alpha", 0.0f, 1.0f);
        alphaInAnim.setDuration(150L);
        alphaInAnim.setInterpolator(interpolator);
        // The content changes only after the old image has slid out. Then the new image slides and
        // fades in. The fade-out runs alongside the slide with the same duration.
        translateOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view can be destroyed during the animation, because onDestroyView sets
                // bigImage to null.
                if (PwupAvatarSelectionListFragment.this.bigImage == null) {
                    return;
                }
                // Passing true also scrolls the thumbnail strip to the new avatar.
                PwupAvatarSelectionListFragment.this.updateViews(true);
                translateInAnim.start();
                alphaInAnim.start();
                // This refreshes the thumbnail highlight for the avatar that was swiped to.
                if (PwupAvatarSelectionListFragment.this.avatarThumbAdapter != null) {
                    PwupAvatarSelectionListFragment.this.avatarThumbAdapter.selectAvatar(PwupAvatarSelectionListFragment.this.getContext(), PwupAvatarSelectionListFragment.this.currentAvatarItemId);
                }
            }
        });
        alphaOutAnim.start();
        translateOutAnim.start();
    }

    private void scrollToItem(long avatarId) {
        int avatarIndex = getPwupAvatarHelper().getAvatarIndex(avatarId);
        // The offset places the thumbnail in the middle of the strip rather than at its left edge.
        int offset = getCenterPosition(this.avatarThumbAdapter.getItemSize());
        // The thumb list loops endlessly, so jump to the matching item near its middle
        this.layoutManager.scrollToPositionWithOffset((CENTER_POSITION - (CENTER_POSITION % getData().length)) + avatarIndex, offset);
    }

    private void setAvatarDetailsViews(long avatarItemId) {
        // INVALID_ID falls back to the first avatar.
        if (avatarItemId == PwupAvatarHelper.INVALID_ID) {
            avatarItemId = getData()[0].getId();
        }
        // getAvatarIndex turns an unknown id into index 0, so the first avatar is shown.
        _PwupAvatarData avatarData = getData()[getPwupAvatarHelper().getAvatarIndex(avatarItemId)];
        this.bigImage.setImageResource(avatarData.getImageId());
        this.nameText.setText(avatarData.getName());
        this.avatarDetails.setData(avatarData);
        this.currentAvatarItemId = avatarItemId;
    }

    private void setSelectAvatarButtonState(long avatarId) {
        // The button is enabled only when the browsed avatar differs from the saved one.
        this.selectAvatarButton.setEnabled(getPwupAvatarHelper().getSelectedAvatarId() != avatarId);
    }

    private void updateViews(boolean scrollTo) {
        if (this.currentAvatarItemId == PwupAvatarHelper.INVALID_ID) {
            this.currentAvatarItemId = getData()[0].getId();
        }
        // The button state comes first, then the details, then the optional scroll. Taps on
        // visible thumbnails pass false, so the strip does not jump.
        setSelectAvatarButtonState(this.currentAvatarItemId);
        setAvatarDetailsViews(this.currentAvatarItemId);
        if (scrollTo) {
            scrollToItem(this.currentAvatarItemId);
        }
    }

    /**
     * quarterSize is itemSize / 4 in integer maths, so itemSize / quarterSize is about 4 and the
     * result is about 1.5 quarters. For 800 this is 200 × 1.5 = 300, which centres a 200-wide
     * thumbnail in an 800-wide strip. An itemSize under 4 makes quarterSize 0; the float result is
     * then NaN, which casts to 0.
     */
    public int getCenterPosition(int itemSize) {
        float quarterSize = PwupAvatarThumbViewHolder.getQuarterPosition(itemSize);
        return (int) (quarterSize * ((itemSize / quarterSize) / 2.0f - 0.5f));
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.pwup_avatar_selection_fragment_list_layout;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Orientation 0 is horizontal, and the list is not reversed. The manager is kept so
        // scrollToItem can scroll with an offset.
        this.layoutManager = new LinearLayoutManager(getContext(), 0, false);
        return this.layoutManager;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.pwup_avatar_selection_horizontal_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, viewGroup, savedInstanceState);
        this.avatarData = view.findViewById(R.id.pwup_avatar_selection_horizontal_list_avatar_data);
        // Every touch on the data area goes to the gesture detector. Returning true keeps the rest
        // of each gesture coming here.
        this.avatarData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PwupAvatarSelectionListFragment.this.gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Starts from the activity's pending selection.
        this.currentAvatarItemId = PwupAvatarSelectionActivity.getSelectedAvatarId(getContext());
        this.gestureDetector = new GestureDetector(getContext(), this.listener);
        this.nameText = (TextView) view.findViewById(R.id.pwup_avatar_selection_horizontal_list_name);
        this.bigImage = (ImageView) view.findViewById(R.id.pwup_avatar_selection_horizontal_list_big_image);
        this.avatarDetails = (PwupAvatarDetailsView) view.findViewById(R.id.pwup_avatar_selection_horizontal_list_item_details);
        this.avatarThumbAdapter.setEnlargeCurrent(true);
        // Both INVALID_ID and 0 mean no avatar is chosen, so the helper's default (first) avatar
        // is used.
        if (this.currentAvatarItemId == PwupAvatarHelper.INVALID_ID || this.currentAvatarItemId == 0) {
            this.currentAvatarItemId = getPwupAvatarHelper().getDefaultAvatarId();
        }
        // Writes the fallback back to the activity, so the pending selection always names a real
        // avatar.
        this.avatarThumbAdapter.selectAvatar(getContext(), this.currentAvatarItemId);
        this.avatarThumbAdapter.setOnSelectedCallback(new Runnable() {
            @Override
            public void run() {
                // The adapter has just set the tapped id on the activity, so it is read back here.
                // No scroll is done, because the tapped thumbnail is already visible.
                PwupAvatarSelectionListFragment.this.currentAvatarItemId = PwupAvatarSelectionActivity.getSelectedAvatarId(PwupAvatarSelectionListFragment.this.getContext());
                PwupAvatarSelectionListFragment.this.updateViews(false);
            }
        });
        this.avatarThumbAdapter.setLooping(true);
        this.selectAvatarButton = view.findViewById(R.id.pwup_avatar_selection_select_avatar_button);
        this.selectAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the pending selection as the user's choice, then closes the screen.
                PwupAvatarSelectionListFragment.this.avatarThumbAdapter.saveSelectedAvatar(PwupAvatarSelectionActivity.getSelectedAvatarId(PwupAvatarSelectionListFragment.this.getContext()));
                PwupAvatarSelectionListFragment.this.getActivity().finish();
            }
        });
        updateViews(false);
        // Posted so the first scroll runs after the list is laid out. The null check skips it if
        // the list has been cleared by then.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (PwupAvatarSelectionListFragment.this.recyclerView != null) {
                    PwupAvatarSelectionListFragment.this.scrollToItem(PwupAvatarSelectionActivity.getSelectedAvatarId(PwupAvatarSelectionListFragment.this.getContext()));
                }
            }
        });
        ElmeDorApp.getInstance().translateView(view);
        this.arrowTapMaxDistance = getResources().getDimensionPixelSize(R.dimen.pwup_avatar_arrow_tap_max_distance);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Callbacks are detached and views released before super. A thumbnail callback or a late
        // animation end then finds nothing to touch.
        this.avatarThumbAdapter.setOnSelectedCallback(null);
        this.bigImage = null;
        this.nameText = null;
        this.avatarDetails = null;
        this.selectAvatarButton.setOnClickListener(null);
        this.selectAvatarButton = null;
        this.layoutManager = null;
        this.gestureDetector = null;
        this.avatarData.setOnTouchListener(null);
        this.avatarData = null;
        super.onDestroyView();
    }
}
