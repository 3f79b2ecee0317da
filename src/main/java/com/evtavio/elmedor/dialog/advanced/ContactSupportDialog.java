package com.evtavio.elmedor.dialog.advanced;

/**
 * Web-view dialog whose only change is the title key.
 */
public class ContactSupportDialog extends BasePyrWebViewDialog {
    public ContactSupportDialog() {
        this.title = "TXTCLI_Contact_Support";
    }
}
