/*
 * Result dialog that shows an icon picked by game key ("ko" or "ppp") and passes all other content
 * to the base class.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;

import java.util.HashMap;

public class TournFinishedKODialog extends AdvancedDialog {
  private ImageView resultIcon;
  /**
   * Static, filled once by the first onInitView and shared by every instance.
   */
  private static HashMap<String, Integer> iconIdsByGame;

  @Override
  protected void onInitView(View v) {
    super.onInitView(v);

    resultIcon = (ImageView)v.findViewById(R.id.icon);

    if (iconIdsByGame == null) {
      iconIdsByGame = new HashMap<>();
      iconIdsByGame.put("ko", R.drawable.ko_popup);
      iconIdsByGame.put("ppp", R.drawable.ko_popup_ppp);
    }
  }

  @Override
  public void _setTargetContent(String id, String text) {
    // This runs for every id, so any content update hides the icon. Only a "game" update with a
    // known, non-empty key shows it again; an unknown key leaves it hidden.
    resultIcon.setVisibility(View.GONE);

    if (id.equals("game")) {
      if (text.length() > 0 && iconIdsByGame.containsKey(text)) {
        resultIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconIdsByGame.get(text)));
        resultIcon.setVisibility(View.VISIBLE);
      }
    }

    else {
      super._setTargetContent(id, text);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    return view;
  }
}
