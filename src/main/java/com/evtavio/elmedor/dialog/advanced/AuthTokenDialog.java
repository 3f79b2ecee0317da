/*
 * Maps the four page names of the token-activation wizard to their layouts, with one layout for
 * each page in order.
 */
package com.evtavio.elmedor.dialog.advanced;

import com.evtavio.elmedor.net.R;

public class AuthTokenDialog extends PagedDialog {

	@Override
	protected int getPageLayoutId(String pageName) {
		if (pageName.equals("AUTH-ACTIVATE-TOKEN-PAGE-1")) {
			return R.layout.page_activatetokenwizard1;
		} else if (pageName.equals("AUTH-ACTIVATE-TOKEN-PAGE-2")) {
			return R.layout.page_activatetokenwizard2;
		} else if (pageName.equals("AUTH-ACTIVATE-TOKEN-PAGE-3")) {
			return R.layout.page_activatetokenwizard3;
		} else if (pageName.equals("AUTH-ACTIVATE-TOKEN-PAGE-4")) {
			return R.layout.page_activatetokenwizard4;
		}
		// Unknown page names return 0, meaning no layout.
		return 0;
	}

}
