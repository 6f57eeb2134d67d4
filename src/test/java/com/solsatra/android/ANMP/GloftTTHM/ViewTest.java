/*
 * Robolectric tests for the game's views: touch routing from the GL view and the activity, sending
 * the game to the background, full-screen video playback, opening a browser and the renderer
 * callbacks. Engine calls are read from the "GAME" log through GameTestCase, and view state is
 * read from the content frame.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ViewTest extends GameTestCase
{
  /**
   * In the content frame, child 0 is the GL view and child 1 is a video while one is shown.
   */
  private ViewGroup content()
  {
    return game.findViewById(android.R.id.content);
  }

  @Test
  public void touchesOnTheViewAndTouchpadReachTheEngine()
  {
    launch();
    // The arguments are down time, event time, action, x, y and meta state.
    MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
    content().getChildAt(0).dispatchTouchEvent(touch);
    // The engine gets the action and the coordinates cut to ints: ACTION_DOWN 0 at (10, 20).
    assertEquals("nativeOnTouch(0, 10, 20)", engine().get(engine().size() - 1));

    int before = engine().size();
    MotionEvent screen = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0);
    // The activity consumes touchscreen events without forwarding them, and forwards only touchpad
    // events; ACTION_MOVE arrives as action 2.
    screen.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    assertTrue(game.onTouchEvent(screen));
    assertEquals(before, engine().size());

    MotionEvent pad = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0);
    pad.setSource(InputDevice.SOURCE_TOUCHPAD);
    assertTrue(game.onTouchEvent(pad));
    assertEquals("nativeOnTouch(2, 30, 40)", engine().get(before));
  }

  @Test
  public void backgroundMovesTheTaskBackOrShowsHomeOnSharp()
  {
    launch();
    // By default the task moves back and no activity starts. Pause starts the home screen. On
    // SHARP the app goes to the background through home instead of moving the task back.
    Game.sendAppToBackground();
    assertTrue(shadowOf(game).isTaskMovedToBack());
    assertNull(shadowOf(game).getNextStartedActivity());

    Game.Pause();
    assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

    ShadowBuild.setManufacturer("SHARP");
    launch();
    Game.sendAppToBackground();
    assertFalse(shadowOf(game).isTaskMovedToBack());
    assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void videoPlaysOverTheGameUntilItEndsOrFails()
  {
    launch();
    // The call already reads 0 before the UI thread runs; idling the looper then adds the
    // VideoView as child 1.
    Game.SetVideoFile("/sdcard/intro.mp4");
    assertEquals(0, Game.IsPlayingVideoDone());
    shadowOf(Looper.getMainLooper()).idle();
    VideoView video = (VideoView)content().getChildAt(1);
    assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
    assertEquals(0, Game.IsPlayingVideoDone());
    // Completion reports done and removes the view, leaving only the GL view.
    shadowOf(video).getOnCompletionListener().onCompletion(null);
    assertEquals(1, Game.IsPlayingVideoDone());
    assertEquals(1, content().getChildCount());

    Game.SetVideoFile("/sdcard/missing.mp4");
    shadowOf(Looper.getMainLooper()).idle();
    video = (VideoView)content().getChildAt(1);
    // The error is reported as handled and ends playback just like completion does.
    assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
    assertEquals(1, Game.IsPlayingVideoDone());
    assertEquals(1, content().getChildCount());
  }

  @Test
  public void browserOpensTheUrlAndNothingForAnEmptyOne()
  {
    launch();
    // An empty URL starts nothing; any other URL starts a VIEW intent for it.
    Game.openBrowser("");
    assertNull(shadowOf(game).getNextStartedActivity());
    Game.openBrowser("http://example.com/news");
    Intent intent = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.com/news", intent.getDataString());
  }

  @Test
  public void rendererCallbacksReachTheEngine()
  {
    launch();
    // The renderer is read from GLSurfaceView's private field and its callbacks are called
    // directly on the test thread with null GL arguments; each callback adds one engine call, in
    // order.
    GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(content().getChildAt(0), "mRenderer");
    int before = engine().size();
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 800, 480);
    renderer.onDrawFrame(null);
    assertEquals(Arrays.asList("nativeInit()", "nativeResize(800, 480)", "nativeRender()"),
        engine().subList(before, engine().size()));
  }
}
