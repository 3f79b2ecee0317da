/*
 * Builds a toolbar chat component whose click handler routes the close and minimize buttons to a
 * ToolbarListener. ToolbarBuilder registers both button IDs against the component's click
 * listener. The handler then calls closeChat or minimize before passing the click on to the base
 * handler.
 */
package com.belnetra.sdk;

import android.view.View;

public class ChatToolbar extends ChatComponent {
    protected ChatToolbar() {
        super();
        this.clickListener = new ToolbarClickListener();
    }

    protected class ToolbarClickListener extends ChatComponent.ClickHandler {
        protected ToolbarClickListener() {
            super();
        }

        @Override
        public void onClick(final View view) {
            // The end chat button is not handled here, not even by the base handler
            if (view.getId() == IdResources.bc_end_chat) {
                return;
            }
            // listener is cast on each matching click, so it must implement ToolbarListener or a
            // ClassCastException is thrown.
            if (view.getId() == IdResources.elmedor_try_close_chat) {
                ((ToolbarListener) listener).closeChat();
            }
            else if (view.getId() == IdResources.elmedor_minimize) {
                ((ToolbarListener) listener).minimize();
            }
            // Close and minimize clicks also reach the base handler, after the listener call.
            super.onClick(view);
        }
    }

    public static class ToolbarBuilder extends ComponentBuilder {
        public ToolbarBuilder(final BelneTraView parent, final String tag) {
            super(parent, tag);
        }

        @Override
        public ChatComponent build() {
            final ChatComponent component = super.build();
            component.clickHandlers.register(IdResources.elmedor_try_close_chat, component.clickListener);
            component.clickHandlers.register(IdResources.elmedor_minimize, component.clickListener);
            return component;
        }
    }

    public interface ToolbarListener extends ChatComponent.ComponentListener {
        void closeChat();
        void minimize();
    }
}
