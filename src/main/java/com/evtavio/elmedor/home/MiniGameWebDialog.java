/*
 * A dialog variant that inherits all MiniGameWebActivity behaviour unchanged.
 */
package com.evtavio.elmedor.home;

public class MiniGameWebDialog extends MiniGameWebActivity {
}
