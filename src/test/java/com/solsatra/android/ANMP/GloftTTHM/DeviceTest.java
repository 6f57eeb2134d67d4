/*
 * Robolectric tests for how the game reacts to device events: accelerometer readings, phone call
 * state and battery broadcasts. Each test launches Game through GameTestCase, then checks the
 * engine calls logged under "GAME" or the shadow state of the sensor, telephony and power
 * services.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

public class DeviceTest extends GameTestCase
{
  @Test
  public void sensorReadingsReachTheEngineOnlyWhileEnabled()
  {
    SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // The accelerometer is added before launch so that Game finds a default sensor to register
    // for.
    shadowOf(sensors).addSensor(accelerometer);
    launch();
    SensorEvent reading = SensorEventBuilder.newBuilder(accelerometer, new float[] { 1.5f, -2f, 9.75f }).build();
    shadowOf(sensors).sendSensorEventToListeners(reading);
    // The reading reaches the engine as x, y, z in order.
    assertEquals("nativeOnSensorChanged(1.5, -2, 9.75)", engine().get(engine().size() - 1));

    // While paused, a reading adds no engine call; after resume, exactly one call is added again.
    controller.pause();
    int before = engine().size();
    shadowOf(sensors).sendSensorEventToListeners(reading);
    assertEquals(before, engine().size());
    controller.resume();
    shadowOf(sensors).sendSensorEventToListeners(reading);
    assertEquals(before + 1, engine().size());

    controller.pause().stop();
    // Once stopped, no sensor listener is left registered.
    assertTrue(shadowOf(sensors).getListeners().isEmpty());
  }

  @Test
  public void ringingCallSendsTheGameToTheBackgroundUntilItIsDestroyed()
  {
    launch();
    TelephonyManager phone = (TelephonyManager)game.getSystemService(Context.TELEPHONY_SERVICE);
    // A call after destroy must not move the task back. Resetting to idle clears the call state
    // before the second launch.
    controller.pause().stop().destroy();
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
    assertFalse(shadowOf(game).isTaskMovedToBack());
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

    launch();
    phone = (TelephonyManager)game.getSystemService(Context.TELEPHONY_SERVICE);
    assertFalse(shadowOf(game).isTaskMovedToBack());
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    // On a live game, a ringing call moves the task to the back.
    assertTrue(shadowOf(game).isTaskMovedToBack());
  }

  @Test
  public void batteryLowReleasesTheWakeLockAndOkayTakesItAgain()
  {
    launch();
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    // Broadcasts are delivered on the main looper, so it must be idled before the wake lock is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
  }
}
