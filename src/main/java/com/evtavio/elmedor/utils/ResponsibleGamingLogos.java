/*
 * Fills the responsible gaming logo area of a screen with a layout chosen by the current license,
 * then wires each logo and text to its action. showLogos inflates the layout named from the
 * lowercased license. A switch on the license then sets images by drawable name, sets translated
 * or literal text in black for day mode and white otherwise, and adds click handlers. These
 * handlers resolve an app link, open an external URL or run an action that needs a logged-in user.
 * Every helper skips views the inflated layout does not contain, so a layout may leave any of them
 * out.
 */
package com.evtavio.elmedor.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.SettingsActivity;
import com.evtavio.elmedor.net.R;

public class ResponsibleGamingLogos {

    /**
     * Reports the log-in-required message key as an error; used when a logo that needs a session
     * is tapped.
     */
    private static void showLoginPrompt() {
        ElmeDorApp.getInstance().reportError("TXTMOB_Please_log_in_to_use_this_feat_ELL");
    }

    private static void setClickListener(ViewGroup view, int buttonResId, View.OnClickListener l) {
        View button = view.findViewById(buttonResId);
        if (button != null) {
            button.setOnClickListener(l);
        }
    }

    private static void setLogoImage(ElmeDorActivity activity, ViewGroup view, int buttonResId, String logoResId) {
        ImageView button = (ImageView) view.findViewById(buttonResId);
        if (button != null) {
            // The drawable is looked up by name through the activity, so the string has to match a
            // drawable resource name.
            button.setImageResource(activity.getDrawableId(logoResId));
        }
    }

    private static void setLogoWithClick(ElmeDorActivity activity, ViewGroup view, int logoResId, String drawableResId, View.OnClickListener l) {
        setLogoImage(activity, view, logoResId, drawableResId);
        setClickListener(view, logoResId, l);
    }

    private static void setLogoWithLink(ElmeDorActivity activity, ViewGroup view, int logoResId, String drawableResId, final String linkId) {
        ImageView button = (ImageView) view.findViewById(logoResId);
        if (button != null) {
            button.setImageResource(activity.getDrawableId(drawableResId));
        }

        // The link is attached even when the image view is missing; setClickListener then skips it
        // as well.
        setResolveLink(view, logoResId, linkId);
    }

