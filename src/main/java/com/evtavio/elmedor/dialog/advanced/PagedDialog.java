/*
 * Multi-page dialog that swaps one inflated page layout at a time into a container tagged
 * "__page__". It remembers the current page name across save and restore, and sizes its window
 * from the display.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.DialogData;

/**
 * The class representing
 * multi page version dialog screen
 */
public abstract class PagedDialog extends AdvancedDialog implements WizardDialog
{
  private String currentPage;

  @Override
  public void restoreState(DialogData data)
  {
    // The page is inflated before the base class restores its state, so the page's views exist
    // while the restore runs.
    _setCurrentPage(data.name);
    super.restoreState(data);
  }

  @Override
  public void saveState(DialogData data)
  {
    data.name = currentPage;
    super.saveState(data);
  }

  protected abstract int getPageLayoutId(String name);

  @Override
  public void _setCurrentPage(String name)
  {
    currentPage = name;
    ViewGroup group = (ViewGroup)contentView.findViewWithTag("__page__");
    group.removeAllViews();
    int res = getPageLayoutId(name);
    // A layout id of 0 means there is no page for that name. The container stays empty, but the
    // name is still recorded and saved.
    if (res != 0)
    {
      View v = inflater.inflate(res, null);
      if (v != null)
      {
        ElmeDorApp.getInstance().translateView(v);
        // onInitView runs once for each page inflated, not only for the dialog root.
        onInitView(v);
        group.addView(v);
      }
    }
  }

  @Override
  protected void onShowDialog(DialogInterface dialog)
  {
    Point displaySize = new Point();
    Dialog c = (Dialog) dialog;
    c.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
    boolean landscape = (displaySize.x > displaySize.y);
    // Tablets get half the display width and the height divided by 1.1.
    if (DeviceInfoAndroid.getInstance()._isTablet())
    {
      displaySize.x /= 2;
      displaySize.y /= 1.1;
    }
    else
    {
      if (landscape)
        displaySize.x /= 1.5;
      else
        displaySize.x /= 1.05;
      // Phone example, portrait 1080x1920: width 1080 / 1.05 = 1028 and height 1920 / 1.05 = 1828,
      // with fractions truncated by the compound division.
      displaySize.y /= 1.05;
    }
    c.getWindow().setLayout(displaySize.x, displaySize.y);
    super.onShowDialog(dialog);
  }
}
