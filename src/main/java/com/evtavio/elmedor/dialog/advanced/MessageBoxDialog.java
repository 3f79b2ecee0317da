/*
 * Shows a native message box. onInitView sets the title, two optional check boxes and up to five
 * numbered buttons from the native dialog, and onSetup then puts the message either into an
 * HtmlNewsView or into a plain text view with clickable links. Buttons are tagged "1" to "5", and
 * onClick maps a tag back to the zero-based native button index, while the two check boxes go
 * through clickSourceAndRefresh. Back does not cancel the dialog, and onDestroyView tears down the
 * web view if one was created.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.ContextWrapper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SafeLinkMovementMethod;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.HtmlNewsView;

import java.util.regex.Pattern;

/**
 * Advanced dialog displaying a short text message, which might also contain
 * HTML content, and a list of buttons.
 */

public class MessageBoxDialog extends AdvancedDialog {
  static {
    Pattern.compile("<[^>]+>");
  }

  /**
   * Created only when the message holds HTML markup; otherwise both stay null, which onDestroyView
   * checks.
   */
  HtmlNewsView htmlWebView;
  FrameLayout htmlContainer;

  private native boolean isMsgBoxButtonGreen(long dialog, int buttonIdx);
  private native int getMsgBoxButtonsCount(long dialog);
  private native void clickMsgBoxButton(long dialog, int buttonIdx);
  private native String getMsgBoxDontShowPrompt(long dialog);
  private native String getMsgBoxConfirmPrompt(long dialog);

  /**
   * Sets up the title, the check boxes and the buttons.
   */

