package com.solsatra.android.ANMP.GloftTTHM;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class GamePhoneStateListener extends PhoneStateListener
{
  public GamePhoneStateListener(Game game)
  {
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber)
  {
    // A ringing or answered call sends the game to the background; idle does nothing.
    if ((state == TelephonyManager.CALL_STATE_RINGING) || (state == TelephonyManager.CALL_STATE_OFFHOOK))
      Game.sendAppToBackground();
  }
}
