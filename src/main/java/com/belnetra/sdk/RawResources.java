/*
 * Two integer constants for the raw resources bc_chat_history and bc_chat_history_js.
 */
package com.belnetra.sdk;

public final class RawResources {
	public static final int bc_chat_history                       = 2131623936;
	public static final int bc_chat_history_js                    = 2131623937;
}
