/*
 * Horizontal segmented control that shows one label per string, each with a triangle marker. It
 * also reports taps to a listener together with its group id. Colors come from XML attributes and
 * default to black. setItems stores the strings, builds the child views again only when the item
 * count changes, and then restyles every label for the current selection. A tap on a label, or
 * setSelectedItem, restyles the labels. On phones, slideTabs shifts and fades the triangle
 * markers.
 */
package com.evtavio.elmedor.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.Styleables;
import com.evtavio.elmedor.net.R;

public class SegmentedToggle extends LinearLayout implements View.OnClickListener
{
    public interface SelectionListener
    {
        void onItemSelected(int toggleGroup, int index);
    }

    /**
     * An opaque id passed back unchanged to SelectionListener.onItemSelected so that one listener
     * can serve several toggles.
     */
    int selectionGroup;
    /**
     * -1 means no item is selected; any index outside the items also leaves every label
     * unselected, because refreshState only compares indices for equality.
     */
    int selectedItem = -1;
    int selectedColor;
    int pressedColor;
    int normalColor;
    /**
     * Nullable: null means segments get no border; a value set from the attribute adds a 1-pixel
     * stroke.
     */
    Integer strokeColor;
    int selectedTextColor;
    int pressedTextColor;
    int normalTextColor;
    float cornerRadius;
    int itemLayout;
    int separatorLayout;
    /**
     * Nullable: when set, every triangle is made visible and tinted; when null, triangles keep
     * whatever visibility the item layout gives them.
     */
    Integer triangleColorValue = null;

    String[] items = new String[0];

    /**
     * Parallel to items; each label's tag holds its own index, which onClick reads back.
     */
    TextView[] labels = new TextView[0];

    TriangleView[] triangles;

    GradientDrawable[] normalDrawables;
    GradientDrawable[] pressedDrawables;
    GradientDrawable[] selectedDrawables;

    SelectionListener selectionListener;

    public SegmentedToggle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setOrientation(LinearLayout.HORIZONTAL);

        // Setting cornerRadius, itemLayout or separatorLayout through the setters only takes
        // effect the next time rebuildViews runs.
        cornerRadius = getResources().getDimension(R.dimen.V2CornerSize);

        itemLayout = R.layout.toggle_item;
        separatorLayout = R.layout.toggle_separator;

        final int blackColor = ContextCompat.getColor(context, R.color.Black);

        // Black is the default for every color, so a missing attribute leaves that color black.
        normalTextColor = selectedTextColor = pressedTextColor = blackColor;

        normalColor = selectedColor = pressedColor = blackColor;

