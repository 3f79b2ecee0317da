/*
 * Hosts a natively rendered card table inside an Android layout and routes touches, chat and
 * bet-slider controls between the views and a native facade. The constructor builds the views: a
 * scroll view holding a spacer, the top table panel and a divider strip, plus a bottom buttons
 * panel, a chat view and a slider view. It then creates the native facade, and every later native
 * call passes that handle. Taps on the panels are mapped into native table coordinates through
 * processTouch. The private underscore-prefixed methods have no callers in this class and act as
 * callbacks that redraw panels, push chat lines and swap the slider and chat. updateLayout sizes
 * every child from roomActivity.tableMetrics and recycles the cached bitmaps, which the getUpdated
 * bitmap getters then rebuild lazily; release destroys the facade and drops the views.
 */
package com.evtavio.elmedor.room;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.TableLayoutMetrics;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

public class TableDisplay extends RelativeLayout implements View.OnClickListener, ChatHost {

    /**
     * State codes passed to processTouchEvent: 1 for a single tap, 3 for a long press on the
     * bottom panel.
     */
    private static final int BOT_BUTTONS_TOUCHED = 1;
    private static final int BOT_BUTTONS_LONGPRESS = 3;

    /**
     * Makes _onLocalPlayerSitIn open the side game only on the first sit-in for this instance.
     */
    private Boolean sitInHandled = false;

    /**
     * Handle returned by createCPPFacade and passed as the facade argument of each native call;
     * pause and resume skip the native call while it is 0.
     */
    long nativeHandle;

    RoomActivity roomActivity;

    long tableFrame;

    /**
     * Cached render targets, null until the first getUpdated call and again after recycleBitmaps.
     */
    Bitmap buttonsBitmap;
    Bitmap tableBitmap;

    // used for swapping between sliders and chats
    boolean sliderOpen;

    /**
     * Amounts for the four slider shortcuts, filled by _showSliderShortcuts and read by index in
     * clickSliderShortcut.
     */
    long sliderShortcutValues[] = new long[4];

    // Outter container to support scroll view
    ScrollView scrollView;
    LinearLayout contentLayout;
    View spacerView;
    TableOverlayView topPanel;
    FrameLayout dividerContainer;
    ButtonsOverlayView bottomPanel;
    ChatView chatView;
    /**
     * Remembered so that hiding the slider or the betting UI restores the chat only if it was not
     * forced hidden.
     */
    boolean chatHidden; // set when the chat is forced hidden
    TableSliderView sliderView;

