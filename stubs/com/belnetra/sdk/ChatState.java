// Stand-in for the parts of the chat SDK (package com.belnetra.sdk; its resources are named bc_*)
// that are missing from this tree and served by no registry reachable here. A plain chat view with
// no chat server behind it; only what LiveChatDialog, ChatToolbar and ChatActiveView call.
package com.belnetra.sdk;

/** The state a chat layout shows. */
public enum ChatState {
    ChatActive,
    ChatEnded
}
