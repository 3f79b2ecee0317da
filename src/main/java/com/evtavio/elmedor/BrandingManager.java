/*
 * Resolves which operator the app is branded for and serves operator-specific assets, text keys, a
 * logo and a pinned launcher shortcut. init settles the operator id from its argument, the "opid"
 * asset or stored preferences, then builds the single instance; getInstance calls init(null) on
 * first use. The operator name, base64 coding and account actions are native. The Java side reads
 * assets and, through PrefManager, records which ids already had a shortcut requested, so a later
 * init does not mark the same id pending again.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.evtavio.elmedor.net.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BrandingManager {
	/**
	 * Replaced on every init call; getInstance only creates it when it is still null.
	 */
	private static BrandingManager instance;
	
	private String operatorId;
	/**
	 * True only when init took the id from the asset and that id was not yet in the
	 * created-shortcut list.
	 */
	private boolean shortcutPending;
	
	public static native byte[] base64decode(String cipher);
	
	private static native String base64encode(byte[] buf);
	
	/**
	 * Sizes the buffer by available() and reads once. Returns null when the asset can't be opened.
	 */
	private static byte[] readAssetBytes(String assetPath) {
		InputStream is = null;
		byte[] buffer = null;
		try {
			is = ElmeDorApp.getInstance().getAssets().open(assetPath);
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {}			
		}		
		return buffer;
	}
	
	private static String readOperatorIdAsset() {
		String operatorId = readAssetText("opid");		
		// Empty text counts as a missing asset.
		if(operatorId == null || operatorId.length() <= 0) {
			operatorId = null;
		}
		
		return operatorId;
	}
	
	private native boolean isB2BMoneyTransfer();

	public static String getRegionConfigBase64() {
		String regionConfigBase64 = null;
		// Encodes the raw bytes of operators/region.ini. If the asset can't be opened, null is
		// handed to the native encoder.
		regionConfigBase64 = base64encode(readAssetBytes("operators" + "/" + "region" + ".ini"));
		
		return regionConfigBase64;
	}

	/**
	 * The region this build ships with: the trimmed text of the "region" asset, read like the
	 * "opid" asset; null when the asset is missing or empty.
	 */
	public static String getDefaultRegion() {
		String region = readAssetText("region");
		return (region == null || region.length() == 0) ? null : region;
	}

	private static String readAssetText(String assetPath) {
		InputStream is = null;
		String ret = null;
		try {
			is = ElmeDorApp.getInstance().getAssets().open(assetPath);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// Decodes with the platform default charset and trims, so a trailing newline in the
			// asset is dropped.
			ret = new String(buffer).trim();
		} catch (Exception e) {
			ret = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {}			
		}		
		return ret;
	}

	public static void init(String operatorId) {		
		PrefManager prefManager = PrefManager.getInstance();
		boolean shortcutPending = false;
		// A non-empty argument is used as is and never marks a shortcut as pending.
		if(operatorId == null || operatorId.length() == 0) {
			operatorId = readOperatorIdAsset();
			
			List<String> sentOperatorIds = prefManager.getOperatorIdsCreated();
			// If the asset's id already had a shortcut requested, the id stored as last used is
			// restored instead.
			if(sentOperatorIds.contains(operatorId)) {
				operatorId = prefManager.getLastOperatorId();
			} else if(null != operatorId) {
				shortcutPending = true;
			}
		}
		// Stored even when null, so a missing id also overwrites the earlier value.
		PrefManager.getInstance().setLastOperatorId(operatorId);
		instance = new BrandingManager(operatorId, shortcutPending);
	}
	
	public static BrandingManager getInstance() {
		if (instance == null) {
			init(null);
		}
		return instance;
	}
	
	private native void setOperatorId(String operatorId);
	
	private BrandingManager(String operatorId, boolean shortcutPending) {
		this.operatorId = operatorId;
		this.shortcutPending = shortcutPending;
	}	
	
	/**
	 * Runs only while a shortcut is pending and ShortcutManagerCompat.isRequestPinShortcutSupported allows it. The pending flag is cleared
	 * before the request, and the id is recorded so init won't queue it again.
	 */
	public void createShortcut() {
		final Context context = ElmeDorApp.getInstance();
		if (shortcutPending && ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
			PrefManager prefManager = PrefManager.getInstance();
			String packageName = context.getPackageName();
			
			Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// The launch intent carries the operator id as an extra, and the same id is the
			// shortcut id.
			startIntent.putExtra("OPERATOR_ID", operatorId);
			IconCompat icon = IconCompat.createWithResource(context,R.drawable.application_icon);
			final String operatorName = getOperatorName();
			ShortcutInfoCompat.Builder pinShortcutBuilder = new ShortcutInfoCompat.Builder(context,operatorId);
			pinShortcutBuilder.setShortLabel(operatorName).setLongLabel(operatorName).setIcon(icon);
			pinShortcutBuilder.setIntent(startIntent);
			final ShortcutInfoCompat pinShortcutInfo = pinShortcutBuilder.build();
			
			shortcutPending = false;
			ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, null);
			List<String> sentOperatorIds = prefManager.getOperatorIdsCreated();
			sentOperatorIds.add(operatorId);
			prefManager.setOperatorIdsCreated(sentOperatorIds);
		}
	}
	
	public native String getOperatorName();
	
	public String getLocalizedString(String key) {
		String res = null;
		String operatorName = getOperatorName();
		// Returns null unless both an operator id and a native operator name exist. Otherwise the
		// key and operator name go to translateTag1.
		if(operatorId != null && operatorName != null) {
			res = ElmeDorApp.getInstance().translateTag1(key, operatorName);
		}
		return res;
	}
	
	public byte[] decodeBase64(String cipher) {
		return base64decode(cipher);
	}
	
	public native void operatorCreateAccount();
	
	public native void operatorResetPassword();
	
	public native void operatorSupport();
	
	public String getDepositTitleKey() {
		// Both deposit keys depend on the native B2B flag, and in that mode the title and label
		// share one key.
		return isB2BMoneyTransfer() ? "TXTCLI_Cashier" : "TXTCLI_Make_a_Deposit";
	}

	public String getDepositKey() {
		return isB2BMoneyTransfer() ? "TXTCLI_Cashier" : "TXTCLI_Deposit";
	}

	
	public Bitmap getLogoBitmap() {
		Bitmap ret = null;
		
		if (hasOperatorId()) {
			InputStream is = null;
			
			try {
				is = ElmeDorApp.getInstance().getAssets().open("operators" + File.separator + getOperatorId() + File.separator + "logo.png");
				ret = BitmapFactory.decodeStream(is);
			} catch(Exception e) {
				ret = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
					}
				}
			}
		}
		
		return ret;
	}
	
	public String getOperatorId() {
		return operatorId;
	}
	
	/**
	 * Passes the id chosen by init to the native setter, which init itself does not call.
	 */
	public void applyOperatorId() {
		setOperatorId(getOperatorId());
	}

	public boolean hasOperatorId() {
		return getOperatorId() != null;
	}
}
