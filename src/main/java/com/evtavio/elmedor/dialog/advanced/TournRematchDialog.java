/*
 * Rematch dialog that builds its list rows from native list data, with two HTML-formatted text
 * cells per row.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class TournRematchDialog extends AdvancedDialog
{
  @Override
  protected void onInitView(final View v)
  {
    // The list is built before the base initialisation, so contentView and inflater must already
    // be usable at this point.
    _refreshData();
    super.onInitView(v);
  }

  // Rebuilds the rematch list, putting a divider between rows
  @Override
  public void _refreshData() {
    LinearLayout tournrematchList = (LinearLayout)contentView.findViewWithTag("list");
    // The list is cleared first, so a refresh replaces the rows instead of appending to them.
    tournrematchList.removeAllViews();

    int l = getListRowCount(nativeHandle, "list");
    for (int a = 0; a < l; a++) {
      // Each row after the first is preceded by a 1-pixel, full-width divider, so 3 rows add 5
      // children.
      if (a > 0)
      {
        View v = new View(getActivity());
        v.setBackgroundResource(R.color.DividerColor);
        tournrematchList.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, 1);
      }
      View v = inflater.inflate(R.layout.dialog_tournrematch_row, null);
      TextView tv = (TextView)v.findViewById(R.id.text0);
      tv.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", a, 0)));
      tv = (TextView)v.findViewById(R.id.text1);
      tv.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, "list", a, 1)));
      tournrematchList.addView(v);
    }
  }
  
}
