/*
 * Hosts one table backed by a native facade and overlays a chat panel anchored to the bottom
 * right. Native code calls the underscore methods to push and prune chat lines, toggle chat
 * visibility, report the betting state and chat width, and drive activity features such as side
 * games and badges. Java calls go the other way through native methods taking the facade handle.
 * Layout is recomputed from the activity's screen metrics in applyLayout, and clicks on the
 * collapsed chat toggle it to maximized through updateChatLayout. release must come last, as it
 * destroys the facade and drops the chat and activity references.
 */
package com.evtavio.elmedor.room;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

public class TableDisplayCocos extends RelativeLayout implements ChatHost, View.OnClickListener
{
	// default object	
	RoomActivityCocos activity;
	long tableId;
	/**
	 * Handle returned by createCPPFacade and passed to every native call. Zero is treated as no
	 * facade by release, onResume and onPause.
	 */
	long nativeFacade;

	// chat
	ChatView chatView;
	/**
	 * chatHidden and bettingShown together decide chat visibility: the chat shows only when both
	 * are false.
	 */
	boolean chatHidden;
	boolean bettingShown = false;
	int chatWidth = 0;
	 /**
	  * Makes the side game open only on the first sit-in reported by native code.
	  */
	 private Boolean localPlayerSeated = false;

	// Constructor
	public TableDisplayCocos(RoomActivityCocos activity, long tableId)
	{
		super(activity);

		this.activity = activity;

		this.setFilterTouchesWhenObscured(true);

		this.tableId = tableId;

		// Initialize chat
		this.chatView = new ChatView(this);
		this.chatView.setOnClickListener(this);
        this.chatHidden = false;
		// Zero-sized until applyLayout assigns the real size and margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(this.chatView, params);

		// Initialize C++ facade
		this.nativeFacade = this.createCPPFacade(this.tableId);

	}

    // functions from cpp
    private native long createCPPFacade(long tableId);

    private native void destroyCPPFacade(long nativeFacade);

    @Override
    public native String getChatHint();

    public native void submitChatMessage(long nativeFacade, String message);

    private native void clearTooltip(long nativeFacade);

	public native boolean prepareChat(long nativeFacade);

    private native boolean isChatHidden(long nativeFacade);

    private native void setGraphicsParams(long nativeFacade, float scaleCapped, int cappedWidth, int cappedHeight, int cappedPanelHeight);

    private native void pauseCPPFacade(long nativeFacade);

    private native void resumeCPPFacade(long nativeFacade);

    private native void postSideGameMessage(long nativeFacade, long messageId, String message);

    private native String getSideGameName(long nativeFacade);
    private native int getSideGameStatus(long nativeFacade);
    private native int getSideGameSuit(long nativeFacade);
    private native String getSideGameText(long nativeFacade);
    private native int getSideGameType(long nativeFacade);
    private native String getSideGameURL(long nativeFacade);

    public native boolean isSagEnabled();

    public String getSideGameName() { return getSideGameName(this.nativeFacade); }
    public int getSideGameStatus() { return getSideGameStatus(this.nativeFacade); }
    public int getSideGameSuit() { return getSideGameSuit(this.nativeFacade); }
    public String getSideGameText() { return getSideGameText(this.nativeFacade); }
    public int getSideGameType() { return getSideGameType(this.nativeFacade); }
    public String getSideGameURL() { return getSideGameURL(this.nativeFacade); }

    /**
     * Destroys the native facade, then releases the chat, whose host and input manager become
     * null, and drops the activity.
     */
    public void release()
	{
		if (this.nativeFacade != 0)
			this.destroyCPPFacade(this.nativeFacade);

		if (this.chatView != null)
		{
			this.chatView.release();
			this.chatView = null;
		}

		this.activity = null;
	}

    /**
     * Hides the bet-of-the-day view when a bet-of-the-day chat link is followed.
     */
    @Override
    public void onChatCollapsed()
    {
        if (this.activity != null)
            this.activity.setBetOfTheDayVisible(false);
    }

    // the underscore-prefixed methods are invoked from native code
    private void _showSportsNudge()
    {
        activity.showSportsBadge();

    }

    /**
     * Native code sends color components separately; Color.rgb combines them into an opaque color.
     */
    private void _pushChatItem(long timestamp, String text, int r, int g, int b)
    {
    	this.chatView.addMessage(timestamp, text, Color.rgb(r, g, b));
	}

    // from java
	@Override
	public void onBotdClicked() { this.botdClickedInChat(this.nativeFacade); }
	private native void botdClickedInChat(long nativeFacade);

    private void _setBetOfTheDayURL(String url)
    {
        if (this.activity != null)
            this.activity.setBetOfTheDayUrl(url);
    }

	/**
	 * Timestamp 0 clears the whole chat; otherwise older leading messages are dropped.
	 */
	private void _popChatItems(long timestamp) { this.chatView.removeMessagesBefore(timestamp); }

	private void _showInfo(String text, boolean show)
	{
       if(activity != null)
           activity.updateCrossGamesButtons();
	}

	/**
	 * The first sit-in opens the side game; later sit-ins do nothing because the flag is never
	 * reset here.
	 */
	private void _onLocalPlayerSitIn()
	{
		if (!localPlayerSeated) {
			activity.openSideGame();
			localPlayerSeated = true;
		}
    }

	private void _onTableSynchronized()
	{
		if(activity != null)
			activity.updateCrossGamesButtons();
	}

	private void _updateSideGameButton() {
		activity.updateSideGameBadge();
	}

