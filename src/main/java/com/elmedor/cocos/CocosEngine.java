/*
 * Keeps one GL surface per string key and routes work onto each surface's GL thread, holding the
 * work back until that surface's GL context exists. The static context must be set before
 * create(), since the constructor passes it to the helper. attachView builds or reuses a surface
 * view for a key and makes that key current. Runnables sent through queueRunnable or runOnGLThread
 * wait in the slot's queue until onSurfaceCreated leads to flushPending, which hands them to the
 * GL thread and marks the slot ready.
 */
package com.elmedor.cocos;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class CocosEngine implements Cocos2dxHelper.Cocos2dxHelperListener {

    /**
     * Per-key state: the view can be null before attachView or after detachSurface, while queued
     * runnables are kept.
     */
    private class SurfaceSlot {
        public Cocos2dxGLSurfaceView surfaceView;
        public final Queue<Runnable> pendingEvents = new LinkedList<>();
        /**
         * True only after flushPending has drained the queue into a live view; while false, new
         * runnables are buffered.
         */
        public boolean ready;

        public SurfaceSlot() {}

        public SurfaceSlot(Cocos2dxGLSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }
    }

    private static CocosEngine instance;
    /**
     * Held weakly, so the engine does not keep the context alive; it is read once, in the
     * constructor.
     */
    private static WeakReference<Context> context = new WeakReference<>(null);
    private HashMap<String, SurfaceSlot> slots = new HashMap<>();
    private String currentKey;

    private CocosEngine() {
        Cocos2dxHelper.init(context.get(), this);
    }

    public static void create() {
        instance = new CocosEngine();
    }

    public static CocosEngine getInstance() {
        return instance;
    }

    private static final boolean isEmulator() {
        return Build.PRODUCT != null &&
                (Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("_sdk") || Build.PRODUCT.contains("sdk_"));
    }

    /**
     * Posts the drain to the view's UI-thread queue, so it also works when called from the GL
     * thread by the renderer callback.
     */
    private void flushPending(final String key) {
        SurfaceSlot slot = slots.get(key);
        if(slot == null || slot.surfaceView == null) {
            return;
        }
        slot.surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Looks the slot up again because the surface may have been detached between
                // posting and running.
                SurfaceSlot slot = slots.get(key);
                if (slot == null || slot.surfaceView == null) {
                    return;
                }
                for(Runnable runnable = slot.pendingEvents.poll(); runnable != null; runnable = slot.pendingEvents.poll()) {
                    slot.surfaceView.queueEvent(runnable);
                }
                // Set only after the loop, so runnables are handed over in the order they were
                // queued.
                slot.ready = true;
            }
        });
    }

    public static void setContext(Context ctx) {
        context = new WeakReference<>(ctx);
    }

    /**
     * Leaves the slot and its pending queue in place, so later runnables for this key are buffered
     * until the next attachView.
     */
    public void detachSurface(String key) {
        SurfaceSlot slot = slots.get(key);
        if (slot != null && slot.surfaceView != null) {
            slot.surfaceView = null;
            slot.ready = false;
        }
    }

    /**
     * Clears the current key, so runOnGLThread drops work until another view is attached.
     */
    public void pause(String key) {
        SurfaceSlot s1 = slots.get(key);
        if(s1 != null && s1.surfaceView != null) {
            s1.surfaceView.onPause();
        }
        if (currentKey == key) {
            currentKey = null;
        }
        Cocos2dxHelper.onPause();
    }

    public Cocos2dxGLSurfaceView attachView(ViewGroup container, Activity activity, final String key) {
        Cocos2dxHelper.setActivity(activity);
        currentKey = key;
        SurfaceSlot slot = slots.get(key);
        // A slot created earlier by queueRunnable has no view yet, so it goes down the creation
        // path but keeps its queued runnables.
        boolean needsRecreate = (slot == null || slot.surfaceView == null);
        if (needsRecreate) {
            Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(activity);
            if(isEmulator()) {
                // Emulators get an explicit RGBA8888 config with a 16-bit depth buffer
                view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            view.setPreserveEGLContextOnPause(true);
            if (slot == null) {
                slot = new SurfaceSlot(view);
                slots.put(key, slot);
            } else {
                slot.surfaceView = view;
            }
            final String capturedKey = key;
            view.setCocos2dxRenderer(new Cocos2dxRenderer() {
                int width = 0;
                int height = 0;

                @Override
                public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    super.onSurfaceChanged(gl10, width, height);
                    if(width != this.width || height != this.height) {
                        this.width = width;
                        this.height = height;
                        resizeGame();
                    }
                }

                @Override
                public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                    super.onSurfaceCreated(gl10, eglConfig);
                    flushPending(capturedKey);
                    // Zeroing the size makes the next onSurfaceChanged call resizeGame even if the
                    // size is unchanged; for example, a recreated 1080x1920 surface compares
                    // against 0x0.
                    this.width = 0;
                    this.height = 0;
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Reuse the existing surface; pending events are flushed again from the GL thread
            slot.ready = false;
            // The slot is not ready at this point, so runnables queued from now on are buffered
            // until this flush runs.
            slot.surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    flushPending(key);
                }
            });
        }
        Cocos2dxHelper.onResume();
        slot.surfaceView.onResume();
        return slot.surfaceView;
    }

    /**
     * Creates an empty slot for an unknown key, so work can be queued before the view for that key
     * exists.
     */
    public void queueRunnable(final Runnable runnable, final String key) {
        SurfaceSlot slot = slots.get(key);
        if (slot == null) {
            slot = new SurfaceSlot();
            slots.put(key, slot);
        }
        if (slot.ready) {
            slot.surfaceView.queueEvent(runnable);
        } else {
            slot.pendingEvents.add(runnable);
        }
    }

    @Override
    public void showDialog(String s, String s1) {

    }

    @Override
    public void runOnGLThread(final Runnable runnable) {
        // With no current key the runnable is neither run nor stored.
        String key = currentKey;
        if(key != null) {
            queueRunnable(runnable, key);
        }
    }

    /**
     * Called on the GL thread whenever the surface size changes.
     */
    private native void resizeGame();
}
