/*
 * PIN dialog that, after the base class sets "pinmessage", passes that text to linkifyMatching
 * with a handler that opens the "recover" link through the native handle.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.TextView;

/**
 * The class representing
 * PIN dialog screen
 */
public class PinDialog extends AdvancedDialog
{
  @Override
  public void _setTargetContent(String id, String text)
  {
    super._setTargetContent(id, text);
    if (id.equals("pinmessage"))
    {
      // This runs after the base class call, so the linkify pass sees the newly set message.
      TextView tv = (TextView)contentView.findViewWithTag("pinmessage");
      linkifyMatching(tv.getText(), "recover", new View.OnClickListener() {
        @Override
        public void onClick(View v) { openLink(nativeHandle, "recover"); }
      });
    }
  }
}