  @Override
  protected void onInitView(View view) {
    super.onInitView(view);
    TextView titleView = (TextView)contentView.findViewWithTag("title");
    String titleString = titleView.getText().toString().trim();

    // A title that is blank after trimming hides the title view; otherwise the untrimmed text is
    // unescaped.
    if (titleString.length() == 0) {
      titleView.setVisibility(View.GONE);
    }
    else {
      titleView.setText(
           unescapeHtml(titleView.getText().toString()));
    }

    // An empty prompt from native code hides the matching check box; the confirm prompt below
    // follows the same rule.
    String dontShowString = getMsgBoxDontShowPrompt(nativeHandle);
    if (dontShowString.length() > 0) {
      View checkBox = contentView.findViewById(R.id.donotshow);
      checkBox.setVisibility(View.VISIBLE);

      TextView dontShowText = (TextView)contentView.findViewWithTag("dont-show-prompt");
      dontShowText.setText(dontShowString);
    }
    else {
      View checkBox = contentView.findViewById(R.id.donotshow);
      checkBox.setVisibility(View.GONE);
    }

    String confirmString = getMsgBoxConfirmPrompt(nativeHandle);
    if (confirmString.length() > 0) {
      View checkBox = contentView.findViewById(R.id.confirm);
      checkBox.setVisibility(View.VISIBLE);

      TextView confirmText = (TextView)contentView.findViewWithTag("confirm-prompt");
      confirmText.setText(confirmString);
    }
    else {
      View checkBox = contentView.findViewById(R.id.confirm);
      checkBox.setVisibility(View.GONE);
    }

    int count = getMsgBoxButtonsCount(nativeHandle);

    TableLayout buttonTable = (TableLayout)
            contentView.findViewById(R.id.horizontal_buttons);

    LinearLayout verticalButtons = (LinearLayout)contentView.findViewById(
            R.id.vertical_buttons
    );

    // Buttons past the fifth are never shown, since only the tags "1" to "5" are looked up; the
    // native button index is one less than the tag.
    for (Integer i = 1; i <= count && i <= 5; i++) {
      Button button = (Button)contentView.findViewWithTag(i.toString());

      if (isMsgBoxButtonGreen(nativeHandle, i - 1)) {
        button.setBackgroundResource(R.drawable.green_button);
      }

      button.setVisibility(View.VISIBLE);

      button.setText(unescapeHtml(button.getText().toString()));

      // More buttons than fit in a row (three on a tablet, two on a phone) moves every button from
      // the first table row into the vertical container at full width; for example, three buttons
      // stack on a phone but stay in one row on a tablet.
      int maxButtonsInARow = DeviceInfoAndroid.getInstance()._isTablet() ? 3 : 2;
      if (count > maxButtonsInARow) {
        ViewGroup row = (ViewGroup) buttonTable.getChildAt(0);
        row.removeView(button);
        verticalButtons.addView(button);
        button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        button.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if (button.getText().toString().indexOf(' ') >= 0) {
        buttonTable.setColumnShrinkable(i - 1, true);
      }
    }
  }

  /**
   * Handles clicks on the check boxes and on the numbered buttons.
   */

   @Override
   public void onClick(final View view) {
     // Only the two check box tags take the generic click path; every other clicked view must
     // carry a numeric tag, or parseInt throws.
     if ("dont-show".equals(view.getTag())
         || "confirm".equals(view.getTag())) {
       clickSourceAndRefresh(nativeHandle, view.getTag().toString());
     } else {
       clickMsgBoxButton(nativeHandle, Integer.parseInt(view.getTag().toString()) - 1);
     }
   }

  @Override
  public void onDestroyView() {
    // The web view is detached before it is stopped and destroyed, and only when onSetup created
    // it.
    if (htmlContainer != null && htmlWebView != null) {
      htmlContainer.removeAllViews();
      htmlWebView.stopLoading();
      htmlWebView.destroy();
    }

    super.onDestroyView();

  }

  @Override
  protected boolean isCancelableOnBack() {
    // Pressing back does not cancel this message box.
    return false;
  }


  @Override
  protected void onSetup() {
    super.onSetup();
    String messageWithTemlates = inflateDialogTag(
            nativeHandle,
            "message"
    );

    // A web view is used only when both checks agree that the text has markup; everything else
    // goes to the plain text view.
    if (ElmeDorApp.containsHtmlMarkup(messageWithTemlates)
            && !ElmeDorApp.hasNoHtmlMarkup(messageWithTemlates)) {
      htmlContainer = (FrameLayout) contentView.findViewById(
              R.id.message_html
      );
      htmlWebView = new HtmlNewsView(
              new ContextWrapper(getActivity())
      );

      htmlContainer.addView(
              htmlWebView,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
      );
      htmlContainer.setVisibility(View.VISIBLE);
      htmlWebView.setContent(messageWithTemlates);
    } else {
      // NO HTML
      TextView textView = (TextView) contentView.findViewById(
              R.id.message_text
      );
      textView.setVisibility(View.VISIBLE);
      CharSequence message;
      // The first keyword found picks the link handling, checked in this order: "vip_store",
      // "://support", "contact-support"; the formatted text and that keyword are passed to
      // linkifyMatching with a click handler.
      if (messageWithTemlates.contains("vip_store")) {
        message = ElmeDorApp.formatHtml(messageWithTemlates);
        linkifyMatching(message, "vip_store", new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Cancels the message box through the native click path, then opens the store address
            // built from the app's scheme prefix.
            clickSourceAndRefresh(nativeHandle, "cancel");
            ElmeDorApp.getInstance().openURLExternal(
                    ElmeDorApp.getInstance().getAppSchemaPrefix() + "vip_store"
            );
          }
        });
      } else if (messageWithTemlates.contains("://support")) {
        // "://support" is rewritten to the app's scheme prefix plus "support" before formatting,
        // so the text matches the address opened on click.
        message = ElmeDorApp.formatHtml(
                messageWithTemlates.replace("://support",
                        ElmeDorApp.getInstance().getAppSchemaPrefix() + "support")
        );
        linkifyMatching(message, "support", new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            clickSourceAndRefresh(nativeHandle, "cancel");
            ElmeDorApp.getInstance().openURLExternal(
                    ElmeDorApp.getInstance().getAppSchemaPrefix() + "support"
            );
          }
        });
      } else if (messageWithTemlates.contains("contact-support")) {
        message = ElmeDorApp.formatHtml(messageWithTemlates);
        linkifyMatching(message, "contact-support", new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // This link goes to openLink with the "contact-support" target, instead of cancelling
            // and opening an external address.
            openLink(nativeHandle, "contact-support");
          }
        });
      } else {
        // Plain messages are unescaped and set with the app's defaults; this branch returns early,
        // so the setText and movement method at the end apply only to the three link cases.
        message = unescapeHtml(messageWithTemlates);
        ElmeDorApp.getInstance().setTextWithDefaults(
                textView,
                message.toString()
        );

        String messageString = message.toString();

        if (messageString.contains("://migration")) {
          // When a touch lifts over a clickable span, openLink is called with an empty target
          // before the default link handling runs.
          textView.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(
                    TextView view,
                    Spannable spannable,
                    MotionEvent event) {
              try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                  int x = (int) event.getX();
                  int y = (int) event.getY();

                  // Converts the touch point to text-layout coordinates by subtracting the padding
                  // and adding the scroll, then finds the line and the character offset under it.
                  x -= view.getTotalPaddingLeft();
                  y -= view.getTotalPaddingTop();

                  x += view.getScrollX();
                  y += view.getScrollY();

                  Layout layout = view.getLayout();
                  int line = layout.getLineForVertical(y);
                  int off = layout.getOffsetForHorizontal(line, x);

                  ClickableSpan[] link = spannable.getSpans(off,
                          off, ClickableSpan.class);


                  if (link.length != 0) {
                    openLink(nativeHandle, "");
                  }
                }
                return super.onTouchEvent(view, spannable, event);
              } catch (Exception e) {
                return false;
              }
            }
          });

        }

        if (!ElmeDorApp.containsHtmlMarkup(messageString)) {
          // Markup-free messages of fewer than three lines are centred; a split limit of 3 caps
          // the count at three parts, so "a\nb" (two parts) is centred and "a\nb\nc" is not.
          if (messageString.trim().split("\n", 3).length < 3) {
            textView.setGravity(Gravity.CENTER);
          }
        }
        return;
      }

      textView.setText(message);
      textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
    }
  }
}
