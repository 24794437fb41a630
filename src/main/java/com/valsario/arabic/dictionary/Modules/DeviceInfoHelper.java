package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity, sent as device_id by guests.
 */
public class DeviceInfoHelper {

    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Utils.MD5(androidId);
    }
}