    public TableDisplay(RoomActivity context, long frame, int index) {
        super(context);

        roomActivity = context;

        tableFrame = frame;

        // Create views
        scrollView = new ScrollView(getContext());
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        // A vertical fling faster than 5 px/s snaps the scroll view to one end. A negative
        // velocity (upward fling) scrolls down by scaledBarHeight to reveal the divider strip; any
        // other fling scrolls back to 0.
        final GestureDetector smoothScrollGDListener =
                new GestureDetector(scrollView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        //Handle fling
                        if (Math.abs(velocityY) > 5) {
                            scrollView.smoothScrollTo(0, velocityY < 0 ? roomActivity.tableMetrics.scaledBarHeight : 0);
                            clearTooltip(nativeHandle);
                            return true;
                        }
                        return false;
                    }
                });

        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A fling takes priority and consumes the event before the release-snap logic
                // below.
                if (smoothScrollGDListener.onTouchEvent(event))
                    return true;

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (scrollView != null && roomActivity != null && roomActivity.tableMetrics != null) {
                        int window_height = roomActivity.tableMetrics.scaledBarHeight;
                        int curPos = scrollView.getScrollY();
                        // Snaps to the nearer end. With scaledBarHeight 120, scrollY 60 goes to 0
                        // and scrollY 61 goes to 120.
                        int destStart = (curPos <= window_height / 2) ? 0 : window_height;

                        scrollView.smoothScrollTo(0, destStart);
                        clearTooltip(nativeHandle);
                    }
                    // Up and cancel are consumed even when metrics are missing, so ScrollView
                    // never runs its own release handling. Other actions return false so
                    // ScrollView still drags normally.
                    return true;
                }
                return false;
            }
        });

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        spacerView = new View(getContext());

        topPanel = new TableOverlayView(this);
        // Tap handling for the top table panel: it closes the revealed strip, passes the tap to
        // the native table, or opens the strip from its hit box.
        final GestureDetector openScrollGDListener =
                new GestureDetector(scrollView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        //We have to return true to show that we will be listening for more gestures
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        String category;
                        String action;
                        String label;
                        clearTooltip(nativeHandle);
                        //Handle closing of arrows
                        if (scrollView.getScrollY() > 0) {
                            scrollView.smoothScrollTo(0, 0);
                            //report analytic event
                            category = AnalyticsHelperAndroid.Categories.PYR52441TableEvents();
                            action = AnalyticsHelperAndroid.Actions.ShortcutsArrows();
                            label =  AnalyticsHelperAndroid.Labels.ActionClosed();
                        } else {
                            int scaled_x = Math.round(e.getX());
                            int scaled_y = Math.round(e.getY());
                            // The top panel starts at native row 0, so its local coordinates need
                            // only the scale applied in processTouch.
                            if (processTouch(BOT_BUTTONS_TOUCHED, scaled_x, scaled_y)) {
                                // event handled, do nothing
                                return true;
                            }

                            //Handle opening of arrows
                            if (scrollView.getScrollY() == 0) {
                                TableLayoutMetrics layoutMetrics = roomActivity.tableMetrics;
                                // The open-arrows hit box spans scaledZeroOffset to
                                // scaledHeaderOffset horizontally and cocosTopOffsetC to
                                // cocosTopOffsetD vertically, in top-panel view pixels.
                                if (scaled_x >= layoutMetrics.scaledZeroOffset &&
                                        scaled_x <= layoutMetrics.scaledHeaderOffset &&
                                        scaled_y >= layoutMetrics.cocosTopOffsetC &&
                                        scaled_y <= layoutMetrics.cocosTopOffsetD) {
                                    scrollView.smoothScrollTo(0, layoutMetrics.scaledBarHeight);
                                    //report analytic event
                                    category = AnalyticsHelperAndroid.Categories.PYR52441TableEvents();
                                    action = AnalyticsHelperAndroid.Actions.ShortcutsArrows();
                                    label =  AnalyticsHelperAndroid.Labels.ActionOpened();
                                    AnalyticsHelperAndroid.reportEvent(category, action, label);
                                    return true;
                                }
                            }
                            // Taps that neither hit the native table nor the hit box are still
                            // consumed, and no analytics event is sent.
                            return true;
                        }

                        // Only the close branch reaches here, so category, action and label are
                        // always assigned.
                        AnalyticsHelperAndroid.reportEvent(category, action, label);
                        return true;
                    }
                });
        topPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return openScrollGDListener.onTouchEvent(event);
            }
        });
        dividerContainer = new FrameLayout(getContext());
        View divider = new View(getContext());
        dividerContainer.addView(divider, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10.0f, getContext().getResources().getDisplayMetrics()));
        // Taps on the divider strip go to the native table as rows below the top panel. Local y is
        // shifted by scaledPanelHeight plus scaledBarHeight minus the current scroll. With the
        // strip fully revealed (scrollY equals scaledBarHeight), a tap at y 10 maps to 10 plus
        // scaledPanelHeight, the same row as a tap at y 10 on the bottom panel.
        final GestureDetector bottomPanelGDListener =
                new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        //We have to return true to show that we will be listening for more gestures
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        int scaled_x = Math.round(e.getX());
                        int scaled_y = Math.round(e.getY()) + roomActivity.tableMetrics.scaledPanelHeight +
                                roomActivity.tableMetrics.scaledBarHeight - scrollView.getScrollY();
                        // send to bot
                        processTouch(BOT_BUTTONS_TOUCHED, scaled_x, scaled_y);
                        return true;
                    }
                });
        dividerContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bottomPanelGDListener.onTouchEvent(event);
            }
        });

        bottomPanel = new ButtonsOverlayView(this);
        // The bottom panel shows the buttons bitmap, which covers the native rows below the top
        // panel. Its local y is therefore offset by scaledPanelHeight before scaling.
        final GestureDetector bottomPanelGDLListener =
                new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        //We have to return true to show that we will be listening for more gestures
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        int scaled_x = Math.round(e.getX());
                        int scaled_y = Math.round(e.getY()) + roomActivity.tableMetrics.scaledPanelHeight;
                        // send to bot
                        processTouch(BOT_BUTTONS_TOUCHED, scaled_x, scaled_y);
                        return true;
                    }

                    public void onLongPress(MotionEvent e) {
                        int scaled_x = Math.round(e.getX());
                        int scaled_y = Math.round(e.getY()) + roomActivity.tableMetrics.scaledPanelHeight;

                        // Long presses send state 3 so the native side can tell them from taps.
                        processTouch(BOT_BUTTONS_LONGPRESS, scaled_x, scaled_y);
                    }
                });
        bottomPanelGDLListener.setIsLongpressEnabled(true);
        bottomPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bottomPanelGDLListener.onTouchEvent(event);
            }
        });

        chatView = new ChatView(this);
        chatView.setOnClickListener(this);
        chatHidden = false;

        sliderView = new TableSliderView(this);
        sliderView.setVisibility(View.GONE);

        // Children start at 0x0 and get their real sizes in updateLayout.
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        // Add order sets z-order: the bottom panel sits beneath the scroll view, and the chat and
        // slider views, added later, sit above both.
        addView(bottomPanel, layoutParams);

        addView(scrollView);
        scrollView.addView(contentLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(spacerView, 0, 0);
        contentLayout.addView(topPanel, 0, 0);
        contentLayout.addView(dividerContainer, 0, 0);

        layoutParams = new LayoutParams(0, 0);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        addView(chatView, layoutParams);

        layoutParams = new LayoutParams(0, 0);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        addView(sliderView, layoutParams);

        // The native facade is created only after all views exist. nativeHandle stays 0 until this
        // line returns.
        nativeHandle = createCPPFacade(frame);
    }

    public long getTableFrame() {
        return tableFrame;
    }

    /**
     * Returns null after release or while the capped metrics are zero. Otherwise it lazily
     * allocates a cappedWidth by cappedPanelHeight bitmap and asks native to render the table
     * layer into it. The background is cleared only on the first fill after allocation.
     */
    public Bitmap getUpdatedTableBitmap() {
        if (roomActivity == null) return null;
        TableLayoutMetrics layoutMetrics = roomActivity.tableMetrics;

        if (layoutMetrics.cappedWidth == 0 || layoutMetrics.cappedHeight == 0) {
            return null;
        }

        if (tableBitmap == null) {
            tableBitmap = Bitmap.createBitmap(layoutMetrics.cappedWidth, layoutMetrics.cappedPanelHeight,
                    Bitmap.Config.ARGB_8888);
            tableBitmap.setHasAlpha(true);
            // Density 0 (Bitmap.DENSITY_NONE) stops the framework from rescaling the bitmap when
            // it is drawn.
            tableBitmap.setDensity(0);    // to avoid bitmap scaling
            refreshBitmap(nativeHandle, tableBitmap, true, true);
        } else {
            refreshBitmap(nativeHandle, tableBitmap, true, false);
        }

        return tableBitmap;
    }

    public Bitmap getUpdatedButtonsBitmap() {
        if (roomActivity == null) return null;
        TableLayoutMetrics layoutMetrics = roomActivity.tableMetrics;

        if (layoutMetrics.cappedWidth == 0 || layoutMetrics.cappedHeight == 0) {
                return null;
        }

        if (buttonsBitmap == null) {
            // The buttons area is the table below the top panel. With cappedHeight 1000 and
            // cappedPanelHeight 400 the bitmap is 600 rows high.
            buttonsBitmap = Bitmap.createBitmap(layoutMetrics.cappedWidth,
                    layoutMetrics.cappedHeight - layoutMetrics.cappedPanelHeight,
                    Bitmap.Config.ARGB_8888);
            buttonsBitmap.setHasAlpha(true);
            buttonsBitmap.setDensity(0);    // to avoid bitmap scaling
            refreshBitmap(nativeHandle, buttonsBitmap, false, true);
        } else {
            refreshBitmap(nativeHandle, buttonsBitmap, false, false);
        }

        return buttonsBitmap;
    }


    private void _setSideGameURL(String url) {
        roomActivity.onSideGameUrlChanged(url);
    }

    private void _updateSideGameButton() {
        roomActivity.updateSideGameView();
    }

    private void _executeSideGameScript(String script) {
        roomActivity.runSideGameScript(script);
    }

    /**
     * post queues invalidate on the view's message queue, so it runs on the UI thread whatever
     * thread calls this.
     */
    private void _updateTop() {
        post(topPanel::invalidate);
    }

    private void _updateBottom() {
        post(bottomPanel::invalidate);
    }

    private void _pushChatItem(final long time, final String text, final int r, final int g, final int b) {
        // Color.rgb packs the three 0 to 255 components into an opaque ARGB int.
        chatView.addMessage(time, text, Color.rgb(r, g, b));
    }

    private void _popChatItems(final long time) {
        chatView.removeMessagesBefore(time);
    }

    private void _showSliderShortcuts(boolean a, String aText, long aVal,
                                      boolean b, String bText, long bVal,
                                      boolean c, String cText, long cVal,
                                      boolean d, String dText, long dVal,
                                      boolean hasAction) {
        // The shortcut amounts are stored here, and the views get only flags and labels.
        // clickSliderShortcut later sends the stored amount back to native.
        sliderShortcutValues[0] = aVal;
        sliderShortcutValues[1] = bVal;
        sliderShortcutValues[2] = cVal;
        sliderShortcutValues[3] = dVal;

        sliderView.updateShortcuts(a, aText, b, bText, c, cText, d, dText, hasAction);
        // The slider height depends on shortcut mode, so its layout must be recomputed after
        // updateShortcuts.
        updateSliderLayout();
    }

    private void _showSlider(long min, long max, long big_blind, long small_blind, boolean hasAction) {
        sliderView.setRange(min, max, big_blind, small_blind, hasAction);
        sliderOpen = true;

        // While the chat is maximized, the swap is deferred: collapsing it in toggleChat shows the
        // slider because sliderOpen is already true.
        if(!chatView.isMaximized()) {
            // swap view
            chatView.setVisibility(View.GONE);
            sliderView.setVisibility(View.VISIBLE);
        }
    }

    private void _deleteSlider() {
        sliderView.hideEditor();
        sliderView.setVisibility(View.GONE);
        // Restores the chat only if _forceHideChat has not hidden it.
        chatView.setVisibility(chatHidden ? View.GONE : View.VISIBLE);
        sliderOpen = false;
    }

    private void _setSliderPos(long value) {
        sliderView.setSliderPos(value);
    }

    private void _showBetting(boolean isShow) {
        // There are three cases. Showing collapses a maximized chat, swaps the activity's close
        // and menu buttons, and hides the chat. Hiding while the slider is open changes nothing,
        // since the slider holds the chat's place. Hiding with no slider restores the chat
        // according to chatHidden.
        if(isShow || sliderOpen) {
            if(isShow) {
                // close the chat
                if(chatView.isMaximized()) {
                    toggleChat();
                    roomActivity.closeButton.setVisibility(GONE);
                    roomActivity.menuButton.setVisibility(VISIBLE);
                }
                chatView.setVisibility(View.GONE);
            }
        } else {
            // Show chat if it was previously shown before
            chatView.setVisibility(chatHidden ? View.GONE : View.VISIBLE);
        }
    }

    private void _showInfo(String title, boolean isOpen) {
        // The only effect is a button relayout on the activity, skipped once release has cleared
        // roomActivity.
        if (roomActivity != null) {
            roomActivity.relayoutButtons();
        }
    }
    private void _setBetOfTheDayURL(String url) {
        if (roomActivity != null) {
            roomActivity.setBetOfTheDayUrl(url);
        }
    }

    private void _forceHideChat(boolean isHidden) {
        chatHidden = isHidden;
        chatView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unused")
    private boolean _isRoomVisible() {
      // True only when this view's activity is the app's current activity, compared by identity.
      return roomActivity == ElmeDorApp.getInstance().getCurrentActivity();
    }

    @SuppressWarnings("unused")
    private void _onLocalPlayerSitIn() {
        if (!sitInHandled) {
            roomActivity.openSideGame();
            sitInHandled = true;
        }
    }

    @SuppressWarnings("unused")
    private void _onTableSynchronized() {
        if (roomActivity != null) {
            roomActivity.relayoutButtons();
        }
    }

    @SuppressWarnings("unused")
    private void _showSportsNudge() {
        roomActivity.showSportsBadge();
    }

    /**
     * Converts view pixels into capped native pixels. With scaleCapped 1.5 and scaleFactor 3.0 the
     * ratio is 0.5, so a tap at (200, 400) reaches native as (100, 200).
     */
    protected boolean processTouch(int state, int x, int y) {
        // scale view coordinates to the native table coordinates
        TableLayoutMetrics layoutMetrics = roomActivity.tableMetrics;
        float ratio = layoutMetrics.scaleCapped / layoutMetrics.scaleFactor;
        return processTouchEvent(nativeHandle, state, Math.round(x * ratio), Math.round(y * ratio));
    }


    /**
     * Drawing stops before the native facade pauses, and resume reverses the order so the panels
     * start drawing only after the facade runs again.
     */
    public void pause() {
        topPanel.disableDrawing();
        bottomPanel.disableDrawing();

        if (nativeHandle != 0) {
            pauseCPPFacade(nativeHandle);
        }
    }

    public void resume() {
        if (nativeHandle != 0) {
            resumeCPPFacade(nativeHandle);
        }
        topPanel.enableDrawing();
        bottomPanel.enableDrawing();

    }

    public void updateLayout() {
        // Cached bitmaps have the old capped size, so they are dropped here and the getters
        // reallocate them at the new size.
        recycleBitmaps();

        // Tells native the new scale and capped sizes before any new bitmap is rendered.
        setGraphicsParams(nativeHandle, roomActivity.tableMetrics.scaleCapped,
                roomActivity.tableMetrics.cappedWidth,
                roomActivity.tableMetrics.cappedHeight,
                roomActivity.tableMetrics.cappedPanelHeight);

        // adjust view sizes

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) spacerView.getLayoutParams();
        linearLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
        // The vertical inset (contentHeight - scaledHeight + scaledBarHeight) / 2 recurs below.
        // With contentHeight 1200, scaledHeight 1000 and scaledBarHeight 100 it is 150.
        linearLayoutParams.height = (roomActivity.tableMetrics.contentHeight
                - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2;
        spacerView.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
        linearLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
        linearLayoutParams.height = roomActivity.tableMetrics.scaledPanelHeight;
        topPanel.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) dividerContainer.getLayoutParams();
        linearLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
        linearLayoutParams.height = roomActivity.tableMetrics.scaledBarHeight;
        dividerContainer.setLayoutParams(linearLayoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (LayoutParams) scrollView.getLayoutParams();
        relativeLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
        // The scroll view is as tall as spacer plus top panel, so at scroll 0 the divider strip
        // lies just below its visible area. Scrolling by scaledBarHeight reveals it.
        relativeLayoutParams.height = roomActivity.tableMetrics.scaledPanelHeight +
                (roomActivity.tableMetrics.contentHeight
                        - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2;
        // Equal side margins of (screenWidth - scaledWidth) / 2 center the table. With 1080 and
        // 900 each margin is 90.
        relativeLayoutParams.setMargins((roomActivity.tableMetrics.screenWidth- roomActivity.tableMetrics.scaledWidth) / 2, 0,
                (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2, 0);
        scrollView.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (LayoutParams) bottomPanel.getLayoutParams();
        relativeLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
        // The bottom panel covers the table height left below the top panel, lifted by the same
        // vertical inset as the spacer.
        relativeLayoutParams.height = roomActivity.tableMetrics.scaledHeight - roomActivity.tableMetrics.scaledPanelHeight;
        relativeLayoutParams.setMargins(
                (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2, 0,
                (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2,
                (roomActivity.tableMetrics.contentHeight
                        - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2);
        bottomPanel.setLayoutParams(relativeLayoutParams);

        relativeLayoutParams = (LayoutParams) chatView.getLayoutParams();
        relativeLayoutParams.width = roomActivity.tableMetrics.popupWidth;
        relativeLayoutParams.height = roomActivity.tableMetrics.buttonHeight;
        relativeLayoutParams.rightMargin = roomActivity.tableMetrics.marginSmall +
                (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2;
        relativeLayoutParams.bottomMargin = roomActivity.tableMetrics.paddingSmall +
                (roomActivity.tableMetrics.contentHeight
                        - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2;
        chatView.setLayoutParams(relativeLayoutParams);

        updateSliderLayout();

        requestLayout();
        invalidate();
    }

    /**
     * Anchors the slider at the bottom right of the table area. Its height is footerHeight in
     * shortcut mode and headerHeight otherwise.
     */
    private void updateSliderLayout() {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) sliderView.getLayoutParams();
        layoutParams.width = roomActivity.tableMetrics.dialogWidth;
        layoutParams.height = sliderView.isShortcutMode()
                ? roomActivity.tableMetrics.footerHeight : roomActivity.tableMetrics.headerHeight;
        layoutParams.rightMargin = roomActivity.tableMetrics.marginLarge +
                (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2;
        layoutParams.bottomMargin = roomActivity.tableMetrics.overlapOffset +
                (roomActivity.tableMetrics.contentHeight
                        - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2;
        sliderView.setLayoutParams(layoutParams);
    }

    /**
     * Returns true only when a visible, maximized chat was collapsed by this call.
     */
    public boolean tryCollapseChat() {

        // Check if chat needs dismissal
        if (chatView.getVisibility() != View.VISIBLE ||
                !chatView.isMaximized()) {
            return false;
        }
        toggleChat();

        return true;
    }

    /**
     * Flips the chat between compact and table-filling sizes. The compact size set first is the
     * default that the maximize branch overrides.
     */
    public void toggleChat() {

        RelativeLayout.LayoutParams relativeLayoutParams = (LayoutParams) chatView.getLayoutParams();
        relativeLayoutParams.width = roomActivity.tableMetrics.popupWidth;
        relativeLayoutParams.height = roomActivity.tableMetrics.buttonHeight;

        if (chatView.isMaximized()) {
            chatView.setMaximized(false);
            relativeLayoutParams.width = roomActivity.tableMetrics.popupWidth;
            relativeLayoutParams.height = roomActivity.tableMetrics.buttonHeight;
            relativeLayoutParams.rightMargin = roomActivity.tableMetrics.marginSmall +
                    (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2;
            relativeLayoutParams.bottomMargin = roomActivity.tableMetrics.paddingSmall +
                    (roomActivity.tableMetrics.contentHeight
                            - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2;

            // Completes the swap deferred by _showSlider: a collapsed chat yields its place to the
            // open slider.
            if(sliderOpen) {
                // swap view
                chatView.setVisibility(View.GONE);
                sliderView.setVisibility(View.VISIBLE);
            }
        } else {
            chatView.setMaximized(true);

            // Maximized, the chat covers the table minus the bar height, centered with the same
            // side margins and vertical inset as the table.
            relativeLayoutParams.width = roomActivity.tableMetrics.scaledWidth;
            relativeLayoutParams.height = roomActivity.tableMetrics.scaledHeight - roomActivity.tableMetrics.scaledBarHeight;
            relativeLayoutParams.setMargins(
                    (roomActivity.tableMetrics.screenWidth- roomActivity.tableMetrics.scaledWidth) / 2,
                    (roomActivity.tableMetrics.contentHeight
                            - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2,
                    (roomActivity.tableMetrics.screenWidth - roomActivity.tableMetrics.scaledWidth) / 2,
                    (roomActivity.tableMetrics.contentHeight
                            - roomActivity.tableMetrics.scaledHeight + roomActivity.tableMetrics.scaledBarHeight) / 2);
        }
        chatView.setLayoutParams(relativeLayoutParams);
        roomActivity.refreshView();
    }

    public void collapseChatIfOpen() {
        // Check if chat needs dismissal
        if (chatView.isMaximized()) {
            toggleChat();
        }
    }

    @Override
    public void onClick(final View v) {
        // The revealed strip is scrolled away before the chat toggles; the analytics event carries
        // an empty label.
        if (v == chatView) {
            // hide arrows
            scrollView.smoothScrollTo(0, 0);
            // maximize/minimize chat
            toggleChat();

            AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PYR52441TableEvents(),
                    AnalyticsHelperAndroid.Actions.TableChat(), "");
        }
    }

    public void clearSlider() {
        sliderView.hideEditor();
    }

    public void clickSliderShortcut(int idx) {
        // idx selects one of the four amounts stored by _showSliderShortcuts, so it must be 0 to
        // 3.
        clickSliderTag(nativeHandle, sliderShortcutValues[idx]);
    }

    public void confirmSlider() {
        // Only a visible slider commits its edit, so confirming while the chat occupies the spot
        // does nothing.
        if (sliderView.getVisibility() == VISIBLE) {
            sliderView.commitEdit();
        }
    }

    public String formatAmount(long value, long ante, boolean isOdds) {
        return formatSliderAmount(nativeHandle, value, ante, isOdds);
    }

    public long parseAmount(String amount, boolean isOdds) {
        return parseSliderAmount(nativeHandle, amount, isOdds);
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Each bitmap is recycled and then nulled, so the lazy getters allocate a fresh one instead of
     * drawing a recycled bitmap.
     */
    public void recycleBitmaps() {
        if (tableBitmap != null) {
            tableBitmap.recycle();
            tableBitmap = null;
        }

        if (buttonsBitmap != null) {
            buttonsBitmap.recycle();
            buttonsBitmap = null;
        }
    }

    /**
     * The native facade is destroyed first, then the views are released. Clearing roomActivity
     * last makes the bitmap getters and the guarded callbacks return early afterwards.
     */
    public void release() {
        if (nativeHandle != 0) {
            destroyCPPFacade(nativeHandle);
        }

        if (topPanel != null) {
            topPanel.detach();
            topPanel = null;
        }

        if (sliderView != null) {
            sliderView.release();
            sliderView = null;
        }
        if (chatView != null) {
            chatView.release();
            chatView = null;
       }

        recycleBitmaps();

        roomActivity = null;
    }


    @Override
    public boolean isChatEnabled() {
        return prepareChat(nativeHandle);
    }

    @Override
    public void sendChatMessage(final String message) {
        submitChatMessage(nativeHandle, message);
    }

    @Override
    public void onBotdClicked() {
        botdClickedInChat(nativeHandle);
    }

    @Override
    public void onChatCollapsed() {
        // Collapsing the chat also closes the bet-of-the-day view on the activity, if the view has
        // not been released.
        if (roomActivity != null) {
            roomActivity.openBetOfTheDay(false);
        }
    }

//////////////////////// C FUNCS /////////////////////////////

    private native long createCPPFacade(long frame);

    /**
     * Each facade parameter below receives nativeHandle from createCPPFacade.
     */
    private native boolean processTouchEvent(long facade, int state, int x, int y);

    private native void pauseCPPFacade(long facade);

    private native void resumeCPPFacade(long facade);

    private native void destroyCPPFacade(long facade);

    private native void clearTooltip(long facade);

    public native boolean prepareChat(long facade);

    @Override
    public native String getChatHint();

    public native void submitChatMessage(long facade, final String chatMessage);

    public native void updateSliderAction(long facade, final long value);

    public native long parseSliderAmount(long facade, final String amount, boolean isOdds);

    private native String formatSliderAmount(long facade, final long value, final long ante, boolean isOdds);

    public native void clickSliderTag(long facade, long shortcutTag);

    public native boolean isSagEnabled();

    private native void setGraphicsParams(long facade, float scaleFactor, int scaledWidth, int scaledHeight,
                                          int scaledPanelHeight);

    /**
     * createTableLayer is true for the top table bitmap and false for the buttons bitmap.
     * clearBackground is true only for the first fill after allocation.
     */
    private native void refreshBitmap(long facade, final Bitmap bitmap, boolean createTableLayer, boolean clearBackground);

    private native void botdClickedInChat(long facade);
}
