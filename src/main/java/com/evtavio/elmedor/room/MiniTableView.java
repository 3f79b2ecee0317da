/*
 * Draws a small thumbnail of one game table: a native facade, created from the tableFrame handle,
 * pushes cards, betting timer, dialog flag, layout and status into the view through the underscore
 * setters. Each setter only stores fields and calls invalidate, so all the drawing happens later
 * in onDraw. onDraw layers the background, a status overlay, rank and suit glyphs cut from sprite
 * sheets, centred status text and a nudge badge. release must come last: it destroys the facade,
 * and pause and resume do nothing once the handle is zero. Status 11 attaches a
 * WebAutoDealLibManager to the display, and leaving status 11 for status 0 detaches it.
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

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.ResourceCache;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's allocation warning is suppressed because onDraw creates Rect objects for each drawn card
 * and for each nudge badge.
 */
@SuppressLint("DrawAllocation")
public class MiniTableView extends View {
    /**
     * Marks this thumbnail as the active table; it changes which paint is used and makes
     * updateStatusBitmap show the logo.
     */
    boolean current;
    RoomActivity activity;
    TableDisplay display;
    /**
     * Status code set by _setTableStatus or _setTableConfig; updateStatusBitmap maps it to an
     * overlay bitmap, and onDraw also tests it directly.
     */
    int tableStatus = 0;
    String statusText;
    /**
     * Created on the first switch to status 11 and reused on later ones.
     */
    WebAutoDealLibManager autoDealManager;

    Paint textPaint;
    Paint bgPaint;
    Bitmap backgroundBitmap;
    Bitmap tableBackground2;
    Bitmap tableBackground4;
    Bitmap tableBackground5;
    Bitmap tableBackground6;
    Bitmap tableBackground3;
	Bitmap emptyTableBitmap;
	Bitmap rankSprite;
	Bitmap suitSprite;
	Drawable nudgeBackground;
    Bitmap statusBitmap;
    Bitmap seatingBitmap1;
    Bitmap seatingBitmap2;
    Bitmap seatingBitmap3;
    Bitmap countdownBitmap1;
    Bitmap countdownBitmap2;
    Bitmap countdownBitmap3;
    Bitmap logoBitmap;
    Bitmap maxLogoBitmap;
    Bitmap spinBitmap;
    Bitmap redTableBitmap;
    Bitmap ticketBitmap;
    Bitmap dealBitmap;
    Bitmap activeTableBitmap;

    /**
     * Points at one of the preset index arrays chosen by _setTableConfig and stays null until a
     * listed variant arrives; the entries are 1-based positions in cards.
     */
    private int[] cardIndexes;
    /**
     * Left edge of each card in 64ths of tableMetrics.iconSize, parallel to cardIndexes.
     */
    private int[] cardOffsets;
    boolean bettingShown;
    /**
     * Seconds shown in the nudge badge when positive.
     */
    int bettingTime;
    boolean hasDialogs;

    boolean cardsVisible;
    boolean cardsDealt;
    int cardCount;
    /**
     * A slot with rank 0 and suit ' ' is a cleared card that onDraw will not draw.
     */
    class Card {int rank; char suit;};
    List<Card> cards = new ArrayList<Card>();
    final Rect bounds = new Rect();
    final Rect cardRect = new Rect();

    long tableFrame;

    native private long createCPPFacade(long tableFrame);
    native private void destroyCPPFacade(long cppFacade);
    native private void pauseCPPFacade(long cppFacade);
    native private void resumeCPPFacade(long cppFacade);
    native private boolean isSpinGoMax(long cppFacade);
    native private String getSagTitle(long cppFacade);

    /**
     * Native handle; zero after release, which turns pause and resume into no-ops.
     */
    long cppFacade;
    final boolean spinGoMax;

