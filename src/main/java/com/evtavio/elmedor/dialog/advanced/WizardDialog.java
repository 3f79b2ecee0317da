/*
 * A backend dialog that also switches its shown page by page name.
 */
package com.evtavio.elmedor.dialog.advanced;

public interface WizardDialog extends BackendDialog {
    
    /**
     * Set current page.
     */
	public void _setCurrentPage(String pageName);
	
}
