// Stand-in for the host interface that this app's copy of Cocos2d-x (org.cocos2dx.lib) gives its
// Cocos2dxEditBoxHelper in place of upstream's Cocos2dxActivity; the engine's Java library is
// shipped as sources with the engine and served by no registry reachable here.
package org.cocos2dx.lib;

/** What the edit box helper needs from its host: the game surface and its GL thread. */
public interface Cocos2dxEditBoxHost {
    Cocos2dxGLSurfaceView getGLSurfaceView();

    void runOnGLThread(Runnable runnable);
}
