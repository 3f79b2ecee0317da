package com.evtavio.elmedor.v2;

/**
 * First-time user experience (FTUE) content for the welcome and registration screens. The content
 * is configured on the server and held by the native side (StartupFlowActivity is told through
 * _ftueContentReceived when it arrives); this helper reads it by screen name and key. Screen and
 * variant names come from the native side too.
 */
public class FirstTimeUserExpHelper {

    /**
     * Names of the screens the FTUE content may describe.
     */
    public static class Screens {
        /**
         * The names come from the native side on each call, so compare them with equals.
         */
        public static native String Welcome();
        public static native String RegistrationRMF();
        public static native String RegistrationCongrats();
    }

    /**
     * Names of the background variants of the final registration screen.
     */
    public static class BackgroundVariants {
        /**
         * Any other value from getRegistrationFinalScreenBackgroundVariant means the static
         * background.
         */
        public static native String WorldCup();
        public static native String Video();
    }

    /**
     * True when the content configures the named screen.
     */
    public native boolean hasScreen(String screen);

    /**
     * The name of the screen configured to follow the given one.
     */
    public native String getScreenNextScreen(String screen);

    /**
     * The configured text of a label of the screen; empty when none is configured.
     */
    public native String getScreenLabelText(String screen, String key);

    /**
     * The configured text of a button of the screen; empty when none is configured.
     */
    public native String getScreenButtonText(String screen, String key);

    /**
     * One of the BackgroundVariants names, or another name for the static background.
     */
    public native String getRegistrationFinalScreenBackgroundVariant();

    /**
     * Tells the native side that the deposit is opened from the registration congratulations
     * screen.
     */
    public native void showingDepositFromRegCongrats();
}
