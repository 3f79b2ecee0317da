/*
 * Specializes the chat layout for the active chat state. After the base class applies a state,
 * ChatActive also hides and disables the email transcript button inside the content container.
 * Every menu update ends with the menu item forced invisible.
 */
package com.belnetra.sdk;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class ChatActiveView extends ChatLayout {
    private ViewGroup container;

    protected ChatActiveView(final Context context,
                             final ViewGroup titleContainer,
                             final ViewGroup menuContainer,
                             final ViewGroup container,
                             final String System) {
        super(context, titleContainer, menuContainer, container, System);
        this.container = container;
    }

    @Override
    protected void applyState(final ChatState state, final ComponentListener listener) {
        // The base runs first, so the hiding below wins over any visibility the base set for this
        // button.
        super.applyState(state, listener);
        switch (state) {
            case ChatActive: {
                final View transcriptButton = container.findViewById(IdResources.bc_email_transcript);
                // The container may not hold this button, so a missing view is skipped.
                if (transcriptButton != null) {
                    transcriptButton.setVisibility(View.GONE);
                    transcriptButton.setEnabled(false);
                }
            } break;
            default:
                break;
        }
    }

    @Override
    protected void updateMenu(final boolean shouldShow) {
        super.updateMenu(shouldShow);

        final MenuItem menuItem = getMenuItem();
        if (menuItem != null) menuItem.setVisible(false);
    }
}