    /**
     * Preset layouts: the three-card layout uses index 7, so it draws cards[0], cards[1] and
     * cards[6].
     */
    int twoCardIndexes[];
    int twoCardOffsets[];
    int threeCardIndexes[];
    int threeCardOffsets[];
    int fourCardIndexes[];
    int fourCardOffsets[];
    int fiveCardIndexes[];
    int fiveCardOffsets[];
    int sixCardIndexes[];
    int sixCardOffsets[];
    int nudgeMinSize;
    int nudgeTextSize;

    /**
     * Shared bitmaps and paints come from ResourceCache, while the SAG, deal and red-table bitmaps
     * are decoded separately for each view.
     */
    public MiniTableView(RoomActivity activity, long tableFrame, TableDisplay display) {
    	super(activity);
        this.tableFrame = tableFrame;
        this.activity = activity;
        this.display = display;
        this.textPaint = ResourceCache.getInstance().getPaint(1);
        this.bgPaint = ResourceCache.getInstance().getPaint(2);
        this.backgroundBitmap = ResourceCache.getInstance().getBitmap(11);
        this.tableBackground2 = ResourceCache.getInstance().getBitmap(12);
        this.tableBackground4 = ResourceCache.getInstance().getBitmap(13);
        this.tableBackground5 = ResourceCache.getInstance().getBitmap(34);
        this.tableBackground6 = ResourceCache.getInstance().getBitmap(49);
        this.tableBackground3 = ResourceCache.getInstance().getBitmap(35);
        this.emptyTableBitmap = ResourceCache.getInstance().getBitmap(14);
        this.rankSprite = ResourceCache.getInstance().getBitmap(15);
        this.suitSprite = ResourceCache.getInstance().getBitmap(16);
        this.nudgeBackground = ContextCompat.getDrawable(getContext(), R.drawable.nudge_bg);
		this.seatingBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_1);
		this.seatingBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_2);
		this.seatingBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_seating_3);
		this.countdownBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_1);
		this.countdownBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_2);
		this.countdownBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_countdown_3);
		this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_logo);
		this.maxLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_max_logo);
		this.spinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_spin);
		this.redTableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_table_sag_red);
		this.ticketBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_sag_ticket);
		this.dealBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minitable_deal);
		// The facade must exist before isSpinGoMax can query it; spinGoMax is read once here and
		// never refreshed.
		this.cppFacade = createCPPFacade(tableFrame);
		this.spinGoMax = isSpinGoMax(cppFacade);

        twoCardIndexes = new int[] {1, 2};
        twoCardOffsets = new int[] {19, 35};

        threeCardIndexes = new int[]{1, 2, 7};
        threeCardOffsets = new int[]{9, 21, 45};

        fourCardIndexes = new int[]{1, 2, 3, 4};
        fourCardOffsets = new int[]{9, 21, 33, 45};

        fiveCardIndexes = new int[]{1, 2, 3, 4, 5};
        fiveCardOffsets = new int[]{7, 17, 27, 37, 47};

        sixCardIndexes = new int[]{1, 2, 3, 4, 5, 6};
        sixCardOffsets = new int[]{6, 14, 22, 31, 39, 47};

        nudgeMinSize = getContext().getResources().getDimensionPixelSize(R.dimen.NudgeMinDimen);
        nudgeTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.NudgeTextSize);
    }

    /**
     * The facade is destroyed and cppFacade is cleared, so a later pause or resume does nothing.
     */
    public void release() {
        this.activity = null;
        if (cppFacade != 0) {
            destroyCPPFacade(cppFacade);
            cppFacade = 0;
        }
    }

    public void pause() {
        if (cppFacade != 0) {
            pauseCPPFacade(cppFacade);
        }
    }

    public boolean isOverlayShown() {
    	// True if any of the three overlay sources is active; a positive timer counts even if
    	// bettingShown is false.
    	return bettingShown || bettingTime > 0 || hasDialogs;
    }

    public void resume() {
        if (cppFacade != 0) {
            // The dialog flag is cleared only while the facade is live, just before resuming it.
            hasDialogs = false;
            resumeCPPFacade(cppFacade);
        }
    }

    public long getTableFrame() {
        return tableFrame;
    }

    // Entry points from native code
    private void _deleteCards(int cardMask) {
        // Bit i of the mask clears cards[i] in place rather than removing it, so later slot
        // numbers stay stable; bits at or above cards.size() are ignored. For example, mask 5
        // (binary 101) clears slots 0 and 2.
        for (int index = 0; index < cards.size(); index++) {
            if ((cardMask & (1 << index)) != 0) {
                Card card = cards.get(index);
                card.rank = 0;
                card.suit = ' ';
            }
        }
        invalidate();
    }
    private void _setBettingShown(boolean bettingShown) {
        this.bettingShown = bettingShown;
        // Hiding the betting overlay also zeroes the timer, so isOverlayShown then depends only on
        // hasDialogs.
        if (!bettingShown) {
            bettingTime = 0;
        }
        invalidate();
    }
    private void _setBettingTime(int seconds) {
        bettingTime = seconds;
        // A positive time forces the overlay on; zero or a negative time leaves bettingShown as it
        // was.
        if (seconds > 0) {
            bettingShown = true;
        }
        invalidate();
    }
    private void _setCard(int cardNum, int rank, char suit) {
        Card card = new Card();
        card.rank = rank;
        card.suit = suit;
        // An existing slot is replaced, otherwise the card is appended at the end: with two cards
        // stored, cardNum 5 lands at index 2, not 5.
        if (cardNum < cards.size()) {
            cards.set(cardNum, card);
        } else {
            cards.add(card);
        }
        invalidate();
    }
    private void _setHasDialogs(boolean hasDialogs) {
        this.hasDialogs = hasDialogs;
        invalidate();
    }
    private void _setTableConfig(int cardVariant, boolean cardsVisible, boolean cardsDealt, int tableStatus) {
        this.cardsVisible = cardsVisible;
        this.cardsDealt = cardsDealt;
        this.tableStatus = tableStatus;
        // Maps the variant to a card count, layout arrays and table background; a variant not
        // listed here leaves the previous layout fields unchanged.
        switch (cardVariant) {
        case 2: case 13: case 15: case 18: case 20: case 21: case 23: case 24:
        case 25:
            this.activeTableBitmap = tableBackground2;
            this.cardCount = 2;
            this.cardIndexes = twoCardIndexes;
            this.cardOffsets = twoCardOffsets;
            break;
        case 7: case 8:
            this.activeTableBitmap = tableBackground3;
            this.cardCount = 3;
            this.cardIndexes = threeCardIndexes;
            this.cardOffsets = threeCardOffsets;
            break;
        case 4: case 14: case 16: case 17: case 22:
            this.activeTableBitmap = tableBackground4;
            this.cardCount = 4;
            this.cardIndexes = fourCardIndexes;
            this.cardOffsets = fourCardOffsets;
            break;
        case 3: case 11:
            this.activeTableBitmap = tableBackground5;
            this.cardCount = 5;
            this.cardIndexes = fiveCardIndexes;
            this.cardOffsets = fiveCardOffsets;
            break;
        case 12:
            this.activeTableBitmap = tableBackground6;
            this.cardCount = 6;
            this.cardIndexes = sixCardIndexes;
            this.cardOffsets = sixCardOffsets;
            break;
        }

        invalidate();
    }

    public void _resumeAutoDealWindow() {
    	// Re-applying the stored status attaches the auto-deal window again when the status is
    	// still 11.
    	_setTableStatus(tableStatus);
    }

    public void _setTableStatus(int status) {

        // This compares against the old tableStatus before it is overwritten below, so the detach
        // happens only on a transition from 11 to 0.
        if (status == 0 && 11 == tableStatus) {
            if (autoDealManager != null) {
                autoDealManager.detachFromParent(display);
            }
        } else if (11 == status) {
            if (autoDealManager == null) {
                autoDealManager = new WebAutoDealLibManager(tableFrame);
            }

            // attachTo is called on every set to 11, including when the status is already 11.
            autoDealManager.attachTo(display, true);

        }

        tableStatus = status;
        invalidate();
    }

    private void updateStatusBitmap() {
        // A local copy lets the current-table remap below change only what is displayed, not the
        // stored status.
        int tableStatus = this.tableStatus;
        if (!current && tableStatus == 8) {
            // A non-current table in status 8 shows the native title as text instead of a bitmap.
            statusText = getSagTitle(cppFacade);
            statusBitmap = null;
            return;
        } else if (current && tableStatus != 0 && tableStatus != 11) {
            // The current table shows the logo instead of its status
            tableStatus = spinGoMax ? 12 : 10;
        }

        statusText = null;
        // Example: the current table in status 5 is remapped to 10 and shows logoBitmap; a code
        // outside 0 to 12 leaves the previous statusBitmap in place.
        switch(tableStatus)
        {
        case 0:
        case 8:
            statusBitmap = null;
            break;
        case 1:
            statusBitmap = seatingBitmap1;
            break;
        case 2:
            statusBitmap = seatingBitmap2;
            break;
        case 3:
            statusBitmap = seatingBitmap3;
            break;
        case 4:
            statusBitmap = countdownBitmap1;
            break;
        case 5:
            statusBitmap = countdownBitmap2;
            break;
        case 6:
            statusBitmap = countdownBitmap3;
            break;
        case 7:
            statusBitmap = spinBitmap;
            break;
        case 9:
            statusBitmap = ticketBitmap;
            break;
        case 10:
            statusBitmap = logoBitmap;
            break;
        case 11:
            statusBitmap = dealBitmap;
            break;
        case 12:
            statusBitmap = maxLogoBitmap;
            break;
        }
    }

    public void setTableCurrent(boolean current) {
        this.current = current;
        invalidate();
    }

    @Override protected void onDraw(Canvas c) {
        // After release nulls activity, drawing stops here, which also keeps the tableMetrics
        // reads below from running.
        if (activity == null) {
            return;
        }
        updateStatusBitmap();

        // The nudge text size is applied once here and is used for measuring and drawing both the
        // status text and the badge.
        textPaint.setTextSize(nudgeTextSize);
        bounds.set(0, 0, getWidth(), getHeight());
        c.drawBitmap(backgroundBitmap, null, bounds, current ? textPaint : bgPaint);

        // Uses the stored status, not the logo remap, so only non-current tables in statuses 4 to
        // 9 get the red overlay.
        if (!current && tableStatus >= 4 && tableStatus < 10) {
            c.drawBitmap(redTableBitmap, null, bounds, textPaint);
        }
        if (statusBitmap != null) {
            c.drawBitmap(statusBitmap, null, bounds, current && !cardsDealt ? textPaint : bgPaint);
        }

        if (cardsVisible) {
            // The layout background appears only for statuses 0, 10 and 12; later layers draw over
            // earlier ones.
            if (tableStatus == 0 || tableStatus == 10 || tableStatus == 12) {
                if (activeTableBitmap != null) {
                    c.drawBitmap(activeTableBitmap, null, bounds, textPaint);
                }
            }
            if (cardsDealt) {
                // Cards are drawn in layout order, and the loop stops at the first missing or
                // cleared card, so one gap hides every card after it.
                for (int index = 0; index < cardCount; index++) {
                    // Converts the 1-based layout position to a list index.
                    int cardIndex = cardIndexes[index] - 1;
                    if (cardIndex >= cards.size()) {
                        break;
                    }
                    Card card = cards.get(cardIndex);
                    if (card.rank >= 2 && card.suit != ' ') {
                        cardRect.top = 0;
                        cardRect.bottom = suitSprite.getHeight();
                        // The suit sprite holds four columns: spades, clubs, diamonds, hearts
                        switch (card.suit) {
                            case 's': cardRect.left = 0; cardRect.right = suitSprite.getWidth()/4; break;
                            case 'h': cardRect.left = suitSprite.getWidth()*3/4; cardRect.right = suitSprite.getWidth(); break;
                            case 'd': cardRect.left = suitSprite.getWidth()*2/4; cardRect.right = suitSprite.getWidth()*3/4; break;
                            case 'c': cardRect.left = suitSprite.getWidth()/4; cardRect.right = suitSprite.getWidth()*2/4; break;
                        }

                        // activity is read here and below; onDraw returns early after release(),
                        // which nulls it.
                        final int iconSize = activity.tableMetrics.iconSize;
                        final int tileSize = activity.tableMetrics.tileSize;

                        // Each card is 10/64 of iconSize wide, with rank above suit: iconSize 64,
                        // tileSize 64 and offset 19 give x from 19 to 29, rank from y 13 to 33 and
                        // suit from y 33 to 53.
                        int cardLeft = iconSize * cardOffsets[index] / 64;
                        int cardRight = iconSize * (cardOffsets[index] + 10) / 64;
                        int cardTop = tileSize * 13 / 64;
                        int cardMiddle = tileSize * 33 / 64;
                        int cardBottom = tileSize * 53 / 64;

                        final android.graphics.Rect dstSuitRect = new android.graphics.Rect(cardLeft, cardMiddle, cardRight, cardBottom);
                        final android.graphics.Rect dstRankRect = new android.graphics.Rect(cardLeft, cardTop, cardRight, cardMiddle);
                        c.drawBitmap(suitSprite, cardRect, dstSuitRect, textPaint);

                        cardRect.top = 0;
                        cardRect.bottom = rankSprite.getHeight();
                        // The rank sprite has 13 equal columns starting at rank 2: rank 10 on a
                        // 260-pixel sprite takes x 160 to 180, and rank 14 takes the last column.
                        cardRect.left = (card.rank - 2)*rankSprite.getWidth()/13;
                        cardRect.right = (card.rank - 1)*rankSprite.getWidth()/13;
                        c.drawBitmap(rankSprite, cardRect, dstRankRect, textPaint);
                    } else {
                        break;
                    }
                }
            } else if (tableStatus == 0 || tableStatus == 10 || tableStatus == 12){
                c.drawBitmap(emptyTableBitmap, null, bounds, textPaint);
            }
        }

        if (statusText != null) {
            String text = statusText;
            int textWidth = Math.round(textPaint.measureText(text));
            // Centred horizontally using integer division of the spare width, with the baseline at
            // 0.6 of tileSize.
            float left =  bounds.left + (bounds.right - bounds.left - textWidth)/2;
            float y = (float)(bounds.top + activity.tableMetrics.tileSize * 0.6);
            c.drawText(text, left, y, textPaint);
        }

        // Dialogs raise the badge only on non-current tables, while betting raises it on any
        // table.
        if (bettingShown || (hasDialogs && !current)) {
            int number = bettingTime;
        	// A positive timer shows its seconds, otherwise "!".
        	String text = number > 0 ? Integer.toString(number) : "!";
        	int textWidth = Math.round(textPaint.measureText(text));
        	Rect fullTextBounds = new Rect();
            // Only "9" is measured because the end index is 1; its height centres the baseline
            // vertically in the badge.
            textPaint.getTextBounds("9!", 0, 1, fullTextBounds);
       		nudgeBackground.setBounds(bounds.right - nudgeMinSize, 0, bounds.right, nudgeMinSize);
       		nudgeBackground.draw(c);
       		// The badge is a nudgeMinSize square in the top-right corner; with right 200, size 40
       		// and text width 10, x is 175, so the glyph is centred on 180, the badge's centre.
       		c.drawText(text, bounds.right - textWidth / 2 - nudgeMinSize / 2, (nudgeMinSize + fullTextBounds.height()) / 2, textPaint);
        }
    }
}
