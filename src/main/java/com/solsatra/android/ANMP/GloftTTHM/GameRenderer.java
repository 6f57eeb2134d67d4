/*
 * Connects GLSurfaceView's render thread to the native engine and plays full-screen videos over
 * the game. onSurfaceCreated saves the EGL display, draw surface and context that are current on
 * the GL thread into GameGLSurfaceView's statics, then calls nativeInit, so
 * GameGLSurfaceView.setCurrentContext can later bind that context on another thread. Resize and
 * draw callbacks go straight to the engine. SetVideoFile and IsPlayingVideoDone share the volatile
 * videoPlaying flag, which is set on the calling thread and cleared on the UI thread.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.VideoView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
  /**
   * Each constructor overwrites this; SetVideoFile casts it to Activity, so the renderer has to be
   * built with an Activity.
   */
  public static Context context;
  /**
   * Volatile because the UI thread clears it while the engine's thread sets it and polls it.
   */
  private static volatile boolean videoPlaying = false;

  public GameRenderer(Context context)
  {
    GameRenderer.context = context;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    // These are captured before nativeInit, so the engine can already switch contexts while it
    // initialises.
    GameGLSurfaceView.eglDisplay = EGL14.eglGetCurrentDisplay();
    GameGLSurfaceView.eglSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
    GameGLSurfaceView.eglContext = EGL14.eglGetCurrentContext();
    Game.nativeInit();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    Game.nativeResize(width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    Game.nativeRender();
  }

  /**
   * Plays the file full screen over the game. Called from the engine's thread, so the view is
   * made on the UI thread; the video counts as playing from this call on.
   */
  static void SetVideoFile(final String path)
  {
    // This is set before the view is posted, so a poll made straight after this call already reads
    // 0, before the UI thread has run.
    videoPlaying = true;
    final Activity game = (Activity)context;
    game.runOnUiThread(new Runnable()
    {
      public void run()
      {
        final VideoView videoView = new VideoView(game);
        MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener()
        {
          // Removes the view from the content frame, so the GL view is again the only child, and
          // reports the video as done.
          public void onCompletion(MediaPlayer player)
          {
            ((ViewGroup)videoView.getParent()).removeView(videoView);
            videoPlaying = false;
          }
        };
        videoView.setOnCompletionListener(done);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
          public boolean onError(MediaPlayer player, int what, int extra)
          {
            // A failed file is handled like an ended one, so the view goes away and polling stops.
            // Returning true marks the error as handled.
            done.onCompletion(player);
            return true;
          }
        });
        game.addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(path);
        videoView.start();
      }
    });
  }

  static int IsPlayingVideoDone()
  {
    // Gives 0 from SetVideoFile until the video completes or fails, and 1 after that.
    return videoPlaying ? 0 : 1;
  }
}
