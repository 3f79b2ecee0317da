/*
 * Frame showing an icon and a title, built from an inflated layout. Styled attributes from
 * Styleables.Elmedor set the translated title, the icon and the alignment of the inner layout.
 * Text given to setText is HTML-formatted and upper-cased for monospace fonts, and the title hides
 * itself when that text is blank.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.Styleables;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.net.R;

/** Button-like view with a title text and an icon.
 */
public class IconTitleButton extends FrameLayout {

    private LinearLayout layoutView;
    private TextView titleView;
    private ImageView iconView;

    public IconTitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Inflates the layout and applies the styled attributes.
     */
    private void initAttributes(Context context, AttributeSet attrs){

        LayoutInflater lLayoutInflater = LayoutInflater.from(context);
        // Inflated with this view as the parent, so the layout's views become children of the
        // button.
        View lView = lLayoutInflater.inflate(R.layout.widget_icontitlebutton, this);
        this.layoutView = (LinearLayout)lView.findViewById(R.id.layout);
        // Translation runs on the inflated views before any attribute text is applied.
        ElmeDorApp.getInstance().translateView(lView);

        this.titleView = (TextView)lView.findViewById(R.id.title);
        this.iconView = (ImageView)lView.findViewById(R.id.icon);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Elmedor);
            int N = a.getIndexCount();
            for (int i = 0; i < N; ++i)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    // title text key
                    case 12:
                        String lTextKey = a.getString(attr);
                        // A missing key leaves the layout's own title text in place.
                        if(lTextKey != null ){
                            setText(ElmeDorApp.getInstance().translate(lTextKey));
                        }
                        break;
                    // icon drawable
                    case 6:
                        this.iconView.setImageDrawable(a.getDrawable(attr));
                        break;
                    // text position
                    case 4:
                        String lPosition = a.getString(attr);
                        // Matching ignores case; any other value leaves the layout's gravity
                        // unchanged.
                        if("left".equalsIgnoreCase(lPosition)) {
                            layoutView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        } else if("right".equalsIgnoreCase(lPosition)) {
                            layoutView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        } else if("center".equalsIgnoreCase(lPosition)) {
                            layoutView.setGravity(Gravity.CENTER);
                        }
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Get the text associated with the title.
     */
    public CharSequence getText() {
        // Returns the displayed text after formatting and upper-casing, which can differ from the
        // string passed to setText.
        return titleView.getText();
    }

    /**
     * Sets the title as formatted text, hiding it when blank.
     */
    public void setText(CharSequence text) {

        // Monospace titles are upper-cased before HTML formatting.
        this.titleView.setText(ElmeDorApp.formatHtml(FontFamilyMatcher.isMonospace(titleView) ? ElmeDorApp.toUpperNormalized(text.toString()) : text.toString()));
        // For example, "  " hides the title. Any visible text shows it again, which undoes an
        // earlier setTextVisibility(false).
        this.titleView.setVisibility(text == null || text.toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTextVisibility(boolean lVisible) {
        // A later setText recomputes visibility from its text.
        this.titleView.setVisibility(lVisible ? View.VISIBLE : View.GONE);
    }
}
