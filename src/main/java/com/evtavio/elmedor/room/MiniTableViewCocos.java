/*
 * Draws a small thumbnail of one table as an Android View: a backdrop, a status overlay or title,
 * a table image with up to six cards cut from rank and suit sprite sheets, and a nudge badge in
 * the top-right corner. The underscore-prefixed setters only store state and call invalidate, and
 * onDraw reads that state, first deriving the overlay bitmap or title through updateOverlay. The
 * constructor creates a native handle, release destroys it and zeroes it, and pause and resume
 * forward to it only while it is nonzero. Status 11 is auto dealing: _setTableStatus attaches a
 * WebAutoDealLibManager to the container on 11 and detaches it when 11 changes to 0.
 */
package com.evtavio.elmedor.room;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.ResourceCache;
import com.evtavio.elmedor.TableLayoutMetrics;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class MiniTableViewCocos extends View {
    /**
     * A rank of 0 with suit ' ' marks a blanked card; onDraw stops at the first card whose rank is
     * below 2 or whose suit is a space.
     */
    class Card {
        int rank;
        char suit;
    }

    ViewGroup container;
    RoomActivityCocos activity;
    long nativeHandle;

    Paint textPaint;
    Paint fillPaint;
    final Rect bounds = new Rect();
    final Rect cardClip = new Rect();
    Bitmap tableBackground;
    Bitmap overlayBitmap;
    String sagTitle;
    long tableId;

    WebAutoDealLibManager autoDealManager;

    /**
     * Picks the paint for the backdrop and overlay, and makes updateOverlay replace most statuses
     * with the logo.
     */
    boolean current;
    int seatCount;
    boolean cardsVisible;

    /**
     * _setCard replaces the entry when seat is below the size and otherwise appends at the end, so
     * from an empty list _setCard(3, ...) stores the card at index 0, not 3.
     */
    List<Card> cards = new ArrayList<>();

    boolean bettingShown;
    int bettingTime;
    int tableStatus = 0;

    boolean hasDialogs;
    boolean showTable;

    Bitmap background, bgTypeA, bgTypeB, bgTypeC, bgTypeD, bgTypeE, seatLogo, rankSheet, suitSheet;
    Drawable nudgeBackground;
    Bitmap sagSeating1, sagSeating2, sagSeating3; // Sit & Go seating
    Bitmap sagCountdown1, sagCountdown2, sagCountdown3; // Sit & Go countdown
    Bitmap sagLogo, sagMaxLogo, sagSpin, sagRed, sagTicket, dealBitmap;
    final boolean spinGoMax;

    /**
     * Both arrays are chosen by _setTableConfig and stay unset until a listed table type arrives.
     */
    private int[] cardIndices;
    private int[] cardOffsets;
    /**
     * Each Slots array holds 1-based card indices in seat order, and the matching Offsets array
     * holds each card's left edge in 64ths of iconSize; every card is 10/64 wide.
     */
    int[]
        seatSlots2 = {1, 2}, seatOffsets2 = {19, 35},
        seatSlots3 = {1, 2, 7}, seatOffsets3 = {9, 21, 45},
        seatSlots4 = {1, 2, 3, 4}, seatOffsets4 = {9, 21, 33, 45},
        seatSlots5 = new int[]{1, 2, 3, 4, 5}, seatOffsets5 = new int[]{7, 17, 27, 37, 47},
        seatSlots6 = new int[]{1, 2, 3, 4, 5, 6}, seatOffsets6 = new int[]{6, 14, 22, 31, 39, 47};

    int nudgeMinSize, nudgeTextSize;

    private native long createCPPFacade(long tableId);

    private native boolean isSpinGoMax(long nativeHandle);

    private native void destroyCPPFacade(long nativeHandle);

    private native void pauseCPPFacade(long nativeHandle);

    private native void resumeCPPFacade(long nativeHandle);

    private native String getSagTitle(long nativeHandle);

    public MiniTableViewCocos(RoomActivityCocos activity, long tableId, ViewGroup container) {
        super(activity);
        this.tableId = tableId;
        this.activity = activity;
        this.container = container;

        textPaint = ResourceCache.getInstance().getPaint(1);
        fillPaint = ResourceCache.getInstance().getPaint(2);

        background = ResourceCache.getInstance().getBitmap(11);
        bgTypeA = ResourceCache.getInstance().getBitmap(12);
        bgTypeB = ResourceCache.getInstance().getBitmap(13);
        bgTypeC = ResourceCache.getInstance().getBitmap(34);
        bgTypeD = ResourceCache.getInstance().getBitmap(49);
        bgTypeE = ResourceCache.getInstance().getBitmap(35);
        seatLogo = ResourceCache.getInstance().getBitmap(14);
        rankSheet = ResourceCache.getInstance().getBitmap(15);
        suitSheet = ResourceCache.getInstance().getBitmap(16);
        nudgeBackground = ContextCompat.getDrawable(getContext(),R.drawable.nudge_bg);

        // Load Sit & Go graphics
        sagSeating1 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_1);
        sagSeating2 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_2);
        sagSeating3 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_3);
        sagCountdown1 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_1);
        sagCountdown2 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_2);
        sagCountdown3 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_3);
        sagLogo = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_logo);
        sagMaxLogo = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_max_logo);
        sagSpin = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_spin);
        sagRed = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_table_sag_red);
        sagTicket = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_ticket);
        dealBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_deal);

        // The handle must exist before isSpinGoMax can query it, and spinGoMax is final, so the
        // logo choice is fixed for the view's life.
        nativeHandle = createCPPFacade(tableId);
        spinGoMax = isSpinGoMax(nativeHandle);

        nudgeMinSize = getContext().getResources().getDimensionPixelSize(R.dimen.NudgeMinDimen);
        nudgeTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.NudgeTextSize);
    }

    /**
     * The native handle is zeroed here, so calling pause or resume after release does nothing.
     */
    public void release() {
        activity = null;
        if (nativeHandle != 0) {
            destroyCPPFacade(nativeHandle);
            nativeHandle = 0;
        }
    }

    public boolean isAutoDealing() {
        // Status 11 suppresses card drawing in onDraw and is the one nonzero status updateOverlay
        // keeps for a current table.
        return tableStatus==11;
    }

    public void pause() {
        if (nativeHandle != 0) {
            pauseCPPFacade(nativeHandle);
        }
    }

    public boolean hasPendingUi() {
        return bettingShown || bettingTime > 0 || hasDialogs;
    }

    public void resume() {
        if (nativeHandle != 0) {
            // Dialog flags are cleared only when a native handle still exists.
            hasDialogs = false;
            resumeCPPFacade(nativeHandle);
        }
    }

    /**
     * Returns the table id passed to the constructor.
     */
    public long getTableView() {
        return tableId;
    }

    /**
     * Bit i of seatMask blanks card i, so mask 5 (binary 101) blanks cards 0 and 2; bits at or
     * past the list size are ignored and entries are blanked, never removed.
     */
    private void _deleteCards(int seatMask) {
        for (int i=0; i<cards.size(); ++i) {
            if ((seatMask & (1 << i)) != 0) {
                Card card = cards.get(i);
                card.rank = 0;
                card.suit = ' ';
            }
        }
        invalidate();
    }

    private void _setBettingShown(boolean show) {
        bettingShown = show;
        // Hiding the badge also resets the countdown, so a later onDraw shows no stale number.
        if (!bettingShown) {
            bettingTime = 0;
        }
        invalidate();
    }

    private void _setBettingTime(int secs) {
        bettingTime = secs;
        // Zero or negative seconds leave bettingShown as it was.
        if (bettingTime > 0) {
            bettingShown = true;
        }
        invalidate();
    }

    private void _setCard(int seat, int rank, char suit) {
        Card card = new Card();
        card.rank = rank;
        card.suit = suit;
        if (seat < cards.size()) {
            cards.set(seat, card);
        } else {
            cards.add(card);
        }
        invalidate();
    }

    private void _setHasDialogs(boolean hasPendingUi) {
        hasDialogs = hasPendingUi;
        invalidate();
    }

    /**
     * Sets tableStatus directly, without the auto-deal attach and detach done by _setTableStatus;
     * a table type not listed keeps the previous background, seat count and slot arrays.
     */
    private void _setTableConfig(int tableType, boolean showTable, boolean showCards, int mode) {
        this.showTable = showTable;
        this.cardsVisible = showCards;
        this.tableStatus = mode;
        switch (tableType) {
            case 2:
            case 13:
            case 15:
            case 18:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
                tableBackground = bgTypeA;
                seatCount = 2;
                cardIndices = seatSlots2;
                cardOffsets = seatOffsets2;
                break;
            case 4:
            case 14:
            case 16:
            case 17:
            case 22:
                tableBackground = bgTypeB;
                seatCount = 4;
                cardIndices = seatSlots4;
                cardOffsets = seatOffsets4;
                break;
            case 3:
            case 11:
                tableBackground = bgTypeC;
                seatCount = 5;
                cardIndices = seatSlots5;
                cardOffsets = seatOffsets5;
                break;
            case 12:
                tableBackground = bgTypeD;
                seatCount = 6;
                cardIndices = seatSlots6;
                cardOffsets = seatOffsets6;
                break;
            case 7:
            case 8:
                tableBackground = bgTypeE;
                seatCount = 3;
                cardIndices = seatSlots3;
                cardOffsets = seatOffsets3;
                break;
        }
        invalidate();
    }

    public void setTableCurrent(boolean current) {
        this.current = current;
        invalidate();
    }

    /**
     * Not current with status 8: the native title replaces the overlay. Current with any status
     * but 0 or 11: the logo is used, so status 5 on a current table shows sagLogo, or sagMaxLogo
     * for spin-go-max, instead of the countdown. An unlisted status returns early, keeping the
     * previous overlayBitmap but with sagTitle cleared.
     */
    private void updateOverlay() {
        int mode = tableStatus;
        Bitmap overlay;

        if (!current && mode == 8) {
            sagTitle = nativeHandle != 0 ? getSagTitle(nativeHandle) : null;
            overlayBitmap = null;
            return;
        }

        if (current && mode!=0 && mode != 11) { // not auto deal
            mode = spinGoMax ? 12 : 10;
        }
        sagTitle = null;

        switch (mode) {
            case 1: overlay = sagSeating1; break;
            case 2: overlay = sagSeating2; break;
            case 3: overlay = sagSeating3; break;
            case 4: overlay = sagCountdown1; break;
            case 5: overlay = sagCountdown2; break;
            case 6: overlay = sagCountdown3; break;
            case 7: overlay = sagSpin; break;
            case 9: overlay = sagTicket; break;
            case 10: overlay = sagLogo; break;
            case 12: overlay = sagMaxLogo; break;
            case 11: overlay = dealBitmap; break;
            case 0:
            case 8: overlay = null; break;
            default: return;
        }
        overlayBitmap = overlay;
    }

    /**
     * With no container the status is not stored at all. Entering 11 creates the manager once and
     * attaches it on every call; moving from 11 to any status other than 0 leaves it attached.
     */
    public void _setTableStatus(int mode) {
        if(container==null)
            return;
        if (mode == 0 && 11 == tableStatus) {
            if (autoDealManager != null) {
                autoDealManager.detachFromParent(container);
            }
        } else if (mode == 11) {
            if (autoDealManager == null){
                autoDealManager = new WebAutoDealLibManager(tableId);
            }
            autoDealManager.attachTo(container,true);
        }
        tableStatus = mode;
        invalidate();
    }

    public void _resumeAutoDealWindow() {
        // Re-applying the current status attaches the auto-deal window again when the status is
        // 11.
        _setTableStatus(tableStatus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw so the overlay follows changes to current and tableStatus.
        updateOverlay();
        textPaint.setTextSize(nudgeTextSize);

        bounds.set(0, 0, getWidth(), getHeight());

        canvas.drawBitmap(background, null, bounds, current ? textPaint : fillPaint);

        // The red layer marks statuses 4 through 9 on tables that are not current.
        if (!current && tableStatus>=4&&tableStatus<10) {
            canvas.drawBitmap(sagRed, null, bounds, textPaint);
        }

        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, null, bounds, current && !cardsVisible ? textPaint : fillPaint);
        }

        if (showTable) {
            if ((tableStatus == 0 || tableStatus == 10 || tableStatus == 12) && tableBackground != null) {
                canvas.drawBitmap(tableBackground, null, bounds, textPaint);
            }
            if (cardsVisible && !isAutoDealing()) {
                // The loop breaks at the first missing or blank card, so no seat after it is drawn
                // either.
                for (int i=0; i<seatCount; ++i) {
                    int index = cardIndices[i];
                    --index; // Slots are numbered from 1.
                    if (index >= cards.size()) {
                        break;
                    }
                    Card card = cards.get(index);
                    if (card.rank < 2 || card.suit == ' ') {
                        break;
                    }

                    cardClip.top = 0;
                    cardClip.bottom = suitSheet.getHeight();

                    // The suit sheet is four equal columns in the order s, c, d, h; any other suit
                    // letter leaves left and right from the previous use of cardClip.
                    switch (card.suit) {
                        case 's':
                            cardClip.left = 0;
                            cardClip.right = suitSheet.getWidth() / 4;
                            break;
                        case 'c':
                            cardClip.left = suitSheet.getWidth() / 4;
                            cardClip.right = suitSheet.getWidth() * 2 / 4;
                            break;
                        case 'd':
                            cardClip.left = suitSheet.getWidth() * 2 / 4;
                            cardClip.right = suitSheet.getWidth() * 3 / 4;
                            break;
                        case 'h':
                            cardClip.left = suitSheet.getWidth() * 3 / 4;
                            cardClip.right = suitSheet.getWidth();
                            break;
                    }

                    TableLayoutMetrics metrics = activity.screenMetrics;
                    int fullWidth = metrics.iconSize;
                    int fullHeight = metrics.tileSize;

                    // With iconSize 128 and offset 21, the card spans x 42 to 62.
                    int left = fullWidth * cardOffsets[i]/64;
                    int right = fullWidth * (cardOffsets[i] + 10)/64;

                    // Rank fills 13/64 to 33/64 of tileSize and the suit sits below it from 33/64
                    // to 53/64; with tileSize 64 that is y 13 to 33 and 33 to 53.
                    Rect suitBounds = new Rect(left, fullHeight * 33/64 , right, fullHeight * 53/64);
                    Rect rankBounds = new Rect(left, fullHeight * 13/64, right, fullHeight * 33/64);

                    canvas.drawBitmap(suitSheet, cardClip, suitBounds, textPaint);

                    cardClip.top = 0;
                    cardClip.bottom = rankSheet.getHeight();
                    // The rank sheet has 13 columns starting at rank 2, so rank 2 takes column 0
                    // and rank 14 takes column 12.
                    cardClip.left = rankSheet.getWidth() * (card.rank - 2)/13;
                    cardClip.right = rankSheet.getWidth() * (card.rank - 1)/13;

                    canvas.drawBitmap(rankSheet, cardClip, rankBounds, textPaint);
                }
            } else if (tableStatus == 0 || tableStatus == 10 || tableStatus == 12) {
                // Without visible cards, or while auto dealing, the seat logo is drawn for
                // statuses 0, 10 and 12 instead.
                canvas.drawBitmap(seatLogo, null, bounds, textPaint);
            }
        }

        if (sagTitle != null) {
            int width = Math.round(textPaint.measureText(sagTitle));
            // The title is centred horizontally with its baseline at 0.6 of tileSize.
            canvas.drawText(sagTitle, bounds.left + (bounds.right - bounds.left - width) / 2, (float) (bounds.top + activity.screenMetrics.tileSize * 0.6), textPaint);
        }

        // && binds tighter than ||, so the badge shows when betting is shown, or when dialogs are
        // pending on a table that is not current.
        if (bettingShown || hasDialogs && !current) {
            String text;
            if (bettingTime > 0) {
                text = Integer.toString(bettingTime);
            } else {
                text = "!";
            }
            int width = Math.round(textPaint.measureText(text));

            Rect textBounds = new Rect();
            // Measures only the "9" (end index 1), whose height centres the badge text vertically.
            textPaint.getTextBounds("9!", 0, 1, textBounds);

            // The badge is a nudgeMinSize square in the top-right corner of the view.
            nudgeBackground.setBounds(bounds.right - nudgeMinSize, 0, bounds.right, nudgeMinSize);
            nudgeBackground.draw(canvas);
            // The text is centred in the badge, with its baseline at (nudgeMinSize + glyph height)
            // / 2; with size 40 and glyph height 20 that is y 30.
            canvas.drawText(text, bounds.right - width/2 - nudgeMinSize/2, (nudgeMinSize + textBounds.height()) / 2, textPaint);
        }
    }
}
