/*
 * Gives every dialog that extends it a frameless window in the shared dialog theme.
 */
package com.evtavio.elmedor.dialog.fragment;

import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.net.R;

public class BaseDialog extends GenericDialog {

    public BaseDialog() {
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

}
