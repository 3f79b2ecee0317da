/*
 * Shows a table of recent logins read from the native dialog. onInitView fills it once, and
 * _refreshData rebuilds every row from scratch, each row with three text columns and alternating
 * grey and white backgrounds. When the dialog is shown, its window is resized to a fraction of the
 * display, with a tablet getting a smaller share than a phone.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.LinearListView;

/**
 * Dialog box showing a list of recent logins.
 */

public class LoginHistoryDialog extends AdvancedDialog {
   @Override
   protected void onInitView(View view) {
      super.onInitView(view);
      // Fills the list right after the superclass initialisation.
      _refreshData();
   }

   /**
    * Fills in the list with data from the native side.
    */

   @Override
   public void _refreshData() {
      LinearListView loginHistory = (LinearListView)
         contentView.findViewWithTag("login-history-list");
      // Existing rows are removed first, so a repeated refresh replaces the rows instead of
      // appending; a row count of zero leaves the list empty.
      loginHistory.removeAllViews();

      int numRows = getListRowCount(nativeHandle, "login-history-list");

      for (int i = 0; i < numRows; ++i) {
         // Inflated without a parent; the layout params come from the addView call below.
         View row = inflater.inflate(R.layout.dialog_loginhistory_row, null);

         TextView textCol0 = (TextView)row.findViewById(R.id.text0);
         textCol0.setText(getListText(nativeHandle, "login-history-list", i, 0));

         TextView textCol1 = (TextView)row.findViewById(R.id.text1);
         textCol1.setText(getListText(nativeHandle, "login-history-list", i, 1));

         TextView textCol2 = (TextView)row.findViewById(R.id.text2);
         textCol2.setText(getListText(nativeHandle, "login-history-list", i, 2));

         int color;

         // Even rows (0, 2, ...) are grey and odd rows white, so the first row is always grey.
         if ((i % 2) == 0) {
            color = ContextCompat.getColor(getContext(), R.color.Grey);
         }
         else {
            color = ContextCompat.getColor(getContext(), R.color.White);
         }

         row.setBackgroundColor(color);

         loginHistory.addView(row,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
   }

   /**
    * Sizes the dialog to a fraction of the screen, a smaller one on a tablet
    * than on a phone.
    */

   @Override
   protected void onShowDialog(DialogInterface dialog) {
      Point dialogSize = new Point();
      Window window = ((Dialog)dialog).getWindow();
      Display display = window.getWindowManager().getDefaultDisplay();

      display.getSize(dialogSize);

      // Dividing an int field by a double narrows the result back to int: a 1080×1920 phone
      // display gives 1028×1371 (1080/1.05 = 1028.57, 1920/1.4 = 1371.43), while a tablet gets two
      // thirds of each side.
      if (DeviceInfoAndroid.getInstance()._isTablet()) {
         dialogSize.x /= 1.5;
         dialogSize.y /= 1.5;
      }
      else {
         dialogSize.x /= 1.05;
         dialogSize.y /= 1.4;
      }

      window.setLayout(dialogSize.x, dialogSize.y);

      // The window size is set before the superclass handling runs.
      super.onShowDialog(dialog);
   }
}
