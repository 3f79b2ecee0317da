// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper (the engine's Java library, shipped as
// sources with the engine and served by no registry reachable here). Only the members that the app
// calls; the real helper also serves the native engine, which is not here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxHelper {

    private static Context sContext;
    private static Cocos2dxHelperListener sListener;
    private static Activity sActivity;
    private static boolean sActivityVisible;

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);
    }

    public static void init(Context context, Cocos2dxHelperListener listener) {
        sContext = context;
        sListener = listener;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void onResume() {
        sActivityVisible = true;
    }

    public static void onPause() {
        sActivityVisible = false;
    }
}
