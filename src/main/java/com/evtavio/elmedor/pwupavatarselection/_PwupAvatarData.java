/*
 * Holds the details of one avatar: its id, name and descriptive text. Drawable ids are looked up
 * by name, built from a prefix plus the avatar id. The sponsor and story are stored as string
 * arrays and returned as joined text.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.content.Context;
import android.text.TextUtils;

import com.evtavio.elmedor.ElmeDorApp;

public class _PwupAvatarData {
    public static final String BIG_IMAGE_PREFIX = "pwup_avatar_";
    public static final String DRAWABLE = "drawable";
    public static final String THUMB_PREFIX = "pwup_avatar_thumb_";
    private long id;
    private String name;
    private String nation;
    private String[] sponsor;
    private String[] story;
    private String strength;
    private String style;
    private String summary;
    private String weakness;

    /**
     * For id 7 and the big-image prefix, this looks up "pwup_avatar_7" among the app's drawables.
     * getIdentifier returns 0 if there is no such resource.
     */
    private int getAvatarResId(String prefix) {
        Context context = ElmeDorApp.getInstance();
        return context.getResources().getIdentifier(prefix + String.valueOf(this.id), DRAWABLE, context.getPackageName());
    }

    /**
     * Skips null and empty elements and puts the separator only between the kept ones. For ["a",
     * "", "b"] with ", " it gives "a, b". A null array gives an empty string.
     */
    private String stringArrayToString(String[] array, String separator) {
        StringBuilder ret = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String element = array[i];
                if (!TextUtils.isEmpty(element)) {
                    if (ret.length() > 0) {
                        ret.append(separator);
                    }
                    ret.append(element);
                }
            }
        }
        return ret.toString();
    }

    public long getId() {
        return this.id;
    }

    public int getImageId() {
        return getAvatarResId("pwup_avatar_");
    }

    public int getImageThumbId() {
        return getAvatarResId(THUMB_PREFIX);
    }

    public String getName() {
        return this.name;
    }

    public String getNation() {
        return this.nation;
    }

    public String getSponsor() {
        // Sponsors are joined on one line with commas.
        return stringArrayToString(this.sponsor, ", ");
    }

    public String getStory() {
        // Story parts are joined as paragraphs separated by blank lines.
        return stringArrayToString(this.story, "\n\n");
    }

    public String getStrength() {
        return this.strength;
    }

    public String getStyle() {
        return this.style;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getWeakness() {
        return this.weakness;
    }
}
