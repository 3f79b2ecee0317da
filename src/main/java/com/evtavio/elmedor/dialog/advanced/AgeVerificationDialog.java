/*
 * Maps each page name of the paged age-verification flow to its layout resource, and the progress
 * page reuses the shared wizard progress layout.
 */
package com.evtavio.elmedor.dialog.advanced;

import com.evtavio.elmedor.net.R;

public class AgeVerificationDialog extends PagedDialog {

	@Override
	protected int getPageLayoutId(String currentPage) {
		if (currentPage.equals("AGEVERIFICATION_ID_PAGE")) {
			return R.layout.page_ageverificationid;
		} else if (currentPage.equals("AGEVERIFICATION_CONFIRM_PAGE")) {
			return R.layout.page_ageverificationconfirm;
		} else if (currentPage.equals("AGEVERIFICATION_WELCOME_PAGE")) {
			return R.layout.page_ageverificationwelcome;
		} else if (currentPage.equals("AGEVERIFICATION_ERROR")) {
			return R.layout.page_ageverificationerror;
		} else if (currentPage.equals("AGEVERIFICATION_PROGRESS_PAGE")) {
			return R.layout.page_wizardprogress;
		}

		// Any other page name returns 0, meaning no layout; the name must be non-null because
		// equals is called on it.
		return 0;
	}

}
