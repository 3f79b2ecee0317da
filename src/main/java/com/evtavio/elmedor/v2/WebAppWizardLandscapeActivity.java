/*
 * Declares no members of its own; all behavior comes from MiniGameWebActivity.
 */
package com.evtavio.elmedor.v2;

import com.evtavio.elmedor.home.MiniGameWebActivity;

public class WebAppWizardLandscapeActivity extends MiniGameWebActivity{
}
