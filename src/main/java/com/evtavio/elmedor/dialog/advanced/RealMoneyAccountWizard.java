/*
 * Maps each page id of a paged real-money account dialog to the layout resource that page
 * inflates, and also fills the view tagged "legal-age-text" when that target's text is set.
 * Unknown page ids resolve to 0.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Map;

public class RealMoneyAccountWizard extends PagedDialog {

	/**
	 * Shared by all instances and filled once when the class loads. Regional variants are separate
	 * keys with no fallback, so an unlisted id such as "REALMONEYACC-PAGE2-XX" yields 0, not the
	 * layout of "REALMONEYACC-PAGE2".
	 */
	static Map<String, Integer> pageLayouts = new HashMap<String, Integer>();
	static {
		pageLayouts.put("REALMONEYACC-PAGE1",                R.layout.page_realmoneyaccpage1);
		pageLayouts.put("REALMONEYACC-PAGE1-ES",             R.layout.page_realmoneyaccpage1es);
		pageLayouts.put("REALMONEYACC-PAGE1-BE",             R.layout.page_realmoneyaccpage1be);
		pageLayouts.put("REALMONEYACC-PAGE1-NJ",             R.layout.page_realmoneyaccpage1nj);
		pageLayouts.put("REALMONEYACC-PAGE2",                R.layout.page_realmoneyaccpage2);
		pageLayouts.put("REALMONEYACC-PAGE2-FR",             R.layout.page_realmoneyaccpage2fr);
		pageLayouts.put("REALMONEYACC-TERM-OF-SERVICE-PAGE", R.layout.page_realmoneyacctermsofservice);
		pageLayouts.put("REALMONEYACC-TERM-OF-SERVICE-PAGE-FR", R.layout.page_realmoneyacctermsofservicefr);
		pageLayouts.put("REALMONEYACC-DEPOSITLIMIT-PAGE",    R.layout.page_realmoneyaccdepositlimit);
		pageLayouts.put("REALMONEYACC-CONFIRM-PAGE",         R.layout.page_realmoneyaccconfirm);
		pageLayouts.put("REALMONEYACC-WELCOME-PAGE",         R.layout.page_realmoneyaccwelcome);
		pageLayouts.put("REALMONEYACC-CHELLENGE-QUESTIONS-PAGE",R.layout.page_realmoneyaccchalengequestions);
		pageLayouts.put("REALMONEYACC-PROGRESS-PAGE",        R.layout.page_wizardprogress);
		pageLayouts.put("REALMONEYACC-NOTIFICATION-PAGE",    R.layout.page_realmoneyaccnotificationpage);
		pageLayouts.put("REALMONEYACC-LIMITS-PAGE",          R.layout.page_realmoneyacclimits);

		pageLayouts.put("REALMONEYACC-INTENT-TO-PLAY-PAGE",  R.layout.page_realmoneyaccintenttoplay);

		pageLayouts.put("REALMONEYACC-EE-NOCARD-PAGE",       R.layout.page_realmoneyaccnocardee);
		pageLayouts.put("REALMONEYACC-EE-REEL-LICENCE-PAGE", R.layout.page_realmoneyaccreellicenseee);
		pageLayouts.put("REALMONEYACC-EE-LICENCE-PAGE",      R.layout.page_realmoneyacclicenseee);
		pageLayouts.put("REALMONEYACC-EE-EULA-PAGE",         R.layout.page_realmoneyacceulaee);
	}

	@Override
	public void _setTargetText(String target, String text) {
		super._setTargetText(target, text);

		// The base handling has already run by this point. A null target throws
		// NullPointerException here.
		if (target.equals("legal-age-text")) {
			// The view is found by tag within contentView, so the page layout must carry that tag
			// for the text to land.
			TextView textView = (TextView)contentView.findViewWithTag("legal-age-text");
			ElmeDorApp.getInstance().setTextWithDefaults(textView, text);
		}
	}

	@Override
	protected int getPageLayoutId(String pageId) {
		// A missing key returns null, and unboxing null would throw, so null maps to 0. For
		// example, "REALMONEYACC-PAGE3" gives null and then 0.
		Integer j=pageLayouts.get(pageId); return(j==null)?0:j;
	}
}
