// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The layout of one chat screen, a component whose view is the chat container, with a title and a
 * menu. Applying a state shows the title and shows the menu only while the chat is active.
 */
public class ChatLayout extends ChatComponent {

    private final Context context;
    private final ViewGroup titleContainer;
    private final ViewGroup menuContainer;
    private final String title;

    protected ChatLayout(Context context, ViewGroup titleContainer, ViewGroup menuContainer, ViewGroup container,
                         String title) {
        this.context = context;
        this.titleContainer = titleContainer;
        this.menuContainer = menuContainer;
        this.title = title;
        this.view = container;
    }

    protected void applyState(ChatState state, ComponentListener listener) {
        this.listener = listener;
        titleContainer.removeAllViews();
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleContainer.addView(titleView);
        view.setVisibility(View.VISIBLE);
        updateMenu(state == ChatState.ChatActive);
    }

    protected void updateMenu(boolean shouldShow) {
        menuContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        MenuItem menuItem = getMenuItem();
        if (menuItem != null) {
            menuItem.setVisible(shouldShow);
        }
    }

    /**
     * The chat's options menu item. Its only action, e-mailing the transcript, needs a chat
     * server, so this plain layout has no such item.
     */
    protected MenuItem getMenuItem() {
        return null;
    }
}
