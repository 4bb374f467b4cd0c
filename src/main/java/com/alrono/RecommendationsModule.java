/*
 * A React Native native module, registered as "Recommendations", that exposes TV recommendation
 * calls to JavaScript through promises. Its constructor stores the React context in a static field
 * that ChannelApiImplementation reads, so the module must be constructed before those helpers run.
 * On API 26 and later, the rail (channel) methods run and the legacy notification methods reject;
 * below 26 it is the reverse, although several rail calls skip this check. It also hands the
 * launching intent's extra string to JavaScript, either on request or as an onIntentChange event.
 */
package com.alrono;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@ReactModule(name = RecommendationsModule.NAME)
public class RecommendationsModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Recommendations";

  /**
   * Overwritten by each new module instance; the static helpers here and in
   * ChannelApiImplementation use the latest one.
   */
  public static ReactApplicationContext myContext;
  public RecommendationsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    myContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  public static boolean supportsRails() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; }

  /**
   * Detected through the Fire TV system feature flag in the package manager.
   */
  public static boolean isFireTV() {
    return myContext.getPackageManager().
            hasSystemFeature("amazon.hardware.fire_tv");
  }

  @ReactMethod
  public void supportsRails(Promise promise) {
    promise.resolve(supportsRails());
  }

  @ReactMethod
  public void isFireTV(Promise promise) {
    promise.resolve(isFireTV());
  }

  /**
   * Runs only below API 26; on newer levels it rejects with a message pointing to rails.
   */
  @ReactMethod
  public void addLegacyRecommendation(ReadableMap rec,Promise promise) {
    if (supportsRails()) {
      promise.reject(new Exception("Rails are supported on this android API level"));
      return;
    }
    try{
      promise.resolve(NotificationApiImplementation.addRecommendation(rec));
    }catch(Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  void removeLegacyRecommendation(Integer id,Promise promise) {
    if (supportsRails()) {
      promise.reject(new Exception("Rails are supported on this android API level"));
      return;
    }
    try{
      NotificationApiImplementation.deleteRecommendation(id);
      promise.resolve(null);
    }catch(Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  void getLegacyNotifications(Promise promise) {
    if (supportsRails()) {
      promise.reject(new Exception("Rails are supported on this android API level"));
      return;
    }
    try{
      promise.resolve(NotificationApiImplementation.getAllRecommendations());
    }catch(Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public static void updateRail(double channelId,ReadableMap data,Promise promise) {
    if (!supportsRails()) {
      promise.reject(new Exception("Rails are not supported on this android API level"));
      return;
    }
    try{
      ChannelApiImplementation.updateRail((long) channelId,data);
      promise.resolve(null);
    }catch(Exception e){
      promise.reject(e);
    }
  }

  // to do - check if supported
  @ReactMethod
  public static void updateTile(double tileId,ReadableMap data,Promise promise) {
    // Unlike updateRail, it runs the update without an API-level check.
    try{
      ChannelApiImplementation.updateTile((long) tileId,data);
      promise.resolve(null);
    }catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getAllRails(Promise promise){
    try
    {
      promise.resolve(ChannelApiImplementation.getAllRails());
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public static void railWithNameExists(String name,Promise promise) {
    // Never rejects, because the helper returns false on any failure.
    promise.resolve(ChannelApiImplementation.railWithNameExists(name));
  }

  @ReactMethod
  public void getProgramsInRail(double channelId,Promise promise) {
    try{
      promise.resolve(ChannelApiImplementation.getProgramsInRail(channelId));
    }catch(Exception e){
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getRailByName(String name,Promise promise) {
      try{
        // Resolves null when no rail has that name.
        promise.resolve(ChannelApiImplementation.getRailByName(name));
      }catch(Exception e){
        promise.reject(e);
      }
  }

  /**
   * Fire-and-forget: without a promise, JavaScript receives neither a result nor an error.
   */
  @Deprecated
  @ReactMethod
  public void deleteAllChannels() {
    ChannelApiImplementation.deleteAllChannels();
  }

  @Deprecated
  @ReactMethod
  public void deleteAllPrograms() {
    ChannelApiImplementation.deleteAllPrograms();
  }

  @ReactMethod
  public void deleteRail(double channelId,Promise promise)
  {
    if (!supportsRails()) {
      promise.reject(new Exception("Rails are not supported on this android API level"));
      return;
    }
    try {
      // channelId is passed on as the bridge double, and the helper does the long cast.
      ChannelApiImplementation.deleteRail(channelId);
      promise.resolve(null);
    }catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void deleteTile(double programId,Promise promise)
  {
    try {
      ChannelApiImplementation.deleteTile(programId);
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void addRail(ReadableMap channel,Promise promise) {
    if (!supportsRails()) {
      promise.reject(new Exception("Rails are not supported on this android API level"));
      return;
    }

    try {
      // Resolves with the new channel id as a number, the value addTileToRail expects in a tile's
      // channel_id.
      final double channelId = ChannelApiImplementation.addRail(channel);
      promise.resolve(channelId);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public static void addTileToRail(ReadableMap program,Promise promise) {
    if (!supportsRails()) {
      promise.reject(new Exception("Rails are not supported on this android API level"));
      return;
    }
    try {
      promise.resolve(ChannelApiImplementation.addTileToRail(program));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public static void getCurrentIntent(Promise promise) {
    // The extra read below is the value buildNotification puts on its launch intent; an intent
    // without it resolves null.
    Activity activity = myContext.getCurrentActivity();
    if (activity == null) {
      promise.resolve("Activity was null");
      return;
    }
    Intent i = activity.getIntent();
    promise.resolve(i.getStringExtra("extra"));
  }

  /**
   * Sends the new intent's extra, or null, to JavaScript listeners of onIntentChange. It uses
   * myContext, so the module must already exist.
   */
  public static void handleNewIntent(Intent intent) {
    myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onIntentChange", intent.getStringExtra("extra"));
  }
}
