/*
 * Computes, in one call, the dimensions a table layout needs from the screen density, the window
 * size and whether the device is a tablet. A base unit derived from density is taken off the
 * window height. One scale factor is then fitted so that an 800-wide by 417-high area fits, and
 * fixed design sizes are multiplied by it and rounded. A second, capped scale gives alternative
 * sizes for large screens. All results are public fields and are valid only after computeLayout
 * has run.
 */
package com.evtavio.elmedor;

/**
 * Layout metrics scaled from an 800x510 design size to the window.
 */
public class TableLayoutMetrics {
    public int designHeight;
    public int designPanelHeight;
    public int designWidth;
    public String contactAddress;
    public int dialogWidth;
    public int scaledZeroOffset;
    public int scaledHeaderOffset;
    public int baseUnit;
    public int buttonHeight;
    public int cappedHeight;
    public int cappedPanelHeight;
    public int footerHeight;
    public int headerHeight;
    public float scaleCapped;
    public float scaleFactor;
    public int screenWidth;
    public String sizeCategory;
    public int designBarHeight;
    public int contentHeight;
    public int cappedWidth;
    public int scaledHeight;
    public int scaledWidth;
    public int scaledPanelHeight;
    public int scaledBarHeight;
    public int topInset;
    public int overlapOffset;
    public int marginSmall;
    public int marginMedium;
    public int marginLarge;
    public int cocosTopOffsetA, cocosTopOffsetB, cocosTopOffsetC, cocosTopOffsetD;
    public int popupWidth;
    public int paddingSmall;
    public int tileSize;
    public int iconSize;



    /**
     * Example: a phone at density 420 with a 1920x1080 window gets base unit 128 and content
     * height 952. Its scale is min(2.4, 952/417 ≈ 2.283) ≈ 2.283, so scaledWidth is 1826. That is
     * above 1.8, so scaleCapped is 1.5 and cappedWidth is 1200.
     */
    public void computeLayout(int density, int windowWidth, int windowHeight) {
        float maxPossibleScale = 1.8f;
        float effectiveScale = 1.5f;

        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            sizeCategory = "default";
            contactAddress = ElmeDorApp.getInstance().isCocosTableEnabled() ? "poker-cocos-android-tablet" :  "android-tablet@vendor.example";
        } else {
            sizeCategory = "large";
            contactAddress = ElmeDorApp.getInstance().isCocosTableEnabled() ? "poker-cocos-android" :  "android@vendor.example";
        }

        // Pick the base unit from the screen density
        if (DeviceInfoAndroid.getInstance()._isTablet()) {
            // Tablets step up to larger units at lower densities than phones; at density 250 a
            // tablet gets 96 and a phone gets 64.
            if (density <= 200) {
                this.baseUnit = 64;
            } else if (density <= 250) {
                this.baseUnit = 96;
            } else {
                this.baseUnit = 128;
            }
        } else {
            if (density <= 300) {
                this.baseUnit = 64;
            } else if (density <= 400) {
                this.baseUnit = 96;
            } else {
                this.baseUnit = 128;
            }
        }

        designWidth = 800;
        designHeight = 510;
        designPanelHeight = 344;
        designBarHeight = 93;

        screenWidth = windowWidth;
        topInset = 0;
        // The base unit is taken out of the window height before scaling.
        contentHeight = windowHeight - baseUnit;

        // the vertical scale leaves out the bar height
        scaleFactor = Math.min(screenWidth * 1f / designWidth, (contentHeight * 1.f) / (designHeight - designBarHeight));
        // Scales above 1.8 drop to 1.5 rather than to 1.8: a scale of 1.9 gives 1.5, while 1.7
        // stays 1.7.
        scaleCapped = scaleFactor > maxPossibleScale ? effectiveScale : scaleFactor;

        scaledWidth = Math.round(designWidth * scaleFactor);
        scaledHeight = Math.round(designHeight * scaleFactor);
        scaledPanelHeight = Math.round(designPanelHeight * scaleFactor);
        scaledBarHeight = Math.round(designBarHeight * scaleFactor);

        cappedWidth = Math.round(designWidth * scaleCapped);
        cappedHeight = Math.round(designHeight * scaleCapped);
        cappedPanelHeight = Math.round(designPanelHeight * scaleCapped);

        popupWidth = Math.round(scaleFactor * 414);
        buttonHeight = Math.round(scaleFactor * 69);
        marginSmall = Math.round(scaleFactor * 3);
        paddingSmall = Math.round(scaleFactor * 3);

        dialogWidth = Math.round(scaleFactor * 420);
        headerHeight = Math.round(scaleFactor * 78);
        footerHeight = Math.round(scaleFactor * 101);
        // Rounds to a small negative offset, for example -2 at a scale of 2.283.
        overlapOffset = Math.round(scaleFactor * -1);
        marginMedium = Math.round(scaleFactor * 80);
        marginLarge = Math.round(scaleFactor * 280);

        cocosTopOffsetA = Math.round(180 * scaleFactor);
        cocosTopOffsetB = Math.round(620 * scaleFactor);
        cocosTopOffsetC = Math.round(282 * scaleFactor);
        cocosTopOffsetD = Math.round(designPanelHeight * scaleFactor);
        // Always 0.
        scaledZeroOffset = Math.round(0 * scaleFactor);
        scaledHeaderOffset = Math.round(79 * scaleFactor);

        tileSize = baseUnit;
        // Twice the base unit, so 128 gives 256.
        iconSize = baseUnit * 128 / 64;
    }

}
