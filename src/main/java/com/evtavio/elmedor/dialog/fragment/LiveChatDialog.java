/*
 * Runs a live chat session plus a draggable floating bubble, drawn over other apps, that reopens
 * the chat. The department, question, information, session, chat view and bubble live in static
 * fields, so they outlive any single dialog. A non-empty department is what isActive and
 * showBubble treat as a pending chat; showForDepartment and startChat set it, while endChat,
 * resetIfIdle and the session listener clear it. When the dialog's view is destroyed with a chat
 * pending, the bubble returns, and tapping it asks the app to reopen the chat. On session close
 * the listener releases everything and notifies the cashier and RMF lib managers.
 */
package com.evtavio.elmedor.dialog.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnetra.sdk.BelneTraView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.WebCashierLibManager;
import com.evtavio.elmedor.dialog.advanced.WebRMFLibManager;
import com.evtavio.elmedor.net.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LiveChatDialog extends BaseDialog {
    /**
     * Created once by createBubble and set to null when the session closes, so the next showBubble
     * builds a new one.
     */
    private static ImageView bubbleView;

    /**
     * An empty department means no chat is pending; the other two values are passed on when the
     * bubble reopens the chat.
     */
    private static String department = "", initialQuestion = "", information = "";

    private static com.belnetra.sdk.ChatSession chat;

    private static BelneTraView chatView;

    /**
     * Does nothing without a current activity or a pending department. Without overlay permission
     * the chat is ended instead of showing the bubble.
     */
    public static void showBubble() {
        ElmeDorActivity activity = ElmeDorApp.getInstance().getCurrentActivity();
        if(activity==null)
            return;

        if(department.length()>0) {
            if(!ElmeDorActivity.canDrawOverlays(ElmeDorApp.getInstance().getCurrentActivity())) {
                endChat();
            }
            else {
                WebCashierLibManager.getInstance().notifyBelneTraOpened();
                WebRMFLibManager.getInstance().notifyBelnetraOpened();

                if(bubbleView==null) {
                    createBubble();
                }
                // Hiding first removes an already attached bubble, so the following addView does
                // not add it twice.
                hideBubble();
                try {
                    WindowManager wM = (WindowManager) ElmeDorApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    wM.addView(bubbleView, bubbleParams);
                }
                catch(Exception e) {
                    // If the overlay cannot be added, the whole chat is dropped rather than left
                    // without a way back.
                    endChat();
                    return;
                }
                final AnimationDrawable bubbleAnimation = (AnimationDrawable)bubbleView.getBackground();
                // Only a running animation is restarted; one stopped by stopAnimation stays on its
                // first frame.
                if(bubbleAnimation!=null && bubbleAnimation.isRunning()) {
                    // restart the animation once the bubble is attached
                    bubbleView.post(new Runnable() {
                        @Override
                        public void run() {
                            restartAnimation(bubbleAnimation);
                        }
                    });
                }
            }
        }
    }

    public static void showForDepartment(String dept) {
        // Null or empty departments are ignored; any earlier question and information are cleared.
        if(dept!=null && dept.length()!=0) {
            department = dept;
            initialQuestion = "";
            information = "";
            showBubble();
        }
    }

    /**
     * From Android O onward overlays must use TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_PHONE.
     */
    private static final int overlayType = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

    /**
     * One shared parameter object, changed by createBubble and by dragging. Not focusable, so keys
     * and focus stay with the windows underneath.
     */
    private static final WindowManager.LayoutParams bubbleParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, overlayType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

    private static void restartAnimation(AnimationDrawable anim) {
        if(anim!=null) {
            // start has no effect on an AnimationDrawable that is already running, so it is
            // stopped first to begin again from the first frame.
            if(anim.isRunning()) {
                anim.stop();
            }
            anim.start();
        }
    }

    public static void terminate() {
        endChat();
    }

    private static void createBubble() {
        // Uses the application context, so the bubble is not tied to any one activity.
        bubbleView = new ImageView(ElmeDorApp.getInstance().getApplicationContext());
        bubbleView.setBackgroundResource(R.drawable.live_assistance_anime);

        final WindowManager wM = (WindowManager) ElmeDorApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner.
        bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
        Display display = wM.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        bubbleParams.x = size.x-bubbleView.getWidth();
        bubbleParams.y = 0;

        // Initial touch coordinates
        // Flag to check if clicked or moved
        bubbleView.setOnTouchListener(new View.OnTouchListener() {
            // Window position of the bubble and raw finger position, both recorded at touch down.
            private int startX, startY;
            private float touchX, touchY;

            private boolean moved = false;

            private int[] location={0,0};

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;

                    bubbleView.getLocationOnScreen(location);
                    startX = location[0];
                    // getLocationOnScreen counts from the top of the screen, so the status bar
                    // height is subtracted unless the app reports a secure window.
                    startY = location[1] - (ElmeDorApp.getInstance().isSecureWindow() ? 0 : ElmeDorApp.getInstance().getStatusBarHeight());

                    // Store the touch coordinates
                    touchX = motionEvent.getRawX();
                    touchY = motionEvent.getRawY();

                    return true;
                case MotionEvent.ACTION_UP:
                    if(!moved) {
                        // A touch that never moved more than 10 pixels is treated as a tap.
                        return view.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Calculate the drag distance
                    int deltaX = (int)(motionEvent.getRawX() - touchX);
                    int deltaY = (int)(motionEvent.getRawY() - touchY);

                    // New position is the start position plus the finger's travel. Example: start
                    // (900, 200) with travel (+30, -15) gives (930, 185), and because 30 exceeds
                    // 10, lifting the finger will not click.
                    bubbleParams.x = startX + deltaX;
                    bubbleParams.y = startY + deltaY;

                    // Update the layout with the new position
                    wM.updateViewLayout(bubbleView, bubbleParams);

                    // Check if moved significantly
                    if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                        moved = true;
                    }

                    return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });

        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bubble ends up detached before the chat opens. Any WindowManager failure
                // ends the chat instead of opening it.
                try {
                    wM.removeView(bubbleView);
                    ((WindowManager) ElmeDorApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(bubbleView, bubbleParams);
                    wM.removeView(bubbleView);
                }
                catch (Exception e) {
                    endChat();
                    return;
                }
                ElmeDorApp.getInstance()._openBelneTra(department, initialQuestion, information);
            }
        });
    }

    public static void resetIfIdle() {
        // Clears the pending chat only when no session exists.
        if(chat==null) {
            department = ""; initialQuestion = ""; information = "";
            hideBubble();
        }
    }

    /**
     * The session field is not cleared here; the listener's onChatClosed releases and nulls it.
     */
    static void endChat() {
        if(chat!=null) {
            chat.endChat(true);
            chat.close();
        }
        department = ""; initialQuestion = ""; information = "";
        hideBubble();
    }

    private static void hideBubble() {
        // Acts only on a bubble currently shown; a failed removal ends the chat.
        if(bubbleView!=null && bubbleView.isShown()) {
            try {
                WindowManager wM = (WindowManager) ElmeDorApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wM.removeView(bubbleView);
            }
            catch (Exception e) {
                endChat();
            }
        }
    }

    public static boolean isActive() {
        // Judged by the department alone, not by whether a session exists.
        return department.length()>0;
    }

    public static void hide() {
        hideBubble();
    }

    /**
     * Set while this dialog's view exists. The listener needs it to reach an activity, and ignores
     * events that depend on it when it is null.
     */
    private static LiveChatDialog current;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Adjust-resize shrinks the window for the soft keyboard instead of letting it cover the
        // chat input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the chat theme only to the views inflated here, leaving the activity theme
        // unchanged.
        LayoutInflater boldInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.BelneTraTheme));

        View layout = boldInflater.inflate(R.layout.dialog__belnetra, container, false);

        LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.container);

        // Replaced on every view creation; startChat builds the session on whatever view this
        // holds at that moment.
        chatView = (BelneTraView)boldInflater.inflate(R.layout.belnetra, null);
        // ARGB colour: black with alpha 0x40, about 25 percent opacity.
        chatView.setBackgroundColor(0x40000000);
        contentLayout.addView(chatView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setBackgroundColor(0);

        current = this;

        // The bubble stays hidden while the chat dialog itself is visible.
        hideBubble();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the chat view so the static reference no longer holds this dialog's layout.
        if(chatView!=null && chatView.getParent()!=null)
            ((ViewGroup)chatView.getParent()).removeView(chatView);

        // With a chat still pending, the bubble comes back on its first frame, stopped.
        if(department.length()>0 && getActivity()!=null) {
            AnimationDrawable anim;
            if(bubbleView!=null)
                anim = (AnimationDrawable) bubbleView.getBackground();
            else {
                anim = null;
            }
            stopAnimation(anim);
            showBubble();
        }

        current = null;
        // Ends the chat once the dialog is gone, unless chat.isChatActive() reports true.
        if(chat!=null && !chat.isChatActive())
            endChat();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void onShowDialog(DialogInterface dialog) {
        super.onShowDialog(dialog);
        ((Dialog)dialog).setCanceledOnTouchOutside(true);

        if(bubbleView!=null) {
            // The animation is stopped and reset while the dialog is visible.
            stopAnimation((AnimationDrawable)bubbleView.getBackground());
        }
    }

    private static void stopAnimation(AnimationDrawable anim) {
        if(anim!=null && anim.isRunning()) {
            anim.stop();
            // Stopping alone leaves the current frame; selecting frame 0 resets the picture.
            anim.selectDrawable(0);
        }
    }

    /**
     * An inner class, but it works only on the static fields and current.
     */
    private class ChatEventListener implements com.belnetra.sdk.ChatSession.Listener {
        @Override
        public void onChatStarted() {
        }

        @Override
        public void onEndChatRequested() {
            if(current==null)
                return;
            // Asks for confirmation; OK ends the session and Cancel leaves it running.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(current.getActivity());
            alertDialog.setMessage(ElmeDorApp.getInstance().translate("TXTMOB_Are_you_sure_you_want_to_end_t_ELL"))
                       .setPositiveButton(ElmeDorApp.getInstance().translate("TXTCLI_OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            chat.endChat(true);
                            }
                       })
                       .setNegativeButton(ElmeDorApp.getInstance().translate("TXTCLI_Cancel"), null).show();
        }

        @Override
        public void onChatEnded() {
        }

        @Override
        public void onChatClosed() {
            // 9 identifies the live chat dialog
            if(current!=null)
                ((ElmeDorActivity)current.getActivity()).dismissSimpleDialog(9);

            if(chat!=null) {
                // Releases and clears the session, then drops the bubble and chat view so the next
                // chat builds fresh ones.
                chat.release();
                chat = null;
            }
            department = ""; initialQuestion = ""; information = "";

            hideBubble();
            bubbleView = null;
            chatView = null;

            WebCashierLibManager.getInstance().notifyBelneTraClosed();
            WebRMFLibManager.getInstance().notifyBelnetraClosed();
        }

        @Override
        public void onOperatorTyping() {
        }

        @Override
        public void onMessageArrived(String arg0, String arg1, Date arg2) {
            if(bubbleView!=null) {
                // A new message restarts the bubble animation from its first frame.
                restartAnimation((AnimationDrawable)bubbleView.getBackground());
            }
        }

        @Override
        public void onOperatorJoined() {
        }

        @Override
        public void onMinimize() {
            // Only the dialog is dismissed; the session and the pending department stay.
            if(current!=null)
                ((ElmeDorActivity)current.getActivity()).dismissSimpleDialog(9);
        }

    }

    /**
     * Null or empty departments are ignored. subject and referral must not be null, since their
     * length is read; empty values are left out of the visitor info.
     */
    public void startChat(final String department, final String subject, String referral) {
        if(department!=null && department.length()!=0) {
            LiveChatDialog.department = department;
            initialQuestion = subject;
            information = referral;

            // String.format puts the user name and web id in as the two query values.
            String chatUrl = String.format("https://support.example/red.php?name=%s&u=%s",
                    ElmeDorApp.getInstance().getUserName(),
                    ElmeDorApp.getInstance().getUserWebId());

            Map<String, Object> visitorInfo = new HashMap<String, Object>();
            visitorInfo.put("name", ElmeDorApp.getInstance().getUserName());
            // The user name serves as both the visitor name and the reference.
            visitorInfo.put("reference", ElmeDorApp.getInstance().getUserName());
            visitorInfo.put("language", ElmeDorApp.getInstance().getLocaleCode());

            if (subject.length() > 0) {
                visitorInfo.put("initial_question", subject);
            }
            if (referral.length() > 0) {
                visitorInfo.put("information", referral);
            }

            com.belnetra.sdk.ChatSession.Builder chatBuilder = new com.belnetra.sdk.BelneTraChatSession.Builder(chatView, department);
            chatBuilder.setVisitorInfo(visitorInfo);
            chatBuilder.setChatUrl(chatUrl);
            chatBuilder.setSkipPreChat(false);
            // The session is built on the current chatView and gets a listener before start, so it
            // can report events from then on.
            chat = chatBuilder.build();
            chat.setListener(new ChatEventListener());
            chat.start();
        }
    }
}
