package com.solsatra.android.ANMP.GloftTTHM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameBatteryReceiver extends BroadcastReceiver
{
  public GameBatteryReceiver(Game game)
  {
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A low battery lets the screen go dark; once it is okay again the screen is kept on.
    if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction()))
      Game.keepScreenOn(false);
    else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction()))
      Game.keepScreenOn(true);
  }
}
