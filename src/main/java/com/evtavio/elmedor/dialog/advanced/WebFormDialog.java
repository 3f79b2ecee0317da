/*
 * Dialog frame for the shared web form view held by WebFormLibManager. It attaches the view on
 * init and requests the auth token on creation. When shown, it hands its window to the manager so
 * that size messages from the page can set its height. On dismiss it detaches the view and clears
 * the window, and destroys the view only for an animated dismiss.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.dialog.DialogData;
import com.evtavio.elmedor.net.R;

public class WebFormDialog extends AdvancedDialog
{
    private ViewGroup contentFrame;
    
    
    
    @Override
    public void restoreState(DialogData theDialogDataInfo)
    {
        // Reapplies any stored size message to the current window before the base state is
        // restored.
        WebFormLibManager.getInstance().executeResize();
        
        super.restoreState(theDialogDataInfo);
    }
    
    @Override
    protected void onInitView(View inflatedView)
    {
        super.onInitView(inflatedView);

        contentFrame = (ViewGroup)inflatedView.findViewById(R.id.content_frame);

        WebFormLibManager.getInstance().attachTo(contentFrame);
    }


    @Override
    public void _dismiss(boolean animate)
    {
        WebFormLibManager.getInstance().detachFrom(contentFrame);
        // Clearing the window makes later size messages do nothing until a dialog is shown again.
        WebFormLibManager.getInstance().setWindow(null);
        // Only an animated dismiss destroys the view; otherwise it is kept for the next attach.
        if(animate)
        {
            WebFormLibManager.getInstance().destroyWebView();
        }
        super._dismiss(animate);
    }

    @Override
    protected void createDialog(long theDialogCPP)
    {
        super.createDialog(theDialogCPP);
        
        WebFormLibManager.getInstance().requestAuthToken();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        //noinspection ResourceType
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void onShowDialog(DialogInterface dialogInterface)
    {
        // Mini-form windows start at the display size, halved on tablets, so 1600×2560 becomes
        // 800×1280; other forms keep the default layout.
        if(WebFormLibManager.getInstance().getIsMiniFormOnTablet())
        {
            Point displaySize = new Point();
            Dialog dialog = (Dialog)dialogInterface;
            //noinspection ConstantConditions,ConstantConditions
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
            DeviceInfoAndroid device = DeviceInfoAndroid.getInstance();

            if (device._isTablet())
            {
                // for tablets we show the mini form dialog half the size
                displaySize.x = (int)(displaySize.x / 2.0);
                displaySize.y = (int)(displaySize.y / 2.0);
            }

            dialog.getWindow().setLayout(displaySize.x, displaySize.y);
        }

        // Setting the window also applies a size message that arrived before the dialog was shown.
        WebFormLibManager.getInstance().setWindow(((Dialog)dialogInterface).getWindow());
        super.onShowDialog(dialogInterface);
    }


}
