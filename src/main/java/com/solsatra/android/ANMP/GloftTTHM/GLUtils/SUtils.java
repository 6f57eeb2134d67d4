package com.solsatra.android.ANMP.GloftTTHM.GLUtils;

import android.content.Context;

import com.solsatra.android.ANMP.GloftTTHM.Game;

public class SUtils
{
  /**
   * Returns the string stored under key in the preferences file prefsName, or the literal "" when
   * there is none, which Game.getSDFolder compares by reference.
   */
  public static String getPreferenceString(String key, String prefsName)
  {
    return Game.instance.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
  }
}
