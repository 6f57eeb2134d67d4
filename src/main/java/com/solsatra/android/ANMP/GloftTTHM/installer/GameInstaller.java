/*
 * Runs before the game. It sets the static sbStarted flag, creates the data folder under external
 * storage and saves its path under "SDFolder" in the "GameInstaller" preferences. Then it starts
 * Game and finishes itself.
 */
package com.solsatra.android.ANMP.GloftTTHM.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.solsatra.android.ANMP.GloftTTHM.Game;

import java.io.File;

public class GameInstaller extends Activity
{
  public static boolean sbStarted = false;
  public static String mPreferencesName = "GameInstaller";

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    sbStarted = true;
    // The game's data folder; Game.getSDFolder reads it back from the preferences.
    String sdFolder = Environment.getExternalStorageDirectory() + "/solsatra/games/GloftTTHM";
    new File(sdFolder).mkdirs();
    // commit writes at once, so the path is stored before Game starts and reads it back.
    getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE).edit().putString("SDFolder", sdFolder).commit();
    Log.i("GAME", "------- GameInstaller::onCreate(), SDFolder " + sdFolder + ", start game ------");
    startActivity(new Intent(this, Game.class));
    finish();
  }
}
