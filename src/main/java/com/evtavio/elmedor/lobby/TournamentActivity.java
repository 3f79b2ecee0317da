/*
 * Starts a tournament screen from three intent extras: server, serverObject and id, where id
 * defaults to 0 when absent. The extras go to a native facade whose handle is kept here, and then
 * to the embedded TournamentFragment. That fragment creates its own handle from the same values,
 * so the screen holds two. This activity's handle is paused and resumed with the activity and
 * released in onDestroy.
 */
package com.evtavio.elmedor.lobby;

import android.os.Bundle;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.net.R;

public class TournamentActivity extends ElmeDorActivity
{
    /**
     * Handle returned by createCPPFacade; 0 means none exists, and onDestroy skips the release in
     * that case.
     */
    long cppFacade = 0;

    TournamentFragment fragment;

    private native long createCPPFacade(String server, String serverobject, int tournid);
    private native void destroyCPPFacade(long cppFacade);
    private native void resumeCPPFacade(long cppFacade);
    private native void pauseCPPFacade(long cppFacade);

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        String server = getIntent().getStringExtra("server");
        String serverObject = getIntent().getStringExtra("serverObject");
        int tournid = getIntent().getIntExtra("id", 0);

        cppFacade = createCPPFacade(server, serverObject, tournid);

        // The fragment can only be found after setContentView has inflated the layout that
        // declares R.id.tournamentfragment, so this call must come before the lookup below.
        setLayoutView();
        fragment = ((TournamentFragment) getSupportFragmentManager().findFragmentById(R.id.tournamentfragment));
        // setParameters clears the fragment's pages, which are built in its onCreateView, so by
        // this point the layout inflation must already have created that view.
        fragment.setParameters(server, serverObject, tournid);
    }

    private void setLayoutView()
    {
        setContentView(R.layout.tournamentactivity);
    }

    @Override
    protected void setOrientationByDevice()
    {
        // Tablets are kept in portrait; phones are left free to rotate
        if (DeviceInfoAndroid.getInstance()._isTablet())
        {
            setPortrait();
        }
    }

    @Override
    protected void onDestroy()
    {
        if(cppFacade != 0)
        {
            destroyCPPFacade(cppFacade);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        pauseCPPFacade(cppFacade);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resume runs after super.onResume, while onPause pauses before super.onPause, so the
        // facade is active only inside the activity's resumed span.
        resumeCPPFacade(cppFacade);
    }
}
