/*
 * Runs a native game inside one full-screen activity. Loading the class loads the native library.
 * onCreate checks the signing certificate, sends the user to the installer activity until it has
 * started, then builds the GL surface view, call-state listener and wake lock, and gives native
 * code its key and orientation settings. Lifecycle callbacks pause and resume the view, sensors,
 * battery receiver and wake lock, and key and touch input goes to native methods. Static helpers
 * read device facts into shared static fields, and most of them dereference instance, so onCreate
 * must have run first.
 */
package com.solsatra.android.ANMP.GloftTTHM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftTTHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftTTHM.installer.GameInstaller;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Locale;

/**
 * The activity registers itself as surface callback and global layout listener only when
 * isSupportGamePad accepts the device, and those callbacks do nothing here.
 */
public class Game extends Activity implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener
{
  /**
   * Created in onCreate. keepScreenOn acquires and releases it, and onPause and onResume use
   * screenWasKeptOn to restore its state.
   */
  private static PowerManager.WakeLock wakeLock;
  /**
   * Set in onCreate and cleared by Exit. While it is null, setCurrentContext returns false,
   * showProcessInfo does nothing and GetPhoneInfo skips its GL queries.
   */
  private static GameGLSurfaceView glSurfaceView = null;
  private static GameSensorMgr sensorMgr = null;
  /**
   * Set in onCreate. Exit, SetScreenOrientation, sendAppToBackground and keepScreenOn's lock
   * creation all depend on it.
   */
  public static Game instance = null;
  /**
   * Fetched in onResume and set to null in onStop and Exit, so enableWifi does nothing while the
   * activity is stopped.
   */
  private static WifiManager wifiManager = null;
  private static TelephonyManager telephonyManager = null;
  private static boolean sdkFlag = false;
  /**
   * Lowercased when filled by GetPhoneInfo or isSupportGamePad. Until then it is empty, so every
   * model substring test fails.
   */
  private static String deviceModel = "";
  private static String deviceManufacturer = "";
  private static String deviceProduct = "";
  private static String cpuName = "";
  /**
   * Parsed from the BogoMIPS line of /proc/cpuinfo by GetPhoneInfo.
   */
  private static float bogoMips = 0.0F;
  /**
   * The number read from cpuinfo_max_freq, returned unchanged by GetPhoneCPUFreq.
   */
  private static float cpuFreq = 0.0F;
  private static String gpuName = "";
  /**
   * Stays 0 unless GetPhoneInfo finds one of the three known compression extensions.
   */
  private static int textureCompressType = 0;
  private static String deviceId = "";
  private static String countryCode = "";
  private static String hardwareId = "";
  private static String osVersion = "";
  public static String versionName = "";
  /**
   * True only while onPause runs, including while it waits for native code.
   */
  public static boolean pausing = false;
  /**
   * onResume resumes the GL view only while this is false.
   */
  private static boolean glInitialized = false;
  public static String savedValue = null;
  public static boolean gamepadConnected = false;
  /**
   * Set by Exit so that onDestroy ends the whole process.
   */
  private static boolean exitRequested = false;
  static boolean debugFlag = false;
  public static boolean enabledFlag = false;
  /**
   * Package-visible. When onResume sees 2, it sends the app to the background and skips the rest
   * of resume.
   */
  static int screenOrientationMode = 0;
  private static boolean firstRun = true;
  private static int textureFlag = 0;
  /**
   * The last index given to launchIGP, never below 0.
   */
  private static int igpLaunchIndex = 0;
  private AudioManager audioManager;
  /**
   * Records whether other music was playing at onCreate, which is when a pause command is
   * broadcast.
   */
  private boolean musicWasActive = false;
  /**
   * The result of keepScreenOn(false) in onPause. onResume takes the lock again only if that call
   * released it.
   */
  private boolean screenWasKeptOn = false;
  /**
   * Makes the touchpad pointer setup in onUserInteraction run at most once per activity instance.
   */
  private boolean touchpadChecked = false;

