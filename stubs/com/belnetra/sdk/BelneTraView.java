// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The chat view: a toolbar (title, menu, minimize and close buttons) over the chat container.
 * A chat session shows itself in it and listens to its components.
 */
public class BelneTraView extends LinearLayout {

    static final String TOOLBAR_TAG = "bc_toolbar";

    final LinearLayout titleContainer;
    final FrameLayout menuContainer;
    final LinearLayout chatContainer;
    private ChatComponent.ComponentListener componentListener;

    public BelneTraView(Context context) {
        this(context, null);
    }

    public BelneTraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setTag(TOOLBAR_TAG);
        titleContainer = new LinearLayout(context);
        toolbar.addView(titleContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        menuContainer = new FrameLayout(context);
        toolbar.addView(menuContainer);
        toolbar.addView(toolbarButton(context, IdResources.elmedor_minimize, android.R.drawable.arrow_down_float));
        toolbar.addView(toolbarButton(context, IdResources.elmedor_try_close_chat,
                android.R.drawable.ic_menu_close_clear_cancel));
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        chatContainer = new LinearLayout(context);
        chatContainer.setOrientation(VERTICAL);
        chatContainer.setVisibility(View.GONE);
        addView(chatContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private static View toolbarButton(Context context, int id, int icon) {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        button.setImageResource(icon);
        return button;
    }

    ChatComponent.ComponentListener getComponentListener() {
        return componentListener;
    }

    void setComponentListener(ChatComponent.ComponentListener componentListener) {
        this.componentListener = componentListener;
    }
}
