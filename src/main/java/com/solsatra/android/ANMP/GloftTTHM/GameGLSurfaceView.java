package com.solsatra.android.ANMP.GloftTTHM;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.util.Log;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView
{
  // The game's EGL display, surface and context, as current on the GL thread when
  // GameRenderer.onSurfaceCreated ran.
  static EGLDisplay eglDisplay;
  static EGLSurface eglSurface;
  static EGLContext eglContext;
  public boolean volumeKeyPressed = false;

  public GameGLSurfaceView(Context context)
  {
    super(context);
    setRenderer(new GameRenderer(context));
  }

  public void pauseView()
  {
    onPause();
  }

  public void resumeView()
  {
    onResume();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    Game.nativeOnTouch(event.getAction(), (int)event.getX(), (int)event.getY());
    return true;
  }

  /**
   * Lets one of the engine's threads draw: 0 releases the game's context from the calling thread,
   * any other value makes it current there.
   */
  static boolean setCurrentContext(int context)
  {
    if (context == 0)
      return EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
  }

  static void ShowProcessInfo()
  {
    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(memoryInfo);
    Runtime runtime = Runtime.getRuntime();
    Log.i("GAME", "Process memory: total PSS " + memoryInfo.getTotalPss() + " kB, native heap "
        + Debug.getNativeHeapAllocatedSize() + " of " + Debug.getNativeHeapSize() + " bytes, java heap "
        + (runtime.totalMemory() - runtime.freeMemory()) + " of " + runtime.maxMemory() + " bytes");
  }
}
