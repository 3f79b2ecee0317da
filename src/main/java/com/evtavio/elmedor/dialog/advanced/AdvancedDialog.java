/*
 * Shows an Android dialog fragment whose widgets mirror a native dialog object, identified by a
 * long handle. Each widget's view tag is its target id. bindView wires listeners so user actions
 * reach the native side through clickSource, changeSource, focusSource and openLink. The native
 * side pushes values back through the underscore-prefixed setters, and the suppressEvents flag
 * stops those programmatic changes from being reported back as user input. When the fragment is
 * dismissed without being destroyed, collectFromViews stores a DialogData snapshot with
 * DialogFactory under the handle. On the next onCreateView that snapshot is reapplied through
 * applyDataToViews; if there is none, createDialog is called. Static helpers animate a view
 * collapsing or expanding.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SafeLinkMovementMethod;
import com.evtavio.elmedor.dialog.DialogData;
import com.evtavio.elmedor.dialog.DialogData.DialogTarget;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.ComboBox;
import com.evtavio.elmedor.widget.ComboEditField;
import com.evtavio.elmedor.widget.LinearListView;
import com.evtavio.elmedor.widget.MinMaxDatePicker;
import com.evtavio.elmedor.widget.MultiLineText;
import com.evtavio.elmedor.widget.NameValueTable;
import com.evtavio.elmedor.widget.NewsView;
import com.evtavio.elmedor.widget.SectionTitle;
import com.evtavio.elmedor.widget.TicketStateView;
import com.evtavio.elmedor.widget.WebViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedDialog extends GenericDialog implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, LinearListView.OnItemClickListener,
        DatePicker.OnDateChangedListener, View.OnTouchListener, BackendDialog,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Resource id of the inflated layout, read from the fragment arguments; it is passed back to
     * DialogFactory.destroyDialog on dismiss.
     */
    int layoutId;
    /**
     * Handle of the native dialog, passed to every native call; zero means no native dialog, which
     * hasNativeDialog and closeWith test.
     */
    long nativeHandle;
    LayoutInflater inflater;
    /**
     * Root of the inflated layout. The target methods search it with findViewWithTag and read it
     * without a null check, so they need a live view; onDestroyView clears it.
     */
    ViewGroup contentView;
    /**
     * The view with id default_button, or null. An IME done action clicks it, and it takes focus
     * after setup unless _focusTarget already focused a view.
     */
    TextView defaultButton;
    /**
     * Becomes true once the deferred setup in onCreateView has run. _dismiss saves a snapshot only
     * when it is set, so a dialog closed before setup stores nothing.
     */
    boolean initialized;
    /**
     * Held true around programmatic view changes. Listeners, the text watcher and the input filter
     * all check it, so values set from native code are not echoed back as user events.
     */
    boolean suppressEvents;
    /**
     * Set by _focusTarget; when non-null, setup does not move focus to the default button.
     */
    View focusedView;
    /**
     * When both windowX and windowY are at least zero, onCreateView pins the window to the
     * top-left corner at these offsets; -1 keeps the default placement.
     */
    int windowX = -1;
    int windowY = -1;
    /**
     * Input type of each tagged EditText, recorded at bind time and keyed by target id. Disabling
     * a field sets its input type to 0, and re-enabling restores the value kept here.
     */
    Map<String, Integer> integerInputTypes = new HashMap<String, Integer>();
    /**
     * When set, onResume stretches the window to match the parent in both directions before the
     * base class resumes.
     */
    protected boolean fullScreen = false;
    /**
     * Set by subclasses whose dialog the system may cancel (back key without a native dialog).
     */
    protected boolean cancelable;
    /**
     * Set by dialogs built around a web view; onSetup then calls setupWebView.
     */
    protected boolean webViewDialog;

    /**
     * Uses a frameless style with the app's dialog theme.
     */
    public AdvancedDialog() {
        super();
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    /**
     * Closes without destroying, so _dismiss can keep a snapshot for the native dialog.
     */
    public void close() {
        closeWith(false);
    }

    /**
     * With a native dialog, the native side is asked to close it and is told whether to destroy
     * it; without one, the fragment is dismissed directly.
     */
    public void closeWith(boolean destroy) {
        if (nativeHandle != 0) {
            closeDialog(nativeHandle, destroy);
        } else {
            dismiss();
        }
    }

    /**
     * Used by the back-key handler; it always asks for a non-destroying close.
     */
    protected void closeNatively() {
        closeDialog(nativeHandle, false);
    }

    /**
     * Registered on each radio button only when its group also holds non-radio children. In that
     * case the group cannot keep nested radios exclusive, so this method unchecks the others by
     * hand. Only a change to checked is handled, because unchecking a radio fires again with
     * isChecked false.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!suppressEvents && isChecked) {
            // find the RadioGroup parent
            View cursor = button;
            // Walks up parents to the enclosing RadioGroup. bindView registers this listener only
            // on radios found under a group, so the loop ends at one.
            while (!(cursor.getParent() instanceof RadioGroup)) {
                cursor = (View) cursor.getParent();
            }
            RadioGroup group = (RadioGroup) cursor.getParent();
            String groupTag = group.getTag().toString();
            List<View> radios = findChildrenOfType(group, RadioButton.class);
            // Keeps the setChecked calls below from re-entering this listener and reporting each
            // toggle.
            suppressEvents = true;
            for (int i = 0; i < radios.size(); i++) {
                RadioButton radio = (RadioButton) radios.get(i);
                radio.setChecked(button == radio);
            }
            // Reports the group's tag, not the button's; the native side reads the chosen index
            // through _getTargetState.
            clickSourceAndRefresh(nativeHandle, groupTag);
            suppressEvents = false;
        }
    }

    /**
     * Group-level listener, used when a group holds only radio buttons, where RadioGroup keeps
     * them exclusive itself.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!suppressEvents) {
            String groupTag = group.getTag().toString();
            clickSourceAndRefresh(nativeHandle, groupTag);
        }
    }

    /**
     * Reports a click on the clicked view's tag; untagged views that are not radio buttons are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        Object tag = v.getTag();
        // An untagged radio button stands for its group, so the tag of the nearest RadioGroup
        // ancestor is used.
        if (tag == null && v instanceof RadioButton) {
            ViewParent cursor = v.getParent();
            while (!(cursor instanceof RadioGroup)) {
                cursor = cursor.getParent();
            }
            tag = ((View) cursor).getTag();
        }
        if (tag != null) {
            clickSourceAndRefresh(nativeHandle, tag.toString());
        }
    }

    /**
     * Inflates the layout and binds it before native state arrives. It then restores a saved
     * snapshot or creates the native dialog, and finally runs onSetup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // A missing cppDialog argument yields 0, so the fragment runs without a native dialog.
        layoutId = getArguments().getInt("layoutId");
        nativeHandle = getArguments().getLong("cppDialog", 0);
        getArguments().getStringArray("ignoredWidgets");

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        contentView = (ViewGroup) inflater.inflate(layoutId, container, false);
        // Passes the tree to the app's translateView before binding, so the DIALOG_ check in
        // bindView sees the translated text.
        ElmeDorApp.getInstance().translateView(contentView);
        if (contentView instanceof DialogScroll) {
            ((DialogScroll) contentView).applyStyle();
        }
        defaultButton = (TextView) contentView
                .findViewById(R.id.default_button);
        // Binding happens before restore or create, so DIALOG_ texts are resolved and listeners
        // are in place when native values are pushed in.
        onInitView(contentView);
        // Runs once at once. If the fragment is not yet visible, it reposts itself on
        // contentView's queue and retries until it is visible. It stops retrying once the fragment
        // is no longer added.
        new Runnable() {

            @Override
            public void run() {
                if (isVisible()) {
                    // A snapshot stored by _dismiss under this handle, or null when there is none.
                    DialogData data = DialogFactory.getState(nativeHandle);
                    // A saved snapshot takes priority over creating the dialog again. With handle
                    // 0, neither happens, but setup still runs.
                    if (hasNativeDialog() && data != null) {
                        restoreState(data);
                    } else if (nativeHandle != 0) {
                        createDialog(nativeHandle);
                    }
                    // Set before onSetup so that anything triggered during setup finds the dialog
                    // marked ready for a later save.
                    initialized = true;

                    onSetup();
                    // focus the default button unless a target was focused explicitly
                    if (focusedView == null && defaultButton != null) {
                        defaultButton.requestFocus();
                    }
                } else if (isAdded()) { // Dont call post if fragment is
                                        // detached!
                    contentView.post(this);
                }
            }
        }.run();
        // Example: windowX 20 and windowY 100 place the window's top-left corner 20 px from the
        // left and 100 px from the top.
        if (windowX >= 0 && windowY >= 0) {
            Window win = getDialog().getWindow();
            win.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = win.getAttributes();
            params.x = windowX;
            params.y = windowY;
            win.setAttributes(params);
        }
        return contentView;
    }

    /**
     * Date changes are reported as value changes on the picker's tag, not as clicks.
     */
    @Override
    public void onDateChanged(DatePicker picker, int year, int month, int day) {
        changeSourceAndRefresh(nativeHandle, picker.getTag().toString());
    }

    /**
     * Drops the view references so the fragment does not hold a destroyed tree; state survives
     * only through the snapshot taken in _dismiss.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        defaultButton = null;
        focusedView = null;
    }

    /**
     * Bound to text fields only when a default button exists. A done action clicks that button if
     * it is enabled and consumes the event; otherwise returning false lets the default IME
     * handling run.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (defaultButton != null && defaultButton.isEnabled()
                && actionId == EditorInfo.IME_ACTION_DONE) {
            defaultButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Reports a tap in a LinearListView as a click on the list's tag, unless the change came from
     * code.
     */
    @Override
    public void onItemClick(LinearListView listView) {
        if (!suppressEvents) {
            clickSourceAndRefresh(nativeHandle, listView.getTag().toString());
        }
    }

    /**
     * Uses the adapter view's own tag or, failing that, its parent's. This covers the combo box
     * inside a ComboEditField, which bindView wires without giving it the field's tag.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView,
            int position, long id) {
        if (!suppressEvents) {
            Object tag = parent.getTag() != null ? parent.getTag() : ((View) parent
                    .getParent()).getTag();
            clickSourceAndRefresh(nativeHandle, tag.toString());
        }
    }

    /**
     * Clearing the selection is reported as a click too, so the native side can read the new empty
     * selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (!suppressEvents) {
            clickSourceAndRefresh(nativeHandle, parent.getTag().toString());
        }
    }

    /**
     * The layout parameters are changed before super.onResume, so the dialog is shown with them.
     */
    @Override
    public void onResume() {
        if (fullScreen) {
            Dialog dialog = getDialog();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
        super.onResume();
    }

    /**
     * Optionally sizes the window as a fraction of the display once the dialog is shown.
     */
    @Override
    protected void onShowDialog(DialogInterface di) {
        if (di == null) {
            return;
        }

        super.onShowDialog(di);

        // The fractions are read from the arguments; a missing value reads as 0 and leaves the
        // default size.
        float width = getArguments().getFloat("width");
        float height = getArguments().getFloat("height");

        if (width != 0 && height != 0) {
            Point size = new Point();
            Window win = ((Dialog) di).getWindow();
            win.getWindowManager().getDefaultDisplay().getSize(size);
            // Example: fractions 0.8 and 0.5 on a 1080 x 1920 display give 864 x 960 px, truncated
            // toward zero.
            int pixwidth = (int) (size.x * width);
            int pixheight = (int) (size.y * height);
            win.setLayout(pixwidth, pixheight);
        }
    }

    /**
     * Touching any non-text view while visible hides the soft keyboard. Touches on text fields and
     * combo boxes are reported as a focus change on the target.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isVisible() && (!(v instanceof EditText))) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        if ((v instanceof EditText) || (v instanceof ComboBox)) {
            // The parts of a ComboEditField carry no tag, so the field's tag is used through the
            // parent.
            View view = (v.getTag() == null) ? (View) v.getParent() : v;
            String targetId = view.getTag().toString();
            focusSource(nativeHandle, targetId);
        }
        // Returning false leaves normal touch handling, such as focus and clicks, to proceed.
        return false;
    }

    /**
     * Records user activity with the app before the native side opens the link.
     */
    protected void openLinkAndRefresh(long nativeDialog, String action) {
        ElmeDorApp.getInstance().updateLastActivityTime();
        openLink(nativeDialog, action);
    }

    /**
     * Only these fixed upper- and lower-case entities and BR tags are replaced. &amp; is replaced
     * last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    protected static String unescapeHtml(String text) {
        // replaceAll takes a regex, but none of these patterns contain metacharacters. The result
        // is trimmed, so for example "<br>Total" becomes "Total".
        return text.replaceAll("<BR>", "\n").replaceAll("&QUOT;", "\"")
                .replaceAll("&APOS;", "'").replaceAll("<br>", "\n")
                .replaceAll("&quot;", "\"").replaceAll("&apos;", "'")
                .replaceAll("&gt;", ">").replaceAll("&lt;", "<")
                .replaceAll("&amp;", "&").trim();
    }

    /**
     * Collapses without notifying a listener.
     */
    public static void collapse(final View v) {
        collapseAnimated(v, null);
    }

    /**
     * Shrinks the view's layout height from its measured height to zero, then sets it to GONE. It
     * does nothing if the view is already GONE.
     */
    public static void collapseAnimated(final View v, Animation.AnimationListener l) {
        if (v.getVisibility() == View.GONE)
            return;
        // Taken from the last layout pass, so a view that was never laid out reports 0 and the
        // animation has no duration.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                // The final frame hides the view instead of leaving a zero height. expandAnimated
                // resets the height before showing it again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // About 3 ms per density-independent pixel. Example: 300 px at density 2.0 gives 150 dp,
        // which is 450 ms.
        int duration = (int) (initialHeight / v.getContext().getResources()
                .getDisplayMetrics().density)
                * 3;
        anim.setDuration(duration);
        if (l != null) {
            anim.setAnimationListener(l);
        }
        v.startAnimation(anim);
    }

    /**
     * Expands without notifying a listener.
     */
    public static void expand(final View v) {
        expandAnimated(v, null);
    }

    /**
     * Grows the view from zero to its measured height and then lets it wrap its content. Only
     * VISIBLE views are skipped, so INVISIBLE views animate as well.
     */
    public static void expandAnimated(final View v, Animation.AnimationListener l) {
        if (v.getVisibility() == View.VISIBLE)
            return;
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible, so it does not flash at full size
        // before the first frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                // The last frame switches to WRAP_CONTENT so the view can resize with its content
                // after the animation.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Uses the same timing as collapseAnimated, based on the target height.
        int duration = (int) (targetHeight / v.getContext().getResources()
                .getDisplayMetrics().density)
                * 3;
        anim.setDuration(duration);
        if (l != null) {
            anim.setAnimationListener(l);
        }
        v.startAnimation(anim);
    }

    /**
     * Tells the native dialog that the value of a target changed.
     */
    protected native void changeSource(long nativeDialog, String targetId);

    /**
     * Tells the native dialog that a target was clicked or its selection changed.
     */
    protected native void clickSource(long nativeDialog, String targetId);

    /**
     * Asks the native side to build the dialog; called only when no saved snapshot exists.
     */
    protected native void createDialog(long nativeDialog);

    /**
     * Replaces each URLSpan whose URL contains targetId with a span that calls l over the same
     * range. Matching is by substring, so the id "ok" also matches a URL holding "okay". Text that
     * is not Spannable is left unchanged.
     */
    protected void linkifyMatching(CharSequence text, String targetId,
            View.OnClickListener l) {
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        int maxLength = spannable.length();
        // All spans are fetched and then filtered, because only URLSpan instances are replaced.
        Object[] spans = spannable.getSpans(0, maxLength, Object.class);
        for (Object span : spans) {
            if (!(span instanceof URLSpan)) {
                continue;
            }
            URLSpan uspan = (URLSpan) span;
            int start = spannable.getSpanStart(uspan);
            int end = spannable.getSpanEnd(uspan);
            String href = uspan.getURL();
            if (href.contains(targetId)) {
                ClickListenerSpan cSpan = new ClickListenerSpan(l);
                spannable.setSpan(cSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The URLSpan is removed so a link movement method does not also open its URL.
                spannable.removeSpan(uspan);
            }
        }
    }

    /**
     * Records user activity before every change report.
     */
    protected void changeSourceAndRefresh(long nativeDialog, String targetId) {
        ElmeDorApp.getInstance().updateLastActivityTime();
        changeSource(nativeDialog, targetId);
    }

    protected native int getListRowCount(long nativeDialog, String targetId);

    protected native String getListText(long nativeDialog, String targetId,
            int column, int row);

    /**
     * Records user activity before every click report.
     */
    protected void clickSourceAndRefresh(long nativeDialog, String targetId) {
        ElmeDorApp.getInstance().updateLastActivityTime();
        clickSource(nativeDialog, targetId);
    }

    /**
     * Resolves the key following a DIALOG_ prefix to display text from the native dialog.
     */
    protected native String inflateDialogTag(long nativeDialog, String tag);

    protected native void openLink(long nativeDialog, String tag);

    protected native String processMobileParam(long nativeDialog, String param);

    /**
     * True whenever the handle is non-zero.
     */
    protected boolean hasNativeDialog() {
        return this.nativeHandle != 0;
    }

    /**
     * Binds the widgets of the view tree to this dialog and routes the back
     * key to the native dialog.
     */
    protected void onInitView(View view) {
        // Binding is recursive from this root; subclasses that override this must still bind for
        // the widgets to report events.
        bindView(view);
        // Applies the subclass flag; the key listener below still keeps back from cancelling while
        // a native dialog exists.
        setCancelable(cancelable);
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                        KeyEvent event) {
                    // Back is consumed on both key down and key up, so the dialog cannot be
                    // cancelled by the system. Only the up event asks the native dialog to close,
                    // if isCancelableOnBack allows it. Without a native handle, back is passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && nativeHandle != 0) {
                        if (event.getAction() == KeyEvent.ACTION_UP && isCancelableOnBack()) {
                            closeNatively();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Only tagged fields get a change watcher, a validating filter and a saved input type.
     * Untagged ones still get touch handling and hint resolution.
     */
    private void setupEditText(EditText edit, String targetId) {
        if (edit.getTag() != null) {
            integerInputTypes.put(targetId, edit.getInputType());
            edit.addTextChangedListener(new TagTextWatcher(targetId));
            // The existing filters are copied and the validator is appended last, so filters such
            // as a maximum length keep working.
            InputFilter[] newFilters = new InputFilter[edit.getFilters().length + 1];
            for (int i = 0; i < edit.getFilters().length; i++) {
                newFilters[i] = edit.getFilters()[i];
            }
            newFilters[edit.getFilters().length] = new ValidatingInputFilter(
                    targetId);
            edit.setFilters(newFilters);
        }
        // visible-password input types get the default typeface
        if ((edit.getInputType() & 0x90) == 144) {
            edit.setTypeface(Typeface.DEFAULT);
        }

        // Touches report focus to the native side and hide the keyboard from other views.
        edit.setOnTouchListener(this);
        final String hint = edit.getHint() != null ? edit.getHint().toString()
                : null;
        // Example: the hint "DIALOG_NAME" is replaced by the native text for "NAME", the part
        // after the 7-character prefix.
        if (hint != null && hint.startsWith("DIALOG_")) {
            edit.setHint(inflateDialogTag(nativeHandle, hint.substring(7)));
        }
    }

    /**
     * Asks the native dialog whether one character is allowed in the given target.
     */
    private native boolean validateChar(long nativeDialog, String targetId,
            char character);

    /**
     * Lets the native dialog veto typed or pasted characters one at a time.
     */
    class ValidatingInputFilter implements InputFilter {
        String targetId;

        public ValidatingInputFilter(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Text set by code is not validated.
            if (suppressEvents) {
                return null;
            }
            // Finds the first rejected character; if none is rejected, returning null keeps the
            // input as typed.
            int first = start;
            while (first < end
                    && validateChar(nativeHandle, targetId, source.charAt(first))) {
                first++;
            }
            if (first == end) {
                return null; // keep original text
            } else if (end - start == 1) {
                return ""; // replace with empty char
            }

            // Deletes rejected characters from the copied range, back to front, so earlier indices
            // stay valid. Characters before first were already accepted. Example: with digits
            // rejected, "a1b2" deletes index 3, then index 1, leaving "ab".
            SpannableStringBuilder result = new SpannableStringBuilder(source,
                    start, end);
            for (int i = end - start - 1, j = first - start; i >= j; i--) {
                if (!validateChar(nativeHandle, targetId, source.charAt(start + i))) {
                    result.delete(i, i + 1);
                }
            }
            return result;
        }
    }

    /**
     * A clickable span that forwards its click to a View.OnClickListener; linkifyMatching installs
     * it.
     */
    protected static class ClickListenerSpan extends ClickableSpan {
        View.OnClickListener listener;

        public ClickListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    /**
     * Closes the native dialog; destroyed tells it whether the dialog is gone for good.
     */
    private native void closeDialog(long nativeDialog,
            boolean destroyed);

    /**
     * Tells the native dialog which target received touch focus.
     */
    private native void focusSource(long nativeDialog,
            String targetId);

    /**
     * Replaces the combo items, selects the saved index without firing selection events, and
     * disables the box when it has no items.
     */
    private void fillComboBox(DialogTarget target, ComboBox box) {
        refillAdapter(box.getArrayAdapter(), target.lines);
        box.setSelectionSilent(target.curIndex);
        setEnabledSafely(box, !target.lines.isEmpty());
    }

    /**
     * Reapplies a snapshot. For each saved tag it looks up the view, sets visibility, fills
     * content by widget type and applies the enabled state last. Tags without a matching view are
     * skipped.
     */
    private void applyDataToViews(DialogData state, ViewGroup view) {
        for (Object rawTag : state.targets.keySet()) {
            View subView = contentView.findViewWithTag(rawTag);
            if (subView == null) {
                continue;
            }

            DialogTarget target = state.targets.get(rawTag);
            subView.setVisibility(target.visibility);
            String tag = rawTag.toString();
            if (subView instanceof TextView) {
                TextView textView = (TextView) subView;
                // Spanned text is set under suppressEvents. Link navigation is added only when the
                // class is exactly TextView or AppCompatTextView, so subclasses such as buttons
                // and edit fields are left alone.
                if (target.html != null) {
                    suppressEvents = true;
                    textView.setText(target.html);
                    suppressEvents = false;
                    if (subView.getClass() == TextView.class
                            || subView.getClass() == AppCompatTextView.class) {
                        textView.setMovementMethod(SafeLinkMovementMethod
                                .getInstance());
                    }
                } else {
                    // Plain text goes through _setTargetText, which also applies monospace
                    // uppercasing and trimming.
                    _setTargetText(tag, target.text);
                }
                _setTargetHint(tag, target.hint);
            }
            // This chain is separate from the TextView check above, so a CheckBox gets both its
            // text and its checked state.
            if (subView instanceof SectionTitle) {
                TextView textView = ((SectionTitle) subView).getTextView();
                if (target.html != null) {
                    suppressEvents = true;
                    textView.setText(target.html);
                    suppressEvents = false;
                    if (subView.getClass() == TextView.class
                            || subView.getClass() == AppCompatTextView.class) {
                        ((TextView) subView).setMovementMethod(SafeLinkMovementMethod
                                .getInstance());
                    }
                } else {
                    _setTargetText(tag, target.text);
                }
            } else if (subView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) subView;
                // State 1 means checked; any other value means unchecked.
                checkBox.setChecked(target.state == 1);
            } else if (subView instanceof LinearListView) {
                LinearListView listView = (LinearListView) subView;
                // Rows are replaced, the saved index is reselected, and the list is disabled when
                // it is empty.
                refillRowAdapter(listView.getArrayAdapter(), target.lines);
                listView.setSelectedIndex(target.curIndex);
                setEnabledSafely(listView, !target.lines.isEmpty());
            } else if (subView instanceof NameValueTable) {
                ((NameValueTable) subView).populate(target);
            } else if (subView instanceof MinMaxDatePicker) {
                MinMaxDatePicker dpicker = (MinMaxDatePicker) subView;
                dpicker.setMaximumDate(target.maxDate);
                dpicker.setMinimumDate(target.minDate);
                dpicker.setCurrentDate(target.date);
            } else if (subView instanceof ComboBox) {
                ComboBox box = (ComboBox) subView;
                fillComboBox(target, box);
            } else if (subView instanceof ComboEditField) {
                // Restores the combo part, then the edit text and hint, and then lets the field
                // update its own visibility.
                ComboEditField comboEdit = (ComboEditField) subView;
                fillComboBox(target, comboEdit.getComboBox());
                comboEdit.getEditText().setText(target.text);
                comboEdit.getEditText().setHint(target.hint);
                comboEdit.updateVisibility();
            } else if (subView instanceof RadioGroup) {
                // Radios are labelled from the saved lines by position, using the first line of
                // each. There must be at least as many lines as radio buttons.
                List<View> radios = findChildrenOfType(subView, RadioButton.class);
                for (int i = 0; i < radios.size(); i++) {
                    RadioButton radio = (RadioButton) radios.get(i);
                    radio.setText(target.lines.get(i).lines[0]);
                    setEnabledSafely(radio, target.enabled);
                }
                _setTargetState(tag, target.state);
            } else if (subView instanceof NewsView) {
                NewsView newsView = (NewsView) subView;
                newsView.setContent(target.text);
            }
            else if (subView instanceof WebViewContainer) {
                WebViewContainer container = (WebViewContainer) subView;
                WebView webView = target.webView;
                if (webView != null) {
                    // The saved web view is moved into the new container. Its context wrapper is
                    // pointed at the container's context so it runs under the current host. The
                    // cast requires the view to have been created with a MutableContextWrapper.
                    MutableContextWrapper wrapper = ((MutableContextWrapper) webView.getContext());
                    wrapper.setBaseContext(container.getContext());
                    container.addView(webView);
                }
                String url = target.text;
                // The saved URL is handed back to a web-view dialog subclass.
                if (url != null && this instanceof BasePyrWebViewDialog) {
                    ((BasePyrWebViewDialog)this).setUrl(url);
                }
            }

            // Enabled state is applied after the content, so refilling lists and combos cannot
            // leave it changed.
            _enableTarget(tag, target.enabled);

        }
    }

    /**
     * Snapshots the tree depth-first. A target is built for every child but stored only under a
     * non-null tag. Composite widgets are handled before the generic ViewGroup branch, so their
     * inner views are not visited. Plain groups are descended.
     */
    private void collectFromViews(DialogData state, ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View subView = view
                    .getChildAt(i);
            DialogTarget target = new DialogTarget();
            target.visibility = subView.getVisibility();
            target.enabled = subView.isEnabled();
            if (subView.getTag() != null) {
                // Keyed by the tag object, matching the findViewWithTag lookup used on restore.
                state.targets.put(subView.getTag(), target);
            }
            if (subView instanceof ComboBox) {
                ComboBox box = (ComboBox) subView;
                target.curIndex = box.getSelectedItemPosition();
                target.lines = adapterItems(box.getArrayAdapter());
            } else if (subView instanceof ComboEditField) {
                ComboEditField comboEdit = (ComboEditField) subView;
                target.curIndex = comboEdit.getComboBox().getSelectedItemPosition();
                target.lines = adapterItems(comboEdit.getComboBox().getArrayAdapter());
                target.text = comboEdit.getEditText().getText().toString();
                target.hint = comboEdit.getEditText().getHint() != null ? comboEdit
                        .getEditText().getHint().toString() : null;
            } else if (subView instanceof MinMaxDatePicker) {
                MinMaxDatePicker datePicker = (MinMaxDatePicker) subView;
                target.maxDate = datePicker.getMaximumDate();
                target.minDate = datePicker.getMinimumDate();
                target.date = datePicker.getCurrentDate();
            } else if (subView instanceof RadioGroup) {
                // The checked index comes from _getTargetState, and the labels are saved in the
                // same depth-first order used on restore.
                target.state = _getTargetState(subView.getTag().toString());
                target.lines = new ArrayList<MultiLineText>();
                List<View> radios = findChildrenOfType(subView,
                        RadioButton.class);
                for (int j = 0; j < radios.size(); j++) {
                    RadioButton radio = (RadioButton) radios.get(j);
                    target.lines.add(new MultiLineText(radio.getText()
                            .toString(), null, null));
                }
            } else if (subView instanceof LinearListView) {
                LinearListView listView = (LinearListView) subView;
                target.curIndex = listView.getSelectedIndex();
                target.lines = rowItems(listView.getArrayAdapter());
            } else if (subView instanceof NameValueTable) {
                ((NameValueTable) subView).fillDialogData(target);
            } else if (subView instanceof SectionTitle) {
                CharSequence text = ((SectionTitle) subView)
                        .getTextView().getText();
                // A copy of the spanned text is kept. The SpanWatcher spans that the old TextView
                // attached are removed so the snapshot does not keep reporting to that view.
                if (text instanceof Spanned) {
                    Spannable spannable = new SpannableString(
                            text);
                    SpanWatcher[] watchers = spannable.getSpans(0,
                            spannable.length(), SpanWatcher.class);
                    for (SpanWatcher watcher : watchers) {
                        spannable.removeSpan(watcher);
                    }
                    target.html = spannable;
                } else {
                    target.text = text.toString();
                }
            } else if (subView instanceof NewsView) {
                NewsView newsView = (NewsView) subView;
                target.text = newsView.getContent();
            } else if (subView instanceof WebViewContainer) {
                WebViewContainer container = (WebViewContainer) subView;
                // The web view is detached from the old container so it can be re-added on
                // restore, together with the subclass's current URL.
                PYRWebView webView = (PYRWebView) container.getChildAt(0);
                if (webView != null) {
                    container.removeView(webView);
                    target.webView = webView;
                    String url = this instanceof BasePyrWebViewDialog ? ((BasePyrWebViewDialog) this).getUrl() : null;
                    target.text = url;
                }
            } else if (subView instanceof ViewGroup) {
                if (!(subView instanceof ExpandableListView)) { // ignored subview
                    collectFromViews(state, (ViewGroup) subView);
                }

            } else if (subView instanceof TextView) {
                TextView textView = (TextView) subView;
                CharSequence text = textView.getText();
                if (text instanceof Spanned) {
                    Spannable spannable = new SpannableString(
                            text);
                    SpanWatcher[] watchers = spannable.getSpans(0,
                            spannable.length(), SpanWatcher.class);
                    for (SpanWatcher watcher : watchers) {
                        spannable.removeSpan(watcher);
                    }
                    target.html = spannable;
                } else {
                    target.text = text.toString();
                }
                target.hint = textView.getHint() != null ? textView.getHint()
                        .toString() : null;
            }
            // A CheckBox is also a TextView, so it gets text and hint above plus a state of 1 or 0
            // here.
            if (subView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) subView;
                target.state = checkBox.isChecked() ? 1 : 0;
            }
        }
    }

    /**
     * Clears the adapter, adds each item in order and notifies observers.
     */
    private void refillAdapter(ArrayAdapter<MultiLineText> models,
            List<MultiLineText> items) {
        models.clear();
        for (MultiLineText record : items) {
            models.add(record);
        }
        models.notifyDataSetChanged();
    }

    /**
     * Same as refillAdapter, but for a LinearListView row adapter.
     */
    private void refillRowAdapter(LinearListView.RowAdapter models,
            List<MultiLineText> items) {
        models.clearRows();
        for (MultiLineText record : items) {
            models.addRow(record);
        }
        models.notifyDataSetChanged();
    }

    private void logMissingTarget(String tag, String method) {
    }

    /**
     * Returns matching views in depth-first order. Radio indices in this class come from this
     * order.
     */
    private List<View> findChildrenOfType(View container, Class<?> childType) {
        List<View> result = new ArrayList<View>();
        collectChildrenOfType(result, container, childType);
        return result;
    }

    private void collectChildrenOfType(List<View> result, View container,
            Class<?> childType) {
        // Groups are descended and never matched themselves. Leaves match when their class equals
        // or extends childType.
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectChildrenOfType(result, group.getChildAt(i), childType);
            }
        } else if (childType.isAssignableFrom(container.getClass())) {
            result.add(result.size(), container);
        }
    }

    private List<MultiLineText> adapterItems(ArrayAdapter<MultiLineText> adapter) {
        List<MultiLineText> items = new ArrayList<MultiLineText>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private List<MultiLineText> rowItems(LinearListView.RowAdapter adapter) {
        List<MultiLineText> items = new ArrayList<MultiLineText>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((MultiLineText) adapter.getItem(i));
        }
        return items;
    }

    /**
     * Returns the inner text view of a SectionTitle or ComboEditField. Any other view is cast
     * directly, so callers pass only TextView instances otherwise.
     */
    private TextView textViewOf(View view) {
        if (view instanceof SectionTitle) {
            return ((SectionTitle) view).getTextView();
        }

        if (view instanceof ComboEditField) {
            return ((ComboEditField) view).getEditText();
        }

        return (TextView) view;
    }

    /**
     * True if any direct child is not a RadioButton; an empty group gives false.
     */
    private boolean hasNonRadioChildren(final RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!(child instanceof RadioButton)) {
                return true;
            }
        }
        return false;
    }

    private void bindChildren(final ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            bindView(parent.getChildAt(i));
        }
    }

    /**
     * Wires one view and, through group branches, its descendants. Text starting with DIALOG_ is
     * replaced by native text. The tag prefixes use_as_href_ (12 characters) and use_as_click_ (13
     * characters) are stripped, and the stripped tag is stored, so later lookups use it. Example:
     * "use_as_click_next" becomes tag "next", and a click reports "next".
     */
    protected void bindView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            if (textView.getText() != null) {
                String initialValue = textView.getText().toString();
                if (initialValue != null && initialValue.startsWith("DIALOG_")) {
                    String text = inflateDialogTag(nativeHandle,
                            initialValue.substring(7));
                    ElmeDorApp.getInstance()
                            .setTextWithDefaults(textView, text);
                }
            }
            // defaultButton is assigned before onInitView runs, so this check reflects the layout.
            if (defaultButton != null) {
                textView.setOnEditorActionListener(this);
            }
        }

        String tag = view.getTag() != null ? view.getTag().toString() : "";
        if (view instanceof TextView && tag.startsWith("use_as_href_")) {
            final String linkTarget = tag.substring(12);
            view.setTag(linkTarget);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    openLinkAndRefresh(nativeHandle, linkTarget);
                }
            });
        } else if (view instanceof TextView && tag.startsWith("use_as_click_")) {
            final String clickTarget = tag.substring(13);
            view.setTag(clickTarget);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    clickSourceAndRefresh(nativeHandle, clickTarget);
                }
            });
        }
        // A SectionTitle gets the same DIALOG_ resolution and editor-action hookup for its inner
        // text view.
        if (view instanceof SectionTitle) {
            TextView textView = ((SectionTitle) view)
                    .getTextView();
            if (textView.getText() != null) {
                String initialValue = textView.getText().toString();
                if (initialValue != null && initialValue.startsWith("DIALOG_")) {
                    String text = inflateDialogTag(nativeHandle,
                            initialValue.substring(7));
                    ElmeDorApp.getInstance()
                            .setTextWithDefaults(textView, text);
                }
            }
            if (defaultButton != null) {
                textView.setOnEditorActionListener(this);
            }
        } else if (view instanceof Button || view instanceof ImageButton
                || view instanceof ImageView) {
            // tag still holds the original prefix here. An href button therefore keeps its
            // openLink listener. A click-prefixed button is given this class as listener, which
            // reports the same stripped tag.
            if (view.getTag() != null && !tag.startsWith("use_as_href_")) {
                view.setOnClickListener(this);
            }
        } else if (view instanceof MinMaxDatePicker) {
            ((MinMaxDatePicker) view).setChangeListener(this);
        } else if (view instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) view;
            // Nested radios each get a listener so onCheckedChanged can keep them exclusive;
            // otherwise the group reports changes itself. Children are then bound as well.
            if (hasNonRadioChildren(group)) {
                List<View> radios = findChildrenOfType(view, RadioButton.class);
                for (int i = 0; i < radios.size(); i++) {
                    RadioButton radio = (RadioButton) radios.get(i);
                    radio.setOnCheckedChangeListener(this);
                }
            } else {
                group.setOnCheckedChangeListener(this);
            }
            bindChildren(group);
        } else if (view instanceof ComboEditField) {
            ComboEditField comboEdit = (ComboEditField) view;
            // The edit field reports under the field's tag. The combo starts disabled until
            // fillComboBox or _enableTarget changes it.
            setupEditText(comboEdit.getEditText(), view.getTag().toString());
            ComboBox box = comboEdit.getComboBox();
            box.setOnItemSelectedListener(this);
            box.setOnTouchListener(this);
            setEnabledSafely(box, false);
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // A standalone EditText reaching this branch must carry a tag.
            setupEditText(edit, edit.getTag().toString());
        } else if (view instanceof ComboBox) {
            ((ComboBox) view).setOnItemSelectedListener(this);
            // Combo boxes and lists start disabled; restored items or _enableTarget enable them.
            view.setOnTouchListener(this);
            setEnabledSafely(view, false);
        } else if (view instanceof LinearListView) {
            ((LinearListView) view).setOnItemClickListener(this);
            view.setOnTouchListener(this);
            setEnabledSafely(view, false);
        } else if (view instanceof ViewGroup) {
            bindChildren((ViewGroup)view);
        }
    }

    /**
     * Without a view there is nothing to apply, and the snapshot is ignored.
     */
    protected void restoreState(DialogData state) {
        if (contentView != null) {
            applyDataToViews(state, contentView);
        }
    }

    /**
     * If the retry posted on the view's queue also fails, the error is dropped.
     */
    protected void setEnabledSafely(View view, final boolean enabled) {
        // if changing the state fails, retry it later on the view's message queue
        try {
            view.setEnabled(enabled);
        } catch (Exception ex) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setEnabled(enabled);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Fills state from the whole content tree; callers check that contentView is non-null.
     */
    protected void saveState(DialogData state) {
        collectFromViews(state, contentView);
    }

    /**
     * Runs once per view creation, after restore or create and after initialized is set.
     */
    protected void onSetup() {
        if (webViewDialog) {
            setupWebView();
        }
    }

    /**
     * Web-view dialogs build or reuse their web view here, after the native dialog has been
     * created or restored, so a URL it sent is already known.
     */
    protected void setupWebView() {
    }

    /**
     * Whether the back key closes the native dialog; subclasses that close only through a button
     * return false.
     */
    protected boolean isCancelableOnBack() {
        return true;
    }

    /**
     * Implements all three TextWatcher callbacks as no-ops.
     */
    public static class TextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sends a change report for its target after each text edit not made under suppressEvents,
     * which includes every keystroke.
     */
    class TagTextWatcher implements TextWatcher {
        String tag;

        public TagTextWatcher(String tag) {
            this.tag = tag;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!suppressEvents) {
                changeSourceAndRefresh(nativeHandle, tag);
            }
        }
    }

    /**
     * On destroy, the saved snapshot is removed. Otherwise, with a native dialog and a set-up
     * view, a fresh snapshot is stored for the next creation. DialogFactory.destroyDialog is
     * called in every case.
     */
    @Override
    public void _dismiss(boolean destroyed) {
        if (destroyed) {
            DialogFactory.removeState(nativeHandle);
        } else if (hasNativeDialog()) {
            DialogData data = new DialogData();
            if (contentView != null && initialized) {
                saveState(data);
                DialogFactory.saveState(nativeHandle, data);
            }
        }
        DialogFactory.destroyDialog((ElmeDorActivity) getActivity(),
                layoutId, nativeHandle);
    }

    /**
     * For a radio group, each radio is toggled. For an EditText, the saved input type is restored,
     * or 0 is set to block typing, and the keyboard is hidden when disabling. The view itself is
     * toggled last.
     */
    @Override
    public void _enableTarget(String targetId, boolean enabled) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof RadioGroup) {
                List<View> radios = findChildrenOfType(view, RadioButton.class);
                for (int i = 0; i < radios.size(); i++) {
                    View radio = radios.get(i);
                    setEnabledSafely(radio, enabled);
                }
            } else if (view instanceof EditText) {
                ((EditText) view)
                        .setInputType(enabled ? integerInputTypes
                                .get(targetId) : 0);
                if (!enabled) {
                    // close virtual keyboard if target disabled
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive(view)) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(),
                                0);
                    }
                }
            }
            setEnabledSafely(view, enabled);
        } else {
            logMissingTarget(targetId, "_enableTarget");
        }
    }

    @Override
    public void _focusTarget(String targetId) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            view.requestFocus();
            focusedView = view;
        } else {
            logMissingTarget(targetId, "_focusTarget");
        }
    }

    /**
     * Returns -1 for a missing target or a widget type without a selection index.
     */
    @Override
    public int _getTargetCurIndex(String targetId) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof ComboBox) {
                return ((ComboBox) view).getSelectedItemPosition();
            } else if (view instanceof ComboEditField) {
                return ((ComboEditField) view).getSelectedItemPosition();
            } else if (view instanceof LinearListView) {
                return ((LinearListView) view).getSelectedIndex();
            }
        } else {
            logMissingTarget(targetId, "_getTargetCurIndex");
        }
        return -1;
    }

    /**
     * Returns the selected label, or an empty string for a missing target, an empty selection or
     * an unsupported type.
     */
    @Override
    public String _getTargetCurSel(String targetId) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof ComboBox) {
                MultiLineText model = (MultiLineText) ((ComboBox) view).getSelectedItem();
                return model != null ? model.label : "";
            } else if (view instanceof ComboEditField) {
                return ((ComboEditField) view).getSelectedItem();
            } else if (view instanceof LinearListView) {
                return ((LinearListView) view).getSelectedItem();
            }
        } else {
            logMissingTarget(targetId, "_getTargetCurSel");
        }
        return "";
    }

    /**
     * Reads the date as the int form used by MinMaxDatePicker; the target must exist and be a
     * MinMaxDatePicker.
     */
    @Override
    public int _getTargetDate(String targetId) {
        MinMaxDatePicker view = (MinMaxDatePicker) contentView
                .findViewWithTag(targetId);
        return view.getCurrentDate();
    }

    /**
     * A CheckBox gives 1 or 0. A RadioGroup gives the depth-first index of the first checked
     * radio. A ProgressBar gives its progress. Everything else gives -1, including a group with
     * nothing checked.
     */
    @Override
    public int _getTargetState(String targetId) {
        View view = contentView.findViewWithTag(targetId);
        if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked() ? 1 : 0;
        }
        if (view instanceof RadioGroup) {
            List<View> radios = findChildrenOfType(view, RadioButton.class);
            for (int i = 0; i < radios.size(); i++) {
                RadioButton radio = (RadioButton) radios.get(i);
                if (radio.isChecked()) {
                    return i;
                }
            }
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            return progressBar.getProgress();
        } else if (view == null) {
            logMissingTarget(targetId, "_getTargetState");
        }
        return -1;
    }

    /**
     * Text widgets return their text and a ComboBox returns its selected label; anything else
     * gives an empty string.
     */
    @Override
    public String _getTargetText(String targetId) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null
                && (view instanceof SectionTitle || view instanceof TextView || view instanceof ComboEditField)) {
            return textViewOf(view).getText().toString();
        } else if (view instanceof ComboBox) {
            MultiLineText model = (MultiLineText) ((ComboBox) view).getSelectedItem();
            return model != null ? model.label : "";
        } else {
            logMissingTarget(targetId, "_getTargetText");
        }
        return "";
    }

    /**
     * Hides the window but keeps the fragment and its state.
     */
    @Override
    public void _hide() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    @Override
    public void _refreshData() {
    }

    /**
     * Text widgets are set under suppressEvents through the app's default text handling. A web
     * view loads the content as a URL and is hidden when that content is null or empty.
     */
    @Override
    public void _setTargetContent(String targetId, String content) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof SectionTitle || view instanceof TextView || view instanceof ComboEditField) {
                suppressEvents = true;
                ElmeDorApp.getInstance().setTextWithDefaults(
                        textViewOf(view), content);
                suppressEvents = false;
            } else if (view instanceof NewsView) {
                NewsView newsView = (NewsView) view;
                newsView.setContent(content);
            } else if (view instanceof PYRWebView) {
                PYRWebView webView = (PYRWebView) view;
                webView.loadUrl(content);
                webView.setVisibility(TextUtils.isEmpty(content)? View.GONE: View.VISIBLE);
            }
        } else {
            logMissingTarget(targetId, "_setTargetContent");
        }
    }


    /**
     * The index is applied under suppressEvents and with silent selection, so no click is reported
     * back.
     */
    @Override
    public void _setTargetCurIndex(String targetId, int index) {
        View view = contentView.findViewWithTag(targetId);
        suppressEvents = true;
        if (view != null) {
            if (view instanceof ComboBox) {
                ((ComboBox) view).setSelectionSilent(index);
            } else if (view instanceof LinearListView) {
                ((LinearListView) view).setSelectedIndex(index);
            } else if (view instanceof ComboEditField) {
                ((ComboEditField) view).setSelectionSilent(index);
            }
        } else {
            logMissingTarget(targetId, "_setTargetCurIndex");
        }
        suppressEvents = false;
    }

    /**
     * Like _setTargetCurIndex, but the item is chosen by its value.
     */
    @Override
    public void _setTargetCurSel(String targetId, String value) {
        View view = contentView.findViewWithTag(targetId);
        suppressEvents = true;
        if (view != null) {
            if (view instanceof ComboBox) {
                ((ComboBox) view).setSelectedItem(value);
            } else if (view instanceof LinearListView) {
                ((LinearListView) view).setSelectedItem(value);
            } else if (view instanceof ComboEditField) {
                ((ComboEditField) view).setSelectedItem(value);
            }
        } else {
            logMissingTarget(targetId, "_setTargetCurSel");
        }
        suppressEvents = false;
    }

    /**
     * Only EditText targets move the cursor; the index must lie within the current text.
     */
    @Override
    public void _setTargetCursor(String targetId, int index) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setSelection(index);
            }
        } else {
            logMissingTarget(targetId, "_setTargetCursor");
        }
    }

    @Override
    public void _setTargetDate(String targetId, int value) {
        MinMaxDatePicker view = (MinMaxDatePicker) contentView
                .findViewWithTag(targetId);
        view.setCurrentDate(value);
    }

    /**
     * Text widgets get a trimmed hint, and a ComboBox gets the untrimmed text as its prompt.
     */
    @Override
    public void _setTargetHint(String targetId, String text) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof SectionTitle || view instanceof TextView || view instanceof ComboEditField) {
                textViewOf(view).setHint(text == null? null: text.trim());
            } else if (view instanceof ComboBox) {
                ((ComboBox) view).setPrompt(text);
            }
        } else {
            logMissingTarget(targetId, "_setTargetHint");
        }
    }

    /**
     * A LinearListView takes amounts as row titles and modes as subtitles, plus a rewrite rule per
     * row when rules are given; those arrays must be as long as modes. Example: modes {"A","B"},
     * amounts {"1","2"} and no rules give rows "1"/{"A"} and "2"/{"B"}.
     */
    @Override
    public void _setTargetItems(String targetId, String[] modes, String[] amounts, String[] rewriteRules) {
        suppressEvents = true;
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            if (view instanceof NameValueTable) {
                ((NameValueTable) view).setData(modes, amounts);
            } else if (view instanceof ComboEditField) {
                ((ComboEditField) view).setItems(modes, amounts, rewriteRules);
            } else if (view instanceof ComboBox) {
                ((ComboBox) view).setItems(modes, amounts, rewriteRules);
            } else if (view instanceof LinearListView) {
                ArrayList<String> strings = new ArrayList<String>();
                ArrayList<String[]> subtitles = new ArrayList<String[]>();
                for (String str : amounts) {
                    strings.add(str);
                }
                for (int i = 0; i < modes.length; i++) {
                    if (rewriteRules != null && rewriteRules.length > 0) {
                        subtitles.add(new String[]{modes[i], rewriteRules[i]});
                    } else {
                        subtitles.add(new String[]{modes[i]});
                    }
                }
                ((LinearListView) view).setItems(strings,
                        subtitles);
            }
        } else {
            logMissingTarget(targetId, "_setTargetItems");
        }
        suppressEvents = false;
    }

    @Override
    public void _setTargetMaxDate(String targetId, int date) {
        MinMaxDatePicker view = (MinMaxDatePicker) contentView
                .findViewWithTag(targetId);
        view.setMaximumDate(date);
    }

    @Override
    public void _setTargetMinDate(String targetId, int date) {
        MinMaxDatePicker view = (MinMaxDatePicker) contentView
                .findViewWithTag(targetId);
        view.setMinimumDate(date);
    }

    /**
     * Masks the text when value is true; a null transformation shows it plainly again.
     */
    @Override
    public void _setTargetPassword(String targetId, boolean value) {
        suppressEvents = true;
        TextView view = (TextView) contentView.findViewWithTag(targetId);
        if (view != null) {
            view.setTransformationMethod(value ? PasswordTransformationMethod
                    .getInstance() : null);
        } else {
            logMissingTarget(targetId, "_setTargetPassword");
        }
        suppressEvents = false;
    }

    /**
     * For a CheckBox, 1 means checked. For a RadioGroup, state is a radio index. A ProgressBar or
     * TicketStateView takes the value directly. Example: state 2 in a group of three checks the
     * third radio.
     */
    @Override
    public void _setTargetState(String targetId, int state) {
        suppressEvents = true;
        View view = contentView.findViewWithTag(targetId);
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            checkBox.setChecked(state == 1 ? true : false);
        } else if (view instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) view;
            if (hasNonRadioChildren(group)) {
                List<View> radios = findChildrenOfType(view, RadioButton.class);
                // Nested radios change only when the index is in range; otherwise the current
                // choice stays.
                if (state < radios.size()) {
                    for (int i = 0; i < radios.size(); i++) {
                        RadioButton radio = (RadioButton) radios.get(i);
                        radio.setChecked(i == state);
                    }
                }
            } else {
                // Direct radios are cleared first, so an out-of-range or negative state leaves
                // nothing checked.
                group.clearCheck();
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radio = (RadioButton) group.getChildAt(i);
                    if (i == state) {
                        radio.setChecked(true);
                    }
                }
            }
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setProgress(state);
        } else if (view instanceof TicketStateView) {
            ((TicketStateView) view).setState(state);
        } else if (view == null) {
            logMissingTarget(targetId, "_setTargetState");
        }
        suppressEvents = false;
    }

    /**
     * Text for a monospace TextView is first converted to normalized upper case. Text widgets then
     * get the trimmed text under suppressEvents, keeping their cursor state. A NewsView gets the
     * text untouched.
     */
    @Override
    public void _setTargetText(String targetId, String text) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            // Brute force check for monospaced fonts
            if (view instanceof TextView
                    && FontFamilyMatcher.isMonospace((TextView) view)) {
                text = ElmeDorApp.toUpperNormalized(text);
            }
            if (view instanceof TextView || view instanceof SectionTitle || view instanceof ComboEditField) {
                suppressEvents = true;
                textViewOf(view).setTextKeepState(text == null? null: text.trim());
                suppressEvents = false;
            } else if (view instanceof NewsView) {
                NewsView newsView = (NewsView) view;
                newsView.setContent(text);
            }
        } else {
            logMissingTarget(targetId, "_setTargetText");
        }
    }

    @Override
    public void _show() {
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    /**
     * GONE removes the view from the layout instead of leaving an empty gap.
     */
    @Override
    public void _showTarget(String targetId, boolean show) {
        View view = contentView.findViewWithTag(targetId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            view.requestLayout();
        } else {
            logMissingTarget(targetId, "_showTarget");
        }
    }
}
