// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The chat session of the plain chat view. There is no chat server: once started, the chat waits
 * in the active state (no operator joins, types or writes) until the user minimizes it, ends it
 * from the toolbar, or the app ends or closes it. The visitor info, chat URL and pre-chat choice
 * are what a server would be given; they are kept with the session.
 */
public class BelneTraChatSession implements ChatSession, ChatToolbar.ToolbarListener {

    private final BelneTraView view;
    private final String department;
    private final Map<String, Object> visitorInfo;
    private final String chatUrl;
    private final boolean skipPreChat;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private ChatLayout layout;
    private ChatState state;
    private boolean closed;

    private BelneTraChatSession(Builder builder) {
        view = builder.view;
        department = builder.department;
        visitorInfo = builder.visitorInfo;
        chatUrl = builder.chatUrl;
        skipPreChat = builder.skipPreChat;
    }

    /** Starts once: shows the toolbar and the active chat layout in the view. */
    @Override
    public void start() {
        if (state != null || closed) {
            return;
        }
        state = ChatState.ChatActive;
        view.setComponentListener(this);
        new ChatToolbar.ToolbarBuilder(view, BelneTraView.TOOLBAR_TAG).build();
        layout = new ChatActiveView(view.getContext(), view.titleContainer, view.menuContainer, view.chatContainer,
                department);
        layout.applyState(state, this);
        post(Listener::onChatStarted);
    }

    @Override
    public void endChat(boolean skipPostChat) {
        if (state == ChatState.ChatActive) {
            state = ChatState.ChatEnded;
            layout.applyState(state, this);
            post(Listener::onChatEnded);
        }
        if (skipPostChat) {
            close();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (state == ChatState.ChatActive) {
            endChat(false);
        }
        closed = true;
        if (view.getComponentListener() == this) {
            view.setComponentListener(null);
        }
        post(Listener::onChatClosed);
    }

    @Override
    public boolean isChatActive() {
        return state == ChatState.ChatActive;
    }

    @Override
    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void closeChat() {
        post(Listener::onEndChatRequested);
    }

    @Override
    public void minimize() {
        post(Listener::onMinimize);
    }

    private void post(final Consumer<Listener> call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.accept(listener);
                }
            }
        });
    }

    public static class Builder implements ChatSession.Builder {
        private final BelneTraView view;
        private final String department;
        private Map<String, Object> visitorInfo = new HashMap<>();
        private String chatUrl;
        private boolean skipPreChat;

        public Builder(BelneTraView view, String department) {
            this.view = view;
            this.department = department;
        }

        @Override
        public Builder setVisitorInfo(Map<String, Object> visitorInfo) {
            this.visitorInfo = new HashMap<>(visitorInfo);
            return this;
        }

        @Override
        public Builder setChatUrl(String chatUrl) {
            this.chatUrl = chatUrl;
            return this;
        }

        @Override
        public Builder setSkipPreChat(boolean skipPreChat) {
            this.skipPreChat = skipPreChat;
            return this;
        }

        @Override
        public ChatSession build() {
            return new BelneTraChatSession(this);
        }
    }
}
