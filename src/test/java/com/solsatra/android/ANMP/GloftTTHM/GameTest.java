/*
 * Robolectric tests for Game's static engine bridge and activity callbacks: lifecycle calls, key
 * routing, gamepad and touchpad handling, phone info tables, language and orientation codes, wifi,
 * the wake lock and the version name. Each test checks either the engine calls logged under "GAME"
 * or the shadow state of the services Game uses.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Locale;

public class GameTest extends GameTestCase
{
  /**
   * Builds a KeyEvent with zero times, zero repeat, zero meta state and device 0, so that only the
   * action, key code and scan code vary.
   */
  private static KeyEvent key(int action, int keyCode, int scanCode)
  {
    return new KeyEvent(0, 0, action, keyCode, 0, 0, 0, scanCode);
  }

  @Test
  public void lifecycleReachesTheEngineAndExitKillsTheProcess()
  {
    SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    launch();
    // The first broadcast on launch is a stop command to the music service.
    Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("com.android.music.musicservicecommand", stop.getAction());
    assertEquals("stop", stop.getStringExtra("command"));
    assertEquals(1, shadowOf(sensors).getListeners().size());

    int before = engine().size();
    controller.pause().stop();
    // Pause followed by stop gives exactly nativeCanInterrupt and then nativeOnTerminate.
    assertEquals(Arrays.asList("nativeCanInterrupt()", "nativeOnTerminate()"), engine().subList(before, engine().size()));

    // Exit only finishes the activity; the process is killed when it is destroyed.
    Game.Exit();
    assertTrue(game.isFinishing());
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    controller.destroy();
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void keysReachTheEngineButCameraVolumeAndSearch()
  {
    launch();
    int before = engine().size();
    // The same key code 4 reaches the engine as 1004 with scan code 305 and as 4 with scan code
    // 158, so the scan code picks the engine code.
    assertTrue(game.onKeyDown(4, key(KeyEvent.ACTION_DOWN, 4, 305)));
    assertTrue(game.onKeyUp(4, key(KeyEvent.ACTION_UP, 4, 305)));
    assertTrue(game.onKeyDown(4, key(KeyEvent.ACTION_DOWN, 4, 158)));
    assertTrue(game.onKeyUp(62, key(KeyEvent.ACTION_UP, 62, 57)));
    // The camera key is refused and not forwarded; search is consumed but also not forwarded.
    assertFalse(game.onKeyDown(27, key(KeyEvent.ACTION_DOWN, 27, 212)));
    assertFalse(game.onKeyUp(27, key(KeyEvent.ACTION_UP, 27, 212)));
    assertTrue(game.onKeyDown(84, key(KeyEvent.ACTION_DOWN, 84, 217)));
    assertTrue(game.onKeyUp(84, key(KeyEvent.ACTION_UP, 84, 217)));
    GameGLSurfaceView view = (GameGLSurfaceView)((ViewGroup)game.findViewById(android.R.id.content)).getChildAt(0);
    assertFalse(view.volumeKeyPressed);
    // Volume up is left to the system (false), is not forwarded and sets the view's
    // volumeKeyPressed.
    assertFalse(game.onKeyDown(24, key(KeyEvent.ACTION_DOWN, 24, 115)));
    assertTrue(view.volumeKeyPressed);
    // Only the back and space keys reach the engine, in event order.
    assertEquals(Arrays.asList("nativeOnKeyDown(1004)", "nativeOnKeyUp(1004)", "nativeOnKeyDown(4)", "nativeOnKeyUp(62)"),
        engine().subList(before, engine().size()));
    // A long press of menu is refused, while a long press of back is consumed.
    assertFalse(game.onKeyLongPress(82, key(KeyEvent.ACTION_DOWN, 82, 139)));
    assertTrue(game.onKeyLongPress(4, key(KeyEvent.ACTION_DOWN, 4, 158)));
  }

  @Test
  public void gamepadFollowsTheSlideOnR800AndTouchpadIsAskedForOnce()
  {
    // On this model the game reports gamepad support at launch. A slide with the navigation hidden
    // and the hard keyboard shown then opens the gamepad with code 2, where the other model gets
    // 1.
    ShadowBuild.setManufacturer("Sony Ericsson");
    ShadowBuild.setModel("R800i");
    launch();
    assertTrue(engine().contains("nativeSetPhoneSupportGamepad(1)"));
    Configuration slid = new Configuration(game.getResources().getConfiguration());
    slid.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
    slid.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
    controller.configurationChange(slid);
    assertEquals("nativeOnGamePadOpen(2)", engine().get(engine().size() - 1));

    ShadowBuild.setManufacturer("Samsung");
    ShadowBuild.setModel("GT-I9000");
    int before = engine().size();
    launch();
    assertFalse(engine().subList(before, engine().size()).contains("nativeSetPhoneSupportGamepad(1)"));
    controller.configurationChange(slid);
    assertEquals("nativeOnGamePadOpen(1)", engine().get(engine().size() - 1));

    // Two user interactions still ask for touchpad-as-pointer only once.
    game.onUserInteraction();
    game.onUserInteraction();
    assertEquals(1, engine().stream().filter(call -> call.startsWith("processTouchpadAsPointer(0, true)")).count());
  }

  @Test
  public void deviceInfoGivesTheManufacturerCodesAndTouchRules()
  {
    launch();
    // Each row gives the Build fields and the expected results; the product only tells the two HTC
    // G2 rows apart.
    String[][] devices = {
      // manufacturer, model, product, getManufacture, invert touch zone, used touch zone, playlist off
      { "Motorola", "DROID2", "", "7", "true", "true", "0" },
      { "Motorola", "MB525", "", "8", "false", "true", "0" },
      { "Motorola", "XT910", "", "1", "false", "false", "0" },
      { "Samsung", "GT-I9000", "", "2", "false", "false", "1" },
      { "HTC", "T-Mobile G2", "htc_vision", "6", "false", "false", "0" },
      { "HTC", "T-Mobile G2", "htc_ace", "3", "false", "false", "0" },
      { "Sony", "R800i", "", "4", "false", "false", "0" },
      { "SHARP", "IS03", "", "5", "false", "false", "0" },
      { "LGE", "Nexus 5", "", "0", "false", "false", "0" },
    };
    for (String[] device : devices)
    {
      ShadowBuild.setManufacturer(device[0]);
      ShadowBuild.setModel(device[1]);
      ShadowBuild.setProduct(device[2]);
      // GetPhoneInfo is called again after each Build change, so every row is judged on its own
      // fields.
      Game.GetPhoneInfo();
      String seen = Game.getManufacture() + " " + Game.isNeedInvertTouchZone() + " " + Game.isNeedUsedTouchZone() + " " + Game.DisablePlaylist();
      // The model is the failure message, so a failing assertion names its row.
      assertEquals(device[1], String.join(" ", device[3], device[4], device[5], device[6]), seen);
      // Manufacturer and model come back lower-cased.
      assertEquals(device[0].toLowerCase(), Game.GetPhoneManufacturer());
      assertEquals(device[1].toLowerCase(), Game.GetPhoneModel());
    }
  }

  @Test
  public void languageGivesItsIndexAndUnknownOnesZero()
  {
    // German gives 4, Brazilian Portuguese gives 5, and Dutch, which has no index, gives 0.
    Locale.setDefault(Locale.GERMANY);
    assertEquals(4, Game.GetPhoneLanguage());
    Locale.setDefault(new Locale("pt", "BR"));
    assertEquals(5, Game.GetPhoneLanguage());
    Locale.setDefault(new Locale("nl", "NL"));
    assertEquals(0, Game.GetPhoneLanguage());
  }

  @Test
  public void orientationZeroIsLandscapeOthersReverseLandscape()
  {
    launch();
    // Any nonzero value asks for reverse landscape; 0 asks for landscape.
    Game.SetScreenOrientation(1);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
    Game.SetScreenOrientation(0);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
  }

  @Test
  public void wifiIsTurnedOnAndOff()
  {
    launch();
    WifiManager wifi = (WifiManager)game.getSystemService(Context.WIFI_SERVICE);
    // Wifi state is set and read back as 0 or 1.
    Game.enableWifi(0);
    assertFalse(wifi.isWifiEnabled());
    assertEquals(0, Game.isWifiEnabled());
    Game.enableWifi(1);
    assertTrue(wifi.isWifiEnabled());
    assertEquals(1, Game.isWifiEnabled());
  }

  @Test
  public void keepScreenOnChangesTheWakeLockOnlyWhenNeeded()
  {
    launch();
    // keepScreenOn returns true only when it changes the wake lock. Pause releases the lock, and
    // resume takes it again only if the last request was to keep the screen on.
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertFalse(Game.keepScreenOn(true));
    assertTrue(Game.keepScreenOn(false));
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertFalse(Game.keepScreenOn(false));
    assertTrue(Game.keepScreenOn(true));
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

    controller.pause();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    controller.resume();
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    Game.keepScreenOn(false);
    controller.pause().resume();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void versionNameComesFromTheManifest()
  {
    launch();
    // The version name is read from the manifest at launch.
    assertEquals("1.0.0", Game.versionName);
  }
}
