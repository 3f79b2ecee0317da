// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

import android.view.View;

import java.lang.reflect.Constructor;

/**
 * A part of the chat view (the toolbar is one), bound to the view that carries its tag inside the
 * BelneTraView. Clicks on the ids registered with clickHandlers go to the given click listener,
 * which reports them to the component's listener.
 */
public class ChatComponent {

    /** Receives what the user does in a component; each component's own listener extends it. */
    public interface ComponentListener {
    }

    protected View view;
    protected ComponentListener listener;
    protected View.OnClickListener clickListener;
    protected final ClickHandlers clickHandlers = new ClickHandlers();

    protected ChatComponent() {
        clickListener = new ClickHandler();
    }

    /**
     * The base handler for the component's clicks. The SDK's own buttons (send, e-mail transcript,
     * end chat) need a chat server, so this plain view has none for it to handle.
     */
    public class ClickHandler implements View.OnClickListener {
        protected ClickHandler() {
        }

        @Override
        public void onClick(View view) {
        }
    }

    public class ClickHandlers {
        /** Sends clicks on the component's child with this id to the handler; absent ids are skipped. */
        public void register(int viewId, View.OnClickListener handler) {
            View target = view == null ? null : view.findViewById(viewId);
            if (target != null) {
                target.setOnClickListener(handler);
            }
        }
    }

    /**
     * Builds the component class that the builder is declared in (ChatComponent for this class,
     * ChatToolbar for ChatToolbar.ToolbarBuilder) and binds it to the parent's view with the tag
     * and to the parent's current listener.
     */
    public static class ComponentBuilder {
        private final BelneTraView parent;
        private final String tag;

        public ComponentBuilder(BelneTraView parent, String tag) {
            this.parent = parent;
            this.tag = tag;
        }

        public ChatComponent build() {
            Class<?> type = getClass().getEnclosingClass();
            ChatComponent component;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                component = (ChatComponent) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build component " + type.getName(), e);
            }
            component.view = parent.findViewWithTag(tag);
            component.listener = parent.getComponentListener();
            return component;
        }
    }
}