  /**
   * Listens for call state from onCreate on. Exit and onDestroy unregister it.
   */
  private PhoneStateListener phoneListener = new GamePhoneStateListener(this);
  /**
   * Registered in every onResume and unregistered in every onPause, so the two calls stay paired.
   */
  private BroadcastReceiver batteryReceiver = new GameBatteryReceiver(this);

  static
  {
    // The native methods declared below bind to this library when the class is first loaded.
    System.loadLibrary("game");
  }

  /**
   * Compares each signing certificate, as its hex character string, with the stored one. If any
   * differs, the process is killed. If the package info cannot be read, the error is only printed
   * and startup continues.
   */
  private void checkSignature()
  {
    String key = "3082024d308201b6020900e40b12fbd1c5d6f5300d06092a864886f70d0101050500306b310b300906035504061302434e310b300906035504081302626a310b300906035504071302626a310b3009060355040a13027363310b3009060355040b13027363310b3009060355040313027363311b301906092a864886f70d010901160c736340676d61696c2e636f6d301e170d3131313230323032313032395a170d3339303431383032313032395a306b310b300906035504061302434e310b300906035504081302626a310b300906035504071302626a310b3009060355040a13027363310b3009060355040b13027363310b3009060355040313027363311b301906092a864886f70d010901160c736340676d61696c2e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100ac059a3fcbe1cba6aeba3ce8daeec3cb7fd2707d6f2fb83a591558cf843ae96e9c8a4df2da28487309a0ef0a48d45e35e04b99ee3b47454639d27181de8ea22738a769efaa9331cec940a8ad0aa9a7f39a0149ffd19a1b2f25a3c88ae413028a99b2764a34da0b11411929a23cd9e5b8f910309fd80f24a1b6069595445b91090203010001300d06092a864886f70d01010505000381810083636688bb623b001db110d03b9ace093b4b7fec8a5c55874e978b9ae9ec1ff74f0f4c8ab404d5aaec0ea7fbcf6fc2c4cb18abba2e50c84096c2146084eb83547ea1daa7cc2be020880de962aa9d1ae44219e032edaacebc208341fbc487db61a87b4b1a3d830829c91a62e28590baf19f4dc26e990d95491d72b5a73f05b3ac";
    try
    {
      // 64 is PackageManager.GET_SIGNATURES, which makes info.signatures filled in.
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 64);
      Signature[] signs = info.signatures;
      // Kill the process as soon as one signing certificate differs from the expected one
      for (Signature sign : signs)
      {
        if (!sign.toCharsString().equals(key))
        {
          android.os.Process.killProcess(android.os.Process.myPid());
          return;
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Returns 1 when the lowercase model contains any of four model strings, and 0 otherwise. An
   * empty model gives 0.
   */
  public static int DisablePlaylist()
  {
    if ((deviceModel.indexOf("sgh-t959") == -1) && (deviceModel.indexOf("gt-i9000") == -1) && (deviceModel.indexOf("sc-02b") == -1) && (deviceModel.indexOf("shw-m110s") == -1))
      return 0;
    return 1;
  }

  /**
   * Moves the task to the back, then stops sensors and the call listener, drops references and
   * finishes. exitRequested tells onDestroy to kill the process afterwards.
   */
  public static void Exit()
  {
    sendAppToBackground();
    if (sensorMgr != null)
      sensorMgr.disable();
    wifiManager = null;
    try
    {
      // An exception while unregistering is ignored, so finish is still reached.
      if (telephonyManager != null)
        telephonyManager.listen(instance.phoneListener, PhoneStateListener.LISTEN_NONE);
    }
    catch (Exception e)
    {
    }
    // After this, setCurrentContext returns false and showProcessInfo does nothing.
    glSurfaceView = null;
    telephonyManager = null;
    instance.finish();
    exitRequested = true;
  }

  public static long GetCurrentTime()
  {
    return System.currentTimeMillis();
  }

  public static float GetPhoneCPUFreq()
  {
    return cpuFreq;
  }

  public static String GetPhoneCPUName()
  {
    return cpuName;
  }

  public static String GetPhoneGPUName()
  {
    return gpuName;
  }

  /**
   * Fills the device fields read by the getters. The GL part runs only when the surface view
   * exists, and the texture format chosen there is what GetTextureFormat later returns.
   */
  public static void GetPhoneInfo()
  {
    Log.i("GAME", "GetPhoneInfo");
    if (telephonyManager != null)
      deviceId = telephonyManager.getDeviceId();
    // These assignments repeat the ones in onCreate, so the values stay current if the locale
    // changed.
    countryCode = Locale.getDefault().getCountry();
    hardwareId = Build.MANUFACTURER + "_" + Build.MODEL;
    osVersion = Build.VERSION.RELEASE;
    if (glSurfaceView != null)
    {
      try
      {
        // These strings need a GL context current on the calling thread. A null result makes
        // indexOf throw, which the catch below logs.
        gpuName = GLES10.glGetString(GLES10.GL_RENDERER);
        Log.i("GAME", "GL_RENDERER: " + gpuName);
        Log.i("GAME", "GL_VENDOR: " + GLES10.glGetString(GLES10.GL_VENDOR));
        Log.i("GAME", "GL_VERSION: " + GLES10.glGetString(GLES10.GL_VERSION));
        String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
        Log.i("GAME", extensions);
        // 1 = PVRTC, 2 = ATC, 3 = DXT
        if (extensions.indexOf("GL_IMG_texture_compression_pvrtc", 0) >= 0)
        {
          Log.i("GAME", "Using PVR compress");
          textureCompressType = 1;
        }
        else if (extensions.indexOf("GL_AMD_compressed_ATC_texture", 0) >= 0)
        {
          Log.i("GAME", "Using ATC compress");
          textureCompressType = 2;
        }
        else if (extensions.indexOf("GL_EXT_texture_compression_dxt1", 0) >= 0)
        {
          Log.i("GAME", "Using DXT compress");
          textureCompressType = 3;
        }
        else
        {
          Log.e("GAME", "Using Unknown compress");
        }
      }
      catch (Exception e)
      {
        Log.e("GAME", "GetPhoneTextureCompress Error " + e.getMessage());
      }
    }
    // Lowercasing lets every indexOf test in this class use lowercase literals.
    deviceManufacturer = Build.MANUFACTURER.toLowerCase();
    Log.i("GAME", "Manufacturer: " + deviceManufacturer);
    deviceModel = Build.MODEL.toLowerCase();
    Log.i("GAME", "Model: " + deviceModel);
    deviceProduct = Build.PRODUCT.toLowerCase();
    Log.i("GAME", "Device: " + Build.DEVICE);
    try
    {
      FileReader reader = new FileReader(new File("/proc/cpuinfo"));
      LineNumberReader lineReader = new LineNumberReader(reader);
      while (true)
      {
        String line = lineReader.readLine();
        if (line == null)
          break;
        if (line.indexOf("Processor") == 0)
        {
          cpuName = line.substring(line.indexOf(":") + 1).trim();
          Log.i("GAME", "CPU: " + cpuName);
          continue;
        }
        if (line.indexOf("BogoMIPS") == 0)
        {
          bogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim());
          Log.i("GAME", "BogoMIPS: " + bogoMips);
        }
      }
      lineReader.close();
      reader.close();
    }
    catch (IOException e)
    {
      Log.e("GAME", e.getMessage());
    }
    try
    {
      // These minimum and current frequency files are only logged, while the maximum-frequency
      // file below is stored in cpuFreq.
      FileReader reader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
      LineNumberReader lineReader = new LineNumberReader(reader);
      Log.i("GAME", "scaling_cur_freq: " + lineReader.readLine());
      lineReader.close();
      reader.close();
    }
    catch (IOException e)
    {
      Log.e("GAME", e.getMessage());
    }
    try
    {
      FileReader reader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
      LineNumberReader lineReader = new LineNumberReader(reader);
      Log.i("GAME", "cpuinfo_min_freq: " + lineReader.readLine());
      lineReader.close();
      reader.close();
    }
    catch (IOException e)
    {
      Log.e("GAME", e.getMessage());
    }
    try
    {
      FileReader reader = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
      LineNumberReader lineReader = new LineNumberReader(reader);
      // Only the first line is parsed. For example, "1000000" gives 1000000.0.
      cpuFreq = Float.valueOf(lineReader.readLine().trim());
      Log.i("GAME", "cpuinfo_max_freq: " + cpuFreq);
      lineReader.close();
      reader.close();
    }
    catch (IOException e)
    {
      Log.e("GAME", e.getMessage());
    }
    try
    {
      // Every line of memory info is logged and none is stored.
      FileReader reader = new FileReader(new File("/proc/meminfo"));
      LineNumberReader lineReader = new LineNumberReader(reader);
      while (true)
      {
        String line = lineReader.readLine();
        if (line == null)
          break;
        Log.i("GAME", line);
      }
      lineReader.close();
      reader.close();
    }
    catch (IOException e)
    {
      Log.e("GAME", e.getMessage());
    }
  }

  /**
   * Maps the locale's three-letter language code to the game's language index. For example, "deu"
   * gives 4 and "spa" gives 2. Both "bra" and "por" give 5, and any code not listed gives 0, the
   * same as "eng".
   */
  public static int GetPhoneLanguage()
  {
    String iso3Language = Locale.getDefault().getISO3Language();
    Log.i("GAME", "------- GetPhoneLanguage currentLang=" + iso3Language);
    int langIdx;
    if (iso3Language.equals("eng"))
      langIdx = 0;
    else if (iso3Language.equals("fra"))
      langIdx = 1;
    else if (iso3Language.equals("deu"))
      langIdx = 4;
    else if (iso3Language.equals("ita"))
      langIdx = 3;
    else if (iso3Language.equals("spa"))
      langIdx = 2;
    else if (iso3Language.equals("kor"))
      langIdx = 7;
    else if (iso3Language.equals("jpn"))
      langIdx = 6;
    else if (iso3Language.equals("bra"))
      langIdx = 5;
    else if (iso3Language.equals("zho"))
      langIdx = 8;
    else if (iso3Language.equals("rus"))
      langIdx = 9;
    else if (iso3Language.equals("por"))
      langIdx = 5;
    else
      langIdx = 0;
    Log.i("GAME", "------- GetPhoneLanguage langIdx=" + langIdx);
    return langIdx;
  }

  public static String GetPhoneManufacturer()
  {
    return deviceManufacturer;
  }

  public static String GetPhoneModel()
  {
    return deviceModel;
  }

  public static int GetTextureFormat()
  {
    Log.i("GAME", "GetTextureCompress " + textureCompressType);
    return textureCompressType;
  }

  public static int IsPlayingVideoDone()
  {
    return GameRenderer.IsPlayingVideoDone();
  }

  /**
   * Starts the home screen through GameRenderer.context, which leaves this activity running in the
   * background.
   */
  public static void Pause()
  {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    GameRenderer.context.startActivity(intent);
  }

  public static void PrintDebug(String message)
  {
    Log.i("GAME", message);
  }

  public static void SetScreenOrientation(int orientation)
  {
    // API 9 and later only. Orientation 0 requests landscape; any other value requests reverse
    // landscape.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
    {
      // Reverse landscape is the default, so only an exact 0 selects normal landscape.
      int requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      if (orientation == 0)
        requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      instance.setRequestedOrientation(requested);
      instance.getRequestedOrientation();
    }
  }

  public static void SetVideoFile(String path)
  {
    Log.i("GAME", "SetVideoFile " + path);
    GameRenderer.SetVideoFile(path);
  }

  /**
   * Any non-zero value turns Wi-Fi on and 0 turns it off. Exceptions are ignored, and nothing
   * happens while wifiManager is null.
   */
  public static void enableWifi(int enable)
  {
    try
    {
      if (wifiManager != null)
      {
        if (enable != 0)
          wifiManager.setWifiEnabled(true);
        else
          wifiManager.setWifiEnabled(false);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns a code chosen by manufacturer substring: 1 to 5 for the five names checked, and 0 when
   * none matches. Two manufacturers are refined by model. The touch-zone test comes before the
   * single-model test, so a device matching both gets 7, not 8. sendAppToBackground gives code 5
   * its own path.
   */
  public static int getManufacture()
  {
    Log.i("GAME", "getManufacture() s_model " + deviceModel);
    if (deviceManufacturer.indexOf("motorola") != -1)
    {
      if (isNeedInvertTouchZone())
        return 7;
      if (deviceModel.indexOf("mb525") != -1)
        return 8;
      return 1;
    }
    if (deviceManufacturer.indexOf("samsung") != -1)
      return 2;
    if (deviceManufacturer.indexOf("htc") != -1)
    {
      if ((deviceModel.indexOf("t-mobile g2") != -1) && (deviceProduct.indexOf("htc_vision") != -1))
        return 6;
      return 3;
    }
    if (deviceManufacturer.indexOf("sony") != -1)
      return 4;
    if (deviceManufacturer.indexOf("sharp") != -1)
      return 5;
    return 0;
  }

  /**
   * For three model strings, native code gets navigationHidden; every other model gets
   * hardKeyboardHidden.
   */
  protected static int getNavigationHidden(Configuration configuration)
  {
    Log.i("GAME", "getNavigationHidden: " + configuration.hardKeyboardHidden + " - " + configuration.navigationHidden + " - " + configuration.hardKeyboardHidden);
    String model = Build.MODEL.toLowerCase();
    if ((model.indexOf("r800i") == -1) && (model.indexOf("r800x") == -1) && (model.indexOf("r800a") == -1))
      return configuration.hardKeyboardHidden;
    return configuration.navigationHidden;
  }

  public static String getSDFolder()
  {
    // Uses the stored SD folder preference and falls back to the fixed default path when the
    // preference is empty.
    String preferenceString = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
    if (preferenceString == "")
      return "/sdcard/solsatra/games/GloftTTHM";
    return preferenceString;
  }

  /**
   * Returns null when the package is not found.
   */
  public static String getVersionName(Context context, Class cls)
  {
    String version = null;
    try
    {
      ComponentName componentName = new ComponentName(context, cls);
      version = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return version;
  }

  public static boolean isNeedGcOnFrame()
  {
    return false;
  }

  /**
   * True when the model contains any of three substrings. isNeedUsedTouchZone accepts one more.
   */
  public static boolean isNeedInvertTouchZone()
  {
    return (deviceModel.indexOf("droid2") != -1) || (deviceModel.indexOf("milestone2") != -1) || (deviceModel.indexOf("motoa953") != -1);
  }

  public static boolean isNeedUsedTouchZone()
  {
    return (isNeedInvertTouchZone()) || (deviceModel.indexOf("mb525") != -1);
  }

  /**
   * Reloads manufacturer and model from Build after logging the old values. Because onCreate calls
   * it, those getters have values before GetPhoneInfo runs.
   */
  protected static boolean isSupportGamePad()
  {
    Log.i("GAME", deviceManufacturer + " " + deviceModel);
    deviceManufacturer = Build.MANUFACTURER.toLowerCase();
    deviceModel = Build.MODEL.toLowerCase();
    return (deviceManufacturer.indexOf("sony") != -1) && (deviceModel.indexOf("r800") != -1);
  }

  public static int isWifiEnabled()
  {
    return wifiManager.isWifiEnabled() ? 1 : 0;
  }

  /**
   * Returns true only when this call changed the lock. For example, keep=true while the lock is
   * already held returns false, and onPause stores that result.
   */
  public static boolean keepScreenOn(boolean keep)
  {
    Log.i("GAME", "------- keepScreenOn ------ keep=" + keep);
    if ((keep) && (!wakeLock.isHeld()))
    {
      if (wakeLock != null)
      {
        Log.i("GAME", "s_fullWakeLock.acquire();");
        wakeLock.acquire();
        return true;
      }
    }
    else if ((!keep) && (wakeLock.isHeld()) && (wakeLock != null))
    {
      Log.i("GAME", "s_fullWakeLock.release();");
      wakeLock.release();
      return true;
    }
    return false;
  }

  /**
   * Clamps a negative index to 0.
   */
  public static void launchIGP(int index)
  {
    if (index < 0)
      index = 0;
    igpLaunchIndex = index;
  }

  /**
   * onPause polls this until it returns non-zero.
   */
  private static native int nativeCanInterrupt();

  public static native void nativeInit();

  private static native void nativeOnGamePadOpen(int navigationHidden);

  private static native void nativeOnKeyDown(int keyCode);

  private static native void nativeOnKeyUp(int keyCode);

  public static native void nativeOnSensorChanged(float x, float y, float z);

  public static native void nativeOnTouch(int action, int x, int y);

  public static native void nativeOnTerminate();

  public static native void nativeRender();

  public static native void nativeResize(int width, int height);

  private static native void nativeSetAndroidKeyCodes(int backKey, int menuKey);

  private static native void nativeSetDeviceHandlesScrOrientation(int handles);

  public static native boolean nativeSetPhoneSupportGamepad(int supported);

  /**
   * A null or empty URL is ignored, and a failure to start the viewer is only printed.
   */
  public static void openBrowser(String url)
  {
    if ((url != null) && (url.length() > 0))
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        GameRenderer.context.startActivity(intent);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static native boolean processTouchpadAsPointer(int mode, ViewParent parent, boolean enable);

  /**
   * For manufacturer code 5 it launches the home screen. Every other code uses
   * moveTaskToBack(true), which moves the task even when this activity is not its root.
   */
  public static void sendAppToBackground()
  {
    if (getManufacture() == 5)
    {
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
      GameRenderer.context.startActivity(intent);
      return;
    }
    instance.moveTaskToBack(true);
  }

  /**
   * Returns false before onCreate builds the view or after Exit clears it.
   */
  public static boolean setCurrentContext(int context)
  {
    if (glSurfaceView == null)
      return false;
    return GameGLSurfaceView.setCurrentContext(context);
  }

  public static void showProcessInfo()
  {
    if (glSurfaceView != null)
      GameGLSurfaceView.ShowProcessInfo();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    // Sends the current navigation state to native code on each configuration change this activity
    // receives.
    nativeOnGamePadOpen(getNavigationHidden(configuration));
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    // Runs before super.onCreate, so a certificate mismatch ends the process before any setup.
    checkSignature();
    super.onCreate(bundle);
    instance = this;
    // Until the installer has started, this activity launches the installer and finishes itself.
    // If that launch throws, setup carries on below.
    if (!GameInstaller.sbStarted)
    {
      Log.i("GAME", "------- Game::onCreate(), start installer ------");
      try
      {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), getPackageName() + ".installer.GameInstaller");
        startActivity(intent);
        finish();
        return;
      }
      catch (Exception e)
      {
      }
    }
    // Both must be set before setContentView or the title request throws.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // May be null; see getVersionName.
    versionName = getVersionName(instance, getClass());
    Log.i("GAME", "s_version " + versionName);
    glSurfaceView = new GameGLSurfaceView(this);
    setContentView(glSurfaceView);
    if (sensorMgr == null)
      sensorMgr = new GameSensorMgr();
    telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // Exit and onDestroy pass LISTEN_NONE to remove the same listener.
    telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    // The returned ID is discarded here; GetPhoneInfo stores it.
    telephonyManager.getDeviceId();
    countryCode = Locale.getDefault().getCountry();
    hardwareId = Build.MANUFACTURER + "_" + Build.MODEL;
    osVersion = Build.VERSION.RELEASE;
    // The hardware volume keys change the game's audio stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // keepScreenOn relies on this lock existing, so it must be created before that first call below.
    wakeLock = ((PowerManager)instance.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Game");
    // Only an accepted device gets the surface and layout callbacks, focus and the gamepad flag,
    // and its current navigation state is sent to native code.
    if (isSupportGamePad())
    {
      glSurfaceView.getHolder().addCallback(this);
      glSurfaceView.requestFocus();
      glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      nativeSetPhoneSupportGamepad(1);
      gamepadConnected = true;
      nativeOnGamePadOpen(getNavigationHidden(getResources().getConfiguration()));
    }
    glInitialized = false;
    // Tells native code which Android key codes mean back and menu.
    nativeSetAndroidKeyCodes(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU);
    // Greater than FROYO means API 9 or later, the same test SetScreenOrientation uses.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
      nativeSetDeviceHandlesScrOrientation(1);
    else
      nativeSetDeviceHandlesScrOrientation(0);
    this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // If music was playing, a pause command is broadcast to the music service. onResume later
    // broadcasts stop.
    this.musicWasActive = this.audioManager.isMusicActive();
    if (this.musicWasActive)
    {
      Log.i("GAME", "Music on! Pausing the sound.");
      Intent intent = new Intent("com.android.music.musicservicecommand");
      intent.putExtra("command", "pause");
      sendBroadcast(intent);
    }
    // The lock is taken at startup, so the first onPause releases it and saves true.
    keepScreenOn(true);
  }

  /**
   * Unregisters the call listener. The process is killed only when Exit started this shutdown.
   */
  @Override
  protected void onDestroy()
  {
    Log.i("GAME", "onDestroy");
    if (telephonyManager != null)
      telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
    this.phoneListener = null;
    super.onDestroy();
    if (exitRequested)
      android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public void onGlobalLayout()
  {
  }

  /**
   * Forwards key codes to native code and returns true for them. Camera and volume keys return
   * false so the system handles them.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Log.i("GAME", " OnKeyDown keycode = " + keyCode);
    // Returning false lets the system handle the camera key.
    if (keyCode == KeyEvent.KEYCODE_CAMERA)
      return false;
    // Volume keys are flagged on the view and left to the system, so the music-stream
    // volume changes.
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
    {
      // The view is told a volume key was used, on both key down and key up.
      glSurfaceView.volumeKeyPressed = true;
      return false;
    }
    Log.i("GAME", " OnKeyDown msg.getScanCode() = " + event.getScanCode());
    // A back key with scan code 305 is passed to native code as 1004 instead of KEYCODE_BACK.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getScanCode() == 305))
    {
      nativeOnKeyDown(1004);
      return true;
    }
    // The search key is consumed here and not passed to native code.
    if (keyCode == KeyEvent.KEYCODE_SEARCH)
      return true;
    nativeOnKeyDown(keyCode);
    return true;
  }

  /**
   * Returning true marks the long press as handled, so the system does not act on it.
   */
  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event)
  {
    // Long presses are consumed for every key except menu and camera.
    return (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CAMERA);
  }

  /**
   * Mirrors onKeyDown, but the search key is tested first and the key code itself is not logged.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_SEARCH)
      return true;
    if (keyCode == KeyEvent.KEYCODE_CAMERA)
      return false;
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
    {
      glSurfaceView.volumeKeyPressed = true;
      return false;
    }
    Log.i("GAME", " OnKeyUp msg.getScanCode() = " + event.getScanCode());
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getScanCode() == 305))
    {
      nativeOnKeyUp(1004);
      return true;
    }
    nativeOnKeyUp(keyCode);
    return true;
  }

  /**
   * Blocks the main thread until native code allows the pause, then unregisters the battery
   * receiver, releases the wake lock and pauses the view and sensors.
   */
  @Override
  protected void onPause()
  {
    Log.i("GAME", "onPause");
    super.onPause();
    pausing = true;
    // Wait until the native side allows the pause
    while (nativeCanInterrupt() == 0)
    {
      try
      {
        // Polls every 20 ms. An interrupt is ignored and polling continues.
        Thread.sleep(20L);
      }
      catch (Exception e)
      {
      }
    }
    // This needs the registration made in onResume. Each pause follows a resume, so the calls
    // match.
    unregisterReceiver(this.batteryReceiver);
    // The wake lock is released while paused, and taken again on resume if it was held.
    screenWasKeptOn = keepScreenOn(false);
    if (glSurfaceView != null)
      glSurfaceView.pauseView();
    if (sensorMgr != null)
      GameSensorMgr.onPause();
    pausing = false;
  }

  @Override
  protected void onRestart()
  {
    Log.i("GAME", "onRestart");
    super.onRestart();
  }

  /**
   * Broadcasts a stop command to music playback and registers for low and okay battery broadcasts.
   * It then resumes the view and sensors and takes the wake lock again if onPause released it.
   */
  @Override
  protected void onResume()
  {
    Log.i("GAME", "onResume");
    super.onResume();
    Intent intent = new Intent("com.android.music.musicservicecommand");
    intent.putExtra("command", "stop");
    sendBroadcast(intent);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_LOW);
    filter.addAction(Intent.ACTION_BATTERY_OKAY);
    // registerReceiver returns the current sticky Intent matching the filter, or null when none
    // matches. The log branches on that value.
    if (registerReceiver(this.batteryReceiver, filter) == null)
      Log.i("GAME", "onResume registerReceiver ERROR!!!");
    else
      Log.i("GAME", "onResume registerReceiver OK!");
    if ((glSurfaceView != null) && (!glInitialized))
      glSurfaceView.resumeView();
    if (sensorMgr == null)
      sensorMgr = new GameSensorMgr();
    // The sensor manager is created again if needed, because onStop disabled it.
    sensorMgr.enable();
    if (screenWasKeptOn)
      keepScreenOn(true);
    // When this returns early, Wi-Fi access is not restored and enableWifi does nothing.
    if (screenOrientationMode == 2)
    {
      sendAppToBackground();
      return;
    }
    if (wifiManager == null)
      wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    System.gc();
  }

  @Override
  public boolean onSearchRequested()
  {
    return false;
  }

  @Override
  protected void onStart()
  {
    Log.i("GAME", "onStart");
    super.onStart();
  }

  /**
   * Calls nativeOnTerminate on every stop, not only when the app exits. It also disables sensors
   * and drops Wi-Fi access.
   */
  @Override
  protected void onStop()
  {
    Log.i("GAME", "onStop");
    if (sensorMgr != null)
      sensorMgr.disable();
    nativeOnTerminate();
    wifiManager = null;
    super.onStop();
  }

  /**
   * Any touch event sets gamepadConnected. Only touchpad events reach the surface view, and all
   * others are consumed here.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    gamepadConnected = true;
    // Only touchpad events are forwarded to the surface view
    if (InputDevice.SOURCE_TOUCHPAD == event.getSource())
      return glSurfaceView.onTouchEvent(event);
    return true;
  }

  /**
   * On the first user interaction, asks native code to handle the touchpad as a pointer for the
   * window root's parent. The flag is set even when this fails or throws, so it is never retried.
   */
  @Override
  public void onUserInteraction()
  {
    if (this.touchpadChecked)
      return;
    try
    {
      View rootView = getWindow().getDecorView().getRootView();
      if (rootView != null)
      {
        ViewParent parent = rootView.getParent();
        if ((parent != null) && (!processTouchpadAsPointer(0, parent, true)))
          Log.i("GAME", "processTouchpadAsPointer failed!");
      }
    }
    catch (Exception e)
    {
      Log.i("GAME", "Unable to set processTouchpadAsPointer: " + e.toString());
    }
    this.touchpadChecked = true;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }
}
