/*
 * Passes accelerometer readings to the native engine at game rate. enable clears the static paused
 * flag and registers for the default accelerometer, and disable unregisters. onPause only sets the
 * flag, so the listener stays registered but onSensorChanged drops every reading until the next
 * enable.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GameSensorMgr implements SensorEventListener
{
  // Set by onPause, cleared by enable: readings in between are held back from the engine.
  private static boolean paused = false;
  private SensorManager sensorManager;

  public GameSensorMgr()
  {
    sensorManager = (SensorManager)Game.instance.getSystemService(Context.SENSOR_SERVICE);
  }

  public void enable()
  {
    paused = false;
    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
  }

  public void disable()
  {
    sensorManager.unregisterListener(this);
  }

  public static void onPause()
  {
    paused = true;
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // The x, y and z values go to the engine in that order.
    if (!paused)
      Game.nativeOnSensorChanged(event.values[0], event.values[1], event.values[2]);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }
}
