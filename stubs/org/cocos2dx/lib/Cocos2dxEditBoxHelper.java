// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxEditBoxHelper (the engine's Java library,
// shipped as sources with the engine and served by no registry reachable here). Only the
// constructor that the app calls: the real helper opens edit boxes when the native engine asks,
// and there is no native engine here.
package org.cocos2dx.lib;

public class Cocos2dxEditBoxHelper {

    private final ResizeLayout frameLayout;
    private final Cocos2dxEditBoxHost host;

    public Cocos2dxEditBoxHelper(ResizeLayout layout, Cocos2dxEditBoxHost host) {
        this.frameLayout = layout;
        this.host = host;
    }
}