    private static void setResolveLink(ViewGroup view, int buttonResId, final String linkId) {
        setClickListener(view, buttonResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link id is passed as both arguments of getResolveURL.
                ElmeDorApp.getInstance().getResolveURL(linkId, linkId);
            }
        });
    }

    private static void setTextAndColor(ViewGroup view, int textResId, String text, boolean isDayMode) {
        TextView button = (TextView) view.findViewById(textResId);
        if (button != null) {
            // The monospace typeface is applied even for empty text. Text and color change only
            // for non-empty text, so an empty value keeps the layout's own text.
            button.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
            if (!TextUtils.isEmpty(text)) {
                button.setText(text);
                button.setTextColor(isDayMode ? Color.BLACK : Color.WHITE);
            }
        }
    }

    private static void setTranslatedText(ViewGroup view, int textResId, boolean isDayMode) {
        TextView button = (TextView) view.findViewById(textResId);
        if (button != null) {
            button.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
            CharSequence text = button.getText();
            // Only text starting with TXT is treated as a translation key and replaced; any other
            // layout text stays as it is, with its own color.
            if (!TextUtils.isEmpty(text) && text.toString().startsWith("TXT")) {
                button.setText(ElmeDorApp.getInstance().translate(text.toString()));
                button.setTextColor(isDayMode ? Color.BLACK : Color.WHITE);
            }
        }
    }

    private static void setExternalLink(ViewGroup view, int textResId, final String url) {
        setClickListener(view, textResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElmeDorApp.getInstance().openURLExternal(url);
            }
        });
    }

    public static void showLogos(final ElmeDorActivity activity, boolean isDayMode) {
        String license = ElmeDorApp.getInstance().getLicense();
        ViewGroup logosContainer = (ViewGroup) activity.findViewById(R.id.rg_logos_container);
        // For license SE this asks for rg_logos_se_layout; a license with no such layout gives 0,
        // and nothing is shown.
        int resId = activity.getLayoutId("rg_logos_" + license.toLowerCase() + "_layout");
        if (logosContainer == null || resId == 0) {
            return;
        }
        logosContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without attaching and then added once, after removeAllViews cleared any earlier
        // logos, so repeated calls do not stack layouts.
        View v = inflater.inflate(resId, logosContainer, false);
        logosContainer.setVisibility(View.VISIBLE);
        logosContainer.addView(v);

        final ViewGroup logosLayout = (ViewGroup) v;

        switch(license) {
            case "SE":
                // Self exclusion (SPELPAUS)
                setLogoWithLink(activity, logosLayout, R.id.rg_se_self_exclusion_menu_item, "spelpaus", "help_rg_se");
                // Set limits (SPELGRANSER)
                setLogoWithClick(activity, logosLayout, R.id.rg_se_set_limits_menu_item, "spelgranser", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the limits settings needs a logged-in user; otherwise the login
                        // prompt is shown instead.
                        if (ElmeDorApp.getInstance().isLoggedIn()) {
                            activity.openSettingItem(SettingsActivity.SettingItem.RESPONSIBLE_GAMING);
                        } else {
                            showLoginPrompt();
                        }
                    }
                });
                // Self test (SJALVTEST)
                setLogoWithLink(activity, logosLayout, R.id.rg_se_self_test_menu_item, "sjalvtest", "help_rg_regulator_se");
                // 24 Hour Pause
                setLogoWithClick(activity, logosLayout, R.id.rg_se_24h_pause_menu_item, isDayMode ? "panic_button_black" : "panic_button", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The 24-hour pause request is sent only for a logged-in user; the
                        // day-mode icon variant was chosen when the view was set up.
                        if (ElmeDorApp.getInstance().isLoggedIn()) {
                            ElmeDorApp.getInstance().selfExcludeRequest();
                        } else {
                            showLoginPrompt();
                        }
                    }
                });
                break;

            case "DK":
                setLogoWithLink(activity, logosLayout, R.id.rg_button_dk, isDayMode ? "rg_logo_dk_dark" : "rg_logo_dk_light", "dk_18_logo");
                setLogoWithLink(activity, logosLayout, R.id.rg_button_dk_auth, "rg_logo_dk_authority", "dk_dga_logo");
                setLogoImage(activity, logosLayout, R.id.rg_button_dk_auth, "rg_logo_dk_authority");
                setTranslatedText(logosLayout, R.id.rg_button_dk_text, isDayMode);
                setTranslatedText(logosLayout, R.id.rg_button_dk_Stopspillet, isDayMode);
                // Runs after the translation above, so this literal text replaces whatever the
                // translation produced for that view.
                setTextAndColor(logosLayout, R.id.rg_button_dk_Stopspillet, "Stopspillet.dk", isDayMode);
                // The translated self-exclusion sentence gets ROFUS.nu as its one tag value, and
                // the same view links to that site below.
                setTextAndColor(logosLayout, R.id.rg_button_dk_CanSelfExclude, ElmeDorApp.getInstance().translateTag1("TXTCLI_Can_self_exclude_at_N0", "ROFUS.nu"), isDayMode);
                setResolveLink(logosLayout, R.id.rg_button_dk_text, "dk_18_logo");
                setExternalLink(logosLayout, R.id.rg_button_dk_Stopspillet, "https://www.stopspillet.dk/");
                setExternalLink(logosLayout, R.id.rg_button_dk_CanSelfExclude, "https://www.rofus.nu/");
                break;

            case "CH":
                String logoResId = isDayMode ? "casino_davos_ch_dark" : "casino_davos_ch_light";
                setLogoWithLink(activity, logosLayout, R.id.rg_button_ch, logoResId, "Casino_Davos");
                setTranslatedText(logosLayout, R.id.rg_button_ch_text, isDayMode);
                setResolveLink(logosLayout, R.id.rg_button_ch_text, "Casino_Davos");
                break;

            case "USPA":
                // The whole USPA container, not the logo image, carries the click.
                setResolveLink(logosLayout, R.id.rg_button_uspa_container, "mc_responsible");
                setLogoImage(activity, logosLayout, R.id.rg_button_uspa, "rg_logo_uspa");
                setTranslatedText(logosLayout, R.id.rg_button_uspa_text, isDayMode);
                break;

            default:
                // Other licenses keep the inflated layout as it is, with no images or handlers
                // set.
                break; // do nothing
        }
    }
}