        if (null != attrs)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Elmedor);
            for (int i = 0, N = a.getIndexCount(); i < N; i++)
            {
                int attr = a.getIndex(i);
                // Attribute indices within the Elmedor styleable
                switch (attr)
                {
                case 0:
                    selectedColor = a.getColor(attr, blackColor);
                    break;
                case 1:
                    selectedTextColor = a.getColor(attr, blackColor);
                    break;
                case 7:
                    normalColor = a.getColor(attr, blackColor);
                    break;
                case 8:
                    normalTextColor = a.getColor(attr, blackColor);
                    break;
                case 9:
                    pressedColor = a.getColor(attr, blackColor);
                    break;
                case 10:
                    pressedTextColor = a.getColor(attr, blackColor);
                    break;
                case 11:
                    strokeColor = a.getColor(attr, blackColor);
                    break;
                case 13:
                    triangleColorValue = a.getColor(attr, blackColor);
                    break;
                }
            }
            // The TypedArray must be recycled once read; the colors have already been copied into
            // fields.
            a.recycle();
        }
    }

    /**
     * Builds one inflated item and three background drawables per string, with a separator between
     * neighbors when a separator layout is set. All views are removed first, so earlier labels and
     * triangles are discarded.
     */
    private void rebuildViews()
    {
        removeAllViews();
        triangles = new TriangleView[items.length];
        labels = new TextView[items.length];
        normalDrawables = new GradientDrawable[items.length];
        pressedDrawables = new GradientDrawable[items.length];
        selectedDrawables = new GradientDrawable[items.length];

        // vi tracks this layout's child index of the next item, counting separators. For example,
        // with three items and a separator layout, the items land at children 0, 2 and 4.
        for (int i = 0, vi = 0; i < items.length; i++)
        {
            normalDrawables[i] = new GradientDrawable();
            pressedDrawables[i] = new GradientDrawable();
            selectedDrawables[i] = new GradientDrawable();

            float[] radius;

            // Each entry in the radius array is one corner's x and y radius in GradientDrawable's
            // order: top-left, top-right, bottom-right, bottom-left. With three items, the first
            // is rounded on the left, the middle is square and the last is rounded on the right; a
            // single item is rounded on all four corners.
            if (items.length == 1)
                radius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                                       cornerRadius, cornerRadius, cornerRadius };
            else if ((i == 0) && (items.length > 1))
                // Top left and bottom left rounded corners
                radius = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
            else if ((i == items.length - 1) && (items.length > 1))
                // Top right and bottom right rounded corners
                radius = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
            else
                // No rounded corners
                radius = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

            normalDrawables[i].setCornerRadii(radius);
            normalDrawables[i].setColor(normalColor);
            pressedDrawables[i].setCornerRadii(radius);
            pressedDrawables[i].setColor(pressedColor);
            selectedDrawables[i].setCornerRadii(radius);
            selectedDrawables[i].setColor(selectedColor);

            if (null != strokeColor)
            {
                normalDrawables[i].setStroke(1, strokeColor);
                pressedDrawables[i].setStroke(1, strokeColor);
                selectedDrawables[i].setStroke(1, strokeColor);
            }

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

            // Because a root is given, inflate attaches the item to this layout and returns this
            // layout itself. That is why the new item is reached by child index rather than
            // through the return value.
            final ViewGroup group = (ViewGroup) inflater.inflate(itemLayout, this);
            // The item layout must have one root whose first child is a TextView and whose second
            // child is a TriangleView; otherwise these casts fail.
            ViewGroup labelWrapper = (ViewGroup) group.getChildAt(vi++);
            labels[i] = (TextView) labelWrapper.getChildAt(0);
            triangles[i] = (TriangleView) labelWrapper.getChildAt(1);

            if (null!= triangleColorValue)
            {
                triangles[i].setVisibility(View.VISIBLE);
                triangles[i].setColor(triangleColorValue);
            }

            labels[i].setTag(i);
            labels[i].setOnClickListener(this);

            if (i < items.length - 1)
            {
                if (separatorLayout != 0)
                {
                    inflater.inflate(separatorLayout, this);
                    vi++;
                }
            }
        }
    }

    /**
     * Applies the selection by swapping each label's text color and background. It builds new
     * color state lists and new StateListDrawables on every call. The arrays must already match
     * items in length, which setItems ensures by building the views again when the count changes.
     */
    private void refreshState()
    {
        for (int i = 0; i < items.length; i++)
        {
            boolean selected = (i == selectedItem);

            final ColorStateList textColor = selected ? new ColorStateList(new int[][] { StateSet.WILD_CARD,
                                                                                         new int[] { android.R.attr.state_pressed } },
                                                                            new int[] { selectedTextColor,
                                                                                        pressedTextColor }) : new ColorStateList(
                                                                        new int[][] { StateSet.WILD_CARD,
                                                                                      new int[] { android.R.attr.state_pressed } },
                                                                        new int[] { normalTextColor, pressedTextColor });

            triangles[i].setOn(selected);
            labels[i].setText(items[i]);
            labels[i].setTextColor(textColor);
            StateListDrawable states = new StateListDrawable();
            // The pressed state is added first so that it is matched before the wildcard entry,
            // which picks the selected or normal drawable.
            states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawables[i]);
            states.addState(StateSet.WILD_CARD, selected ? selectedDrawables[i] : normalDrawables[i]);

            labels[i].setBackground(states);
        }
    }

    /**
     * The views are built again only when the new array's length differs from the current one.
     * With the same length, only the texts and colors are updated, so layout or radius changes
     * made through setters take no effect. selectedItem is stored without any range check.
     */
    public void setItems(int selectionGroup, int selectedItem, final String[] items)
    {
        boolean itemsChanged = items.length != this.items.length;

        this.items = items;
        this.selectionGroup = selectionGroup;
        this.selectedItem = selectedItem;
        if (itemsChanged)
            rebuildViews();
        refreshState();
    }

    /**
     * Only on non-tablets. Past halfway, progress is shifted down by 1 so the markers move the
     * other way. Example: totalWidth 1000 and parentWidth 500 with progress 0.3 gives a transition
     * of 300, alpha (500-300)/500 = 0.4 and a shift of -300. Progress 0.7 becomes -0.3, which
     * gives the same alpha and a shift of +300.
     */
    public void slideTabs(float progress, float parentWidth, int totalWidth)
    {
        if (!DeviceInfoAndroid.getInstance()._isTablet())
        {
            progress = (progress < 0.5) ? progress : progress - 1;
            int transition = (int) (totalWidth * progress);
            int absoluteTransition = Math.abs(transition);
            // Capping the distance at parentWidth keeps alpha at or above 0.
            float widthTransition = Math.min(parentWidth, absoluteTransition);
            float alpha = (parentWidth - widthTransition) / parentWidth;
            setChildrenTransform(alpha, -transition);
        }
    }

    /**
     * Only the triangle markers move and fade; the labels and separators stay in place. triangles
     * is null until rebuildViews has run, so this needs setItems to have built the views first.
     */
    public void setChildrenTransform(float alpha, float x)
    {
        for (final View child : triangles)
        {
            child.setTranslationX(x);
            child.setTranslationY(0);
            child.setAlpha(alpha);
        }
    }

    public int getSelectedItem()
    {
        return selectedItem;
    }

    @Override
    public void onClick(View v)
    {
        // Only labels carry an Integer tag, set in rebuildViews; a view without a tag is ignored.
        final Integer value = (Integer) v.getTag();
        if (value != null)
        {
            // Unlike setSelectedItem, a tap always refreshes and notifies the listener, even when
            // the same item is tapped again.
            selectedItem = value;
            refreshState();

            if (null != selectionListener)
                selectionListener.onItemSelected(selectionGroup, value);
        }
    }

    public void setCornerRadius(float cornerRadius)
    {
        this.cornerRadius = cornerRadius;
    }

    public void setItemLayout(int itemLayout)
    {
        this.itemLayout = itemLayout;
    }

    public void setSelectedItem(int selectedItem)
    {
        // Ignores an index equal to the current selection or outside 0 to items.length - 1, and
        // never notifies the listener.
        if ((this.selectedItem != selectedItem) && (selectedItem >= 0) && (selectedItem < items.length))
        {
            this.selectedItem = selectedItem;
            refreshState();
        }
    }

    public void setSelectionListener(SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    public void setSeparatorLayout(int separatorLayout)
    {
        this.separatorLayout = separatorLayout;
    }
}
