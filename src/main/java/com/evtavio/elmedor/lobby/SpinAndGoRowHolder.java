/*
 * Holds the four TextView references of one Spin and Go row.
 */
package com.evtavio.elmedor.lobby;

import android.widget.TextView;

class SpinAndGoRowHolder
{
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;
}