    private void _executeSideGameScript(String script)
    {
        activity.evaluateSideGameJs(script);
    }

    /**
     * When betting is hidden, visibility falls back to chatHidden. When betting is shown, a
     * maximized chat is first collapsed through updateChatLayout, the activity's close and menu
     * buttons are restored, and the chat is hidden.
     */
    private void _showBetting(boolean val)
    {
        bettingShown = val;

        if (!bettingShown)
        {
            this.chatView.setVisibility(chatHidden ? GONE : VISIBLE);
        }
        else if (bettingShown)
        {
            if (chatView.isMaximized())
            {
                updateChatLayout();
                activity.closeButton.setVisibility(View.GONE);
                activity.menuButton.setVisibility(View.VISIBLE);
            }
            chatView.setVisibility(GONE);
        }

    }

    /**
     * The chat is visible only when neither force-hide nor betting is active.
     */
    private void _forceHideChat(boolean val)
    {
        chatHidden = val;
        this.chatView.setVisibility(chatHidden || bettingShown ? GONE :VISIBLE);
    }

    /**
     * Only the width is kept; applyLayout and the collapse branch of updateChatLayout use it for
     * the collapsed chat.
     */
    private void _setChatRect(int x, int y, int width, int height)
    {
        chatWidth = width;
    }

    private void _bringToForeground(boolean isTournament, long gameId) {
        if(activity != null)
            activity.openTableIfAvailable(isTournament, gameId);
    }

    private void _setSideGameURL(String url)
    {
        activity.onSideGameUrlChanged(url);
    }

    /**
     * True when this table's activity is the app's current activity.
     */
    private boolean _isRoomVisible()
    {
        return activity == ElmeDorApp.getInstance().getCurrentActivity();
    }

    /**
     * Asks native code on each call; ChatView uses the answer to decide whether the input accepts
     * focus.
     */
    @Override
    public boolean isChatEnabled() { return prepareChat(nativeFacade); }

    @Override
    public void sendChatMessage(String message) { submitChatMessage(nativeFacade, message); }

    /**
     * Collapses the chat if it is maximized; a collapsed chat is left as is.
     */
    public void refreshChatLayout()
	{
		if(chatView.isMaximized()) {
			this.updateChatLayout();
		}
	}

	public void onResume()
	{
		if(this.nativeFacade != 0)
		{
			this.resumeCPPFacade(this.nativeFacade);
		}
	}

    public void onPause()
    {
        if(this.nativeFacade != 0)
            this.pauseCPPFacade(this.nativeFacade);
    }

    public void sendSideGameMessage(long messageId, String message) { postSideGameMessage(this.nativeFacade, messageId, message); }

    public void onStop() {}

    /**
     * Sends the capped graphics metrics to native code, then sizes the collapsed chat. Its right
     * margin adds half of the unscaled horizontal space, so the chat sits inside the scaled table
     * area. Example: screenWidth 1920, scaledWidth 1600 and marginSmall 10 give 10 + 160 = 170. A
     * maximized chat keeps its full-area parameters.
     */
    public void applyLayout()
    {
        if (this.activity == null)
            return;

        this.setGraphicsParams(this.nativeFacade, this.activity.screenMetrics.scaleCapped, this.activity.screenMetrics.cappedWidth,
                this.activity.screenMetrics.cappedHeight, this.activity.screenMetrics.cappedPanelHeight);

        if (!this.chatView.isMaximized())
        {
            RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams)this.chatView.getLayoutParams();

            chatParams.width = this.chatWidth;
            chatParams.height = this.activity.screenMetrics.buttonHeight;
            chatParams.rightMargin = this.activity.screenMetrics.marginSmall + (this.activity.screenMetrics.screenWidth - this.activity.screenMetrics.scaledWidth) / 2;
            chatParams.bottomMargin = this.activity.screenMetrics.paddingSmall;

            this.chatView.setLayoutParams(chatParams);
        }

        this.requestLayout();
        this.invalidate();
    }

    /**
     * Toggles the chat. A maximized chat is collapsed back to the strip used by applyLayout; a
     * collapsed one fills the scaled table area with 2-pixel margins. The activity then refreshes
     * its table state.
     */
    public void updateChatLayout()
    {
        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams)this.chatView.getLayoutParams();

        chatParams.width = this.activity.screenMetrics.popupWidth;
        chatParams.height = this.activity.screenMetrics.buttonHeight;
        if (this.chatView.isMaximized())
        {
            this.chatView.setMaximized(false);

            chatParams.width = this.chatWidth;
            chatParams.height = this.activity.screenMetrics.buttonHeight;
            chatParams.rightMargin = this.activity.screenMetrics.marginSmall + (this.activity.screenMetrics.screenWidth - this.activity.screenMetrics.scaledWidth) / 2;
            chatParams.bottomMargin = this.activity.screenMetrics.paddingSmall;
        }
        else
        {
            this.chatView.setMaximized(true);

            chatParams.width = this.activity.screenMetrics.scaledWidth;
            chatParams.height = this.activity.screenMetrics.scaledHeight;
            chatParams.setMargins(2, 2, 2, 2);
        }

        this.chatView.setLayoutParams(chatParams);

        this.activity.refreshTableState();
    }
    /**
     * Only the collapsed chat is clickable, so a click here expands it.
     */
    @Override
    public void onClick(View view)
    {
        if(view== this.chatView)
        {
            updateChatLayout();

            // chat activity event
            AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.CocosTableEvents(),
                    AnalyticsHelperAndroid.Actions.TableChat(), "");
        }
    }
}
