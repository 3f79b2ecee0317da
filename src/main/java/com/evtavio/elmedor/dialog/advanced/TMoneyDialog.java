/*
 * Dialog that colours its footer on tablets and reveals the tournament balance title once the
 * "tbalances" list has any icons. It also sizes its window from the display when shown.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

public class TMoneyDialog extends AdvancedDialog {
  @Override
  protected void onInitView(final View v) {
    super.onInitView(v);
    if (DeviceInfoAndroid.getInstance()._isTablet()) {
      final View fv = v.findViewById(R.id.footerbg);
      final ViewGroup footer = (ViewGroup)fv;
      footer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.TMoneyDialogFooterBg));
    }
  }

  @Override
  public void _setTargetItems(String id, String[] icons, String[] items, String[] storeTitle)
  {
    super._setTargetItems(id, icons, items, storeTitle);
    if ("tbalances".equals(id))
    {
      // This only ever shows the title. An empty icon array leaves its visibility as it was.
      if (icons.length > 0)
      {
        TextView balanceTitle = (TextView)contentView.findViewById(R.id.tournamentbalance);
        balanceTitle.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onShowDialog(DialogInterface dialog)
  {
    Point displaySize = new Point();
    Dialog c = (Dialog)dialog;
    c.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
    boolean landscape = (displaySize.x > displaySize.y);

	  // Tablet example, 2560x1600: width 2560 / 2.5 = 1024 and height 1600 / 1.55 = 1032 after
	  // truncation. Phones keep full width (division by 1.0) and get height / 1.04, so 1920
	  // becomes 1846.
	  if (DeviceInfoAndroid.getInstance()._isTablet())
    {
      displaySize.x /= 2.5;
      displaySize.y /= 1.55;
    }
    else
    {
      displaySize.x /= 1.0;
      displaySize.y /= 1.04;
    }


    c.getWindow().setLayout(displaySize.x, displaySize.y);

    super.onShowDialog(dialog);
  }
}
