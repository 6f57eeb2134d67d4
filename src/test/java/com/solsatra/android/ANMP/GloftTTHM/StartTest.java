/*
 * Robolectric tests for the start of the game. They follow launcher to Game to installer to Game,
 * check that an unexpected signing certificate kills the process, and check where the data folder
 * path comes from. Each step builds the next activity from the intent the previous one started.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftTTHM.installer.GameInstaller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class StartTest extends GameTestCase
{
  @Test
  public void launcherStartsInstallerWhichStartsGame() throws Exception
  {
    // Cleared so that Game sees an installer that has not run yet.
    GameInstaller.sbStarted = false;
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftTTHM");
    Game first = Robolectric.buildActivity(Game.class, launch).create().get();
    // Without the installer flag, Game finishes at once and starts the installer instead.
    assertTrue(first.isFinishing());

    Intent toInstaller = shadowOf(first).getNextStartedActivity();
    // asSubclass fails unless the started component is GameInstaller or a subclass of it.
    Class<? extends GameInstaller> installerClass =
        Class.forName(toInstaller.getComponent().getClassName()).asSubclass(GameInstaller.class);
    GameInstaller installer = Robolectric.buildActivity(installerClass, toInstaller).setup().get();
    // The installer has created the data folder.
    assertTrue(new File(Environment.getExternalStorageDirectory(), "solsatra/games/GloftTTHM").isDirectory());

    Intent toGame = shadowOf(installer).getNextStartedActivity();
    assertEquals(Game.class.getName(), toGame.getComponent().getClassName());
    Game game = Robolectric.buildActivity(Game.class, toGame).setup().get();
    assertFalse(game.isFinishing());
    // After the installer, Game runs full screen with the GL view as its first child, has sent the
    // key codes and orientation mode to the engine, and holds the wake lock.
    assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    ViewGroup content = game.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof GameGLSurfaceView);
    assertTrue(engine().contains("nativeSetAndroidKeyCodes(4, 82)"));
    assertTrue(engine().contains("nativeSetDeviceHandlesScrOrientation(1)"));
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void foreignCertificateKillsTheProcess()
  {
    PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo("com.solsatra.android.ANMP.GloftTTHM");
    // A signature unlike the package's own makes launch kill the process.
    info.signatures = new Signature[] { new Signature("0badcafe") };
    launch();
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void sdFolderIsTheInstallersOrTheDefault()
  {
    launch();
    // With no installer preference the fixed sdcard path is used; once the installer has run, its
    // external storage path is used.
    assertEquals("/sdcard/solsatra/games/GloftTTHM", Game.getSDFolder());
    Robolectric.buildActivity(GameInstaller.class).setup();
    assertEquals(Environment.getExternalStorageDirectory() + "/solsatra/games/GloftTTHM", Game.getSDFolder());
  }
}
