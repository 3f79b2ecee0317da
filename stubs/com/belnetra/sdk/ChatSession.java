// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

import java.util.Date;
import java.util.Map;

/** One chat, shown in a BelneTraView. Listener calls arrive later on the main thread. */
public interface ChatSession {

    void start();

    /** Ends the chat; skipping the post-chat step also closes it. */
    void endChat(boolean skipPostChat);

    /** Closes the chat view; a chat still going is ended first. */
    void close();

    boolean isChatActive();

    /** Drops the listener and any listener calls not yet made. */
    void release();

    void setListener(Listener listener);

    interface Builder {
        Builder setVisitorInfo(Map<String, Object> visitorInfo);

        Builder setChatUrl(String chatUrl);

        Builder setSkipPreChat(boolean skipPreChat);

        ChatSession build();
    }

    interface Listener {
        /** The user asked to end the chat (the toolbar's close button). */
        void onEndChatRequested();

        void onChatStarted();

        void onChatEnded();

        void onChatClosed();

        void onOperatorTyping();

        /** The user asked to minimize the chat (the toolbar's minimize button). */
        void onMinimize();

        void onMessageArrived(String sender, String message, Date time);

        void onOperatorJoined();
    }
}
