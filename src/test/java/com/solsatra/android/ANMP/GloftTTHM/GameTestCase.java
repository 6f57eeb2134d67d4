package com.solsatra.android.ANMP.GloftTTHM;

import com.solsatra.android.ANMP.GloftTTHM.installer.GameInstaller;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts Game past the installer, and reads what reached the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase
{
  protected ActivityController<Game> controller;
  protected Game game;

  protected void launch()
  {
    GameInstaller.sbStarted = true;
    // Game keeps these across activities; a new test application needs new ones.
    ReflectionHelpers.setStaticField(Game.class, "sensorMgr", null);
    ReflectionHelpers.setStaticField(Game.class, "wifiManager", null);
    controller = Robolectric.buildActivity(Game.class).setup();
    game = controller.get();
  }

  /** The stand-in's "engine: ..." lines so far, without their prefix. */
  protected static List<String> engine()
  {
    List<String> calls = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME"))
      if (item.msg != null && item.msg.startsWith("engine: "))
        calls.add(item.msg.substring(8));
    return calls;
  }
}
