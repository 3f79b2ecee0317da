/*
 * Maps small integer ids to drawable and raw sound resources through static tables filled once at
 * class load. Bitmaps are decoded and paints built lazily, kept behind soft references so the
 * garbage collector can drop them under memory pressure, and rebuilt on the next request. The
 * constructor registers the newest instance as the one getInstance returns, so an instance must be
 * created before the static accessor is used. Bitmap ids double as indexes into the bitmap array,
 * which is why that array is sized to the highest bitmap id plus one.
 */
package com.evtavio.elmedor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evtavio.elmedor.net.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ResourceCache {

	static ResourceCache instance;

	/**
	 * Maps bitmap id to drawable resource. Ids 17, 18, 19 and 30 have no entry, so getBitmap
	 * returns null for them.
	 */
	static HashMap<Integer, Integer> resourceIds = new HashMap<Integer, Integer>();
	/**
	 * Maps sound id to raw resource for ids 0 through 80; lookups outside that range return null
	 * from getSoundResource.
	 */
	static HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	/**
	 * Read only by isSpecial. Its ids are checked on their own and do not have to appear in
	 * resourceIds, as 64, 71 and 75 show.
	 */
	static Set<Integer> specialIds = new HashSet<Integer>();
	/**
	 * Indexed directly by bitmap id, so 51 slots cover ids 0 through 50; an id above 50 added to
	 * resourceIds would make decodeBitmap throw ArrayIndexOutOfBoundsException.
	 */
	final SoftReference<Bitmap>[] bitmapCache = new SoftReference[51]; // bitmap id cache
	// paint objects
	final SoftReference<Paint>[] paintCache = new SoftReference[3];

	static {

		// lobby meter resources
		resourceIds.put(0, R.drawable.capacity_table);
		resourceIds.put(1, R.drawable.capacity_availableseat);
		resourceIds.put(2, R.drawable.capacity_takenseat);

		// tournament lobby icons
		resourceIds.put(3, R.drawable.tournament_announced);
		resourceIds.put(4, R.drawable.tournament_cancelled);
		resourceIds.put(5, R.drawable.tournament_completed);
		resourceIds.put(6, R.drawable.tournament_registration_open);
		resourceIds.put(7, R.drawable.tournament_registration_closed);
		resourceIds.put(8, R.drawable.tournament_seating);
		resourceIds.put(9, R.drawable.tournament_running_open);
		resourceIds.put(10, R.drawable.tournament_running_closed);

		// minitable resources
		resourceIds.put(11, R.drawable.minitable_table);
		resourceIds.put(12, R.drawable.minitable_twoholder);
		resourceIds.put(13, R.drawable.minitable_fourholder);
		// Keys are not in numeric order here: 34, 49 and 35 hold the fiveholder, sixholder and
		// sevenholder drawables next to the other minitable images.
		resourceIds.put(34, R.drawable.minitable_fiveholder);
		resourceIds.put(49, R.drawable.minitable_sixholder);
		resourceIds.put(35, R.drawable.minitable_sevenholder);
		resourceIds.put(14, R.drawable.minitable_sitout);
		resourceIds.put(15, R.drawable.minitable_rank);
		resourceIds.put(16, R.drawable.minitable_suit);

		// lobby table row meters and images
		resourceIds.put(20, R.drawable.lobbyicon_happy_hour);
		resourceIds.put(21, R.drawable.lobbyicon_gold_sng);
		resourceIds.put(22, R.drawable.lobbyicon_fixed_bounty);
		resourceIds.put(23, R.drawable.lobbyicon_knockout);
		resourceIds.put(24, R.drawable.lobbyicon_team_pro);
		resourceIds.put(25, R.drawable.lobbyicon_escalating_knockout);
		resourceIds.put(26, R.drawable.lobbyicon_team_pro_bounty);
        resourceIds.put(27, R.drawable.lobbyicon_clock);
        resourceIds.put(28, R.drawable.lobbyicon_zoom);
        resourceIds.put(29, R.drawable.lobbyicon_restricted);
        resourceIds.put(31, R.drawable.lobbyicon_gold_sng_elg);
		resourceIds.put(32, R.drawable.lobbyicon_private);
		resourceIds.put(33, R.drawable.lobbyicon_btc);
		resourceIds.put(36, R.drawable.lobbyicon_win_the_button);
		resourceIds.put(37, R.drawable.lobbyicon_table2);
		resourceIds.put(38, R.drawable.lobbyicon_table3);
		resourceIds.put(39, R.drawable.lobbyicon_table4);
		resourceIds.put(40, R.drawable.lobbyicon_table5);
		resourceIds.put(41, R.drawable.lobbyicon_table6);
		resourceIds.put(42, R.drawable.lobbyicon_table7);
		resourceIds.put(43, R.drawable.lobbyicon_table8);
		resourceIds.put(44, R.drawable.lobbyicon_table9);
		resourceIds.put(45, R.drawable.lobbyicon_table10);
		resourceIds.put(46, R.drawable.lobbyicon_password);
		resourceIds.put(47, R.drawable.lobbyicon_stealth);
		resourceIds.put(48, R.drawable.lobbyicon_earlybird);

		// high roller stars icon
		resourceIds.put(50, R.drawable.highroller_star);

		// sounds
		soundIds.put(0, R.raw.snd0);
		soundIds.put(1, R.raw.snd1);
		soundIds.put(2, R.raw.snd2);
		soundIds.put(3, R.raw.snd3);
		soundIds.put(4, R.raw.snd4);
		soundIds.put(5, R.raw.snd5);
		soundIds.put(6, R.raw.snd6);
		soundIds.put(7, R.raw.snd7);
		soundIds.put(8, R.raw.snd8);
		soundIds.put(9, R.raw.snd9);
		soundIds.put(10, R.raw.snd10);
		soundIds.put(11, R.raw.snd11);
		soundIds.put(12, R.raw.snd12);
		soundIds.put(13, R.raw.snd13);
		soundIds.put(14, R.raw.snd14);
		soundIds.put(15, R.raw.snd15);
		soundIds.put(16, R.raw.snd16);
		// Id 17 is the one sound whose resource name breaks the sndN pattern.
		soundIds.put(17, R.raw.snd_click);
		soundIds.put(18, R.raw.snd18);
		soundIds.put(19, R.raw.snd19);
		soundIds.put(20, R.raw.snd20);
		soundIds.put(21, R.raw.snd21);
		soundIds.put(22, R.raw.snd22);
		soundIds.put(23, R.raw.snd23);
		soundIds.put(24, R.raw.snd24);
		soundIds.put(25, R.raw.snd25);
		soundIds.put(26, R.raw.snd26);
		soundIds.put(27, R.raw.snd27);
		soundIds.put(28, R.raw.snd28);
		soundIds.put(29, R.raw.snd29);
		soundIds.put(30, R.raw.snd30);
		soundIds.put(31, R.raw.snd31);
		soundIds.put(32, R.raw.snd32);
		soundIds.put(33, R.raw.snd33);
		soundIds.put(34, R.raw.snd34);
		soundIds.put(35, R.raw.snd35);
		soundIds.put(36, R.raw.snd36);
		soundIds.put(37, R.raw.snd37);
		soundIds.put(38, R.raw.snd38);
		soundIds.put(39, R.raw.snd39);
		soundIds.put(40, R.raw.snd40);
		soundIds.put(41, R.raw.snd41);
		soundIds.put(42, R.raw.snd42);
		soundIds.put(43, R.raw.snd43);
		soundIds.put(44, R.raw.snd44);
		soundIds.put(45, R.raw.snd45);
		soundIds.put(46, R.raw.snd46);
		soundIds.put(47, R.raw.snd47);
		soundIds.put(48, R.raw.snd48);
		soundIds.put(49, R.raw.snd49);
		soundIds.put(50, R.raw.snd50);
		soundIds.put(51, R.raw.snd51);
		soundIds.put(52, R.raw.snd52);
		soundIds.put(53, R.raw.snd53);
		soundIds.put(54, R.raw.snd54);
		soundIds.put(55, R.raw.snd55);
		soundIds.put(56, R.raw.snd56);
		soundIds.put(57, R.raw.snd57);
		soundIds.put(58, R.raw.snd58);
		soundIds.put(59, R.raw.snd59);
		soundIds.put(60, R.raw.snd60);
		soundIds.put(61, R.raw.snd61);
		soundIds.put(62, R.raw.snd62);
		soundIds.put(63, R.raw.snd63);
		soundIds.put(64, R.raw.snd64);
		soundIds.put(65, R.raw.snd65);
		soundIds.put(66, R.raw.snd66);
		soundIds.put(67, R.raw.snd67);
		soundIds.put(68, R.raw.snd68);
		soundIds.put(69, R.raw.snd69);
		soundIds.put(70, R.raw.snd70);
		soundIds.put(71, R.raw.snd71);
		soundIds.put(72, R.raw.snd72);
		soundIds.put(73, R.raw.snd73);
		soundIds.put(74, R.raw.snd74);
		soundIds.put(75, R.raw.snd75);
		soundIds.put(76, R.raw.snd76);
		soundIds.put(77, R.raw.snd77);
		soundIds.put(78, R.raw.snd78);
		soundIds.put(79, R.raw.snd79);
		soundIds.put(80, R.raw.snd80);

		// ids flagged as special
		specialIds.add(15);
		specialIds.add(18);
		specialIds.add(19);
		specialIds.add(31);
		specialIds.add(36);
		specialIds.add(38);
		specialIds.add(64);
		specialIds.add(71);
		specialIds.add(75);
	}

	public ResourceCache() {
		// Each construction replaces the shared instance, and getInstance returns null until the
		// first one.
		ResourceCache.instance = this;
	}

	/**
	 * A slot is decoded again when it was never filled or its soft reference was cleared; offset
	 * is the bitmap id and type is the drawable resource. If decoding yields null, the slot holds
	 * an empty reference and the next call tries again.
	 */
	private Bitmap decodeBitmap(int offset, int type) {
		if (bitmapCache[offset] == null || bitmapCache[offset].get() == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			bitmapCache[offset] = new SoftReference<Bitmap>(BitmapFactory.decodeResource(ElmeDorApp.getInstance().getResources(), type, options));
		}

		return bitmapCache[offset].get();
	}

	public static ResourceCache getInstance() {
		return instance;
	}

	/**
	 * Unknown ids return null without touching the cache. A known id such as 34 decodes its
	 * drawable once into slot 34 and reuses it while the reference lives.
	 */
	public Bitmap getBitmap(int bitmapId) {
		Bitmap result = null;
		Integer intId = resourceIds.get(bitmapId);
		if (intId != null) {
			result = decodeBitmap(bitmapId, intId.intValue());
		}
		return result;
	}

	public Paint getPaint(int paintId) {
		Paint result = null;
		// Ids 0 to 2 each get their own lazily built white fill paint with anti-aliasing, bitmap
		// filtering and dithering; any other id returns null.
		switch (paintId) {
		case 0:
			if (paintCache[0] == null || paintCache[0].get() == null) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				paintCache[0] = new SoftReference<Paint>(paint);
			}
			result = paintCache[0].get();
			break;
		case 1:
			if (paintCache[1] == null || paintCache[1].get() == null) {
			Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				// Paint 1 differs from paint 0 only by setting the default typeface.
				paint.setTypeface(Typeface.DEFAULT);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				paintCache[1] = new SoftReference<Paint>(paint);
			}
			result = paintCache[1].get();
			break;
		case 2:
			if (paintCache[2] == null || paintCache[2].get() == null) {
			Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setStyle(Paint.Style.FILL);
				// 0x80 is alpha 128 of 255, so paint 2 draws at about half opacity.
				paint.setAlpha(0x80);
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				paintCache[2] = new SoftReference<Paint>(paint);
			}
			result = paintCache[2].get();
			break;
		}
		return result;

	}

	/**
	 * Returns the boxed resource id, or null for an unmapped sound id, so callers must check
	 * before unboxing.
	 */
	public Integer getSoundResource(int soundID) {
		return soundIds.get(soundID);
	}

	public boolean isSpecial(int bitmapId) {
		return specialIds.contains(bitmapId);
	}
}
