// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView (the engine's Java library,
// shipped as sources with the engine and served by no registry reachable here). Only the members
// that the app calls.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * A view that lays out like the engine's surface but has no GL context and draws nothing. Its
 * drawing area is its own laid-out size: the renderer hears onSurfaceCreated at the first layout
 * after being attached, and onSurfaceChanged whenever the size is new. Queued events and these
 * callbacks run in order on the main thread, which stands in for the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer renderer;
    private boolean surfaceCreated;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // The engine's view also hands the renderer to setRenderer, which starts a GL thread. Here
        // it is only kept for onLayout.
        this.renderer = renderer;
    }

    @Override
    public void queueEvent(Runnable event) {
        if (event == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        eventHandler.post(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final Cocos2dxRenderer current = renderer;
        if (current == null) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            changed = true;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    current.onSurfaceCreated(null, null);
                }
            });
        }
        if (changed) {
            final int width = right - left;
            final int height = bottom - top;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    current.onSurfaceChanged(null, width, height);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceCreated = false;
    }

    // There is no GL thread to pause or resume, and no GL surface: the holder's callbacks are not
    // passed on to one.

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        // GLSurfaceView calls finishDrawing only after the next frame is drawn. Here it runs at
        // once, since no frame is ever drawn.
        finishDrawing.run();
    }
}
