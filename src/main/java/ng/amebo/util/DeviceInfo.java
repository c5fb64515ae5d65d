/*
 * Collects device identifiers and descriptive strings from the platform. getUUID() combines
 * ANDROID_ID with getIMEI(), which may itself fall back to ANDROID_ID, and hashes the result. The
 * name helpers read Build fields.
 */
package ng.amebo.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ng.amebo.library.Validator;

public class DeviceInfo {
	
	public static String getIMEI(Context context) {
        
        // Returned as is when no TelephonyManager is available or a lookup throws.
        String IMEI = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                IMEI = tm.getDeviceId();

                // A null or empty device id is replaced by ANDROID_ID, which can itself be null.
                if(IMEI == null || IMEI.length() == 0) {
                    IMEI = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
            Logger.err("Error getting IMEI", e);
        }

        return IMEI;
    }
	
	public static String getAppPlatform() {
		return isBB10Device() ? "BlackBerry 10" : "Android";
	}
	
	public static String getUUID(Context ctx) {

        String uuid = "";

        try {
            if (ctx != null) {
                uuid = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // When getIMEI() fell back, ANDROID_ID appears twice in the input. The hash is
                // taken even if uuid stayed empty.
                uuid += getIMEI(ctx);

            }
        } catch (Exception e) {
        	Logger.err(e);
        }

        return Validator.getMD5Hash(uuid);

    }
	
	public static String getUserAgent() {

        // System.getProperty returns null when http.agent is not set.
        return System.getProperty("http.agent");

    }
	
	public static String getDeviceModel() {
        return Build.DEVICE + " " + Build.BRAND;
    }
	
	public static boolean isBB10Device() {
		// A case-sensitive match on Build.DEVICE plus " " plus Build.BRAND.
		return getDeviceModel().contains("BlackBerry");
	}
	
	public static String getDeviceName() {
 	   String manufacturer = Build.MANUFACTURER;
 	   String model = Build.MODEL;
 	   // Example: manufacturer "samsung" with model "SM-G950F" gives "Samsung SM-G950F". A model
 	   // that already starts with the manufacturer is returned on its own, capitalized.
 	   if (model.startsWith(manufacturer)) {
 	     return capitalize(model);
 	   } else {
 	     return capitalize(manufacturer) + " " + model;
 	   }
 	}	
	
	
	private static String capitalize(String s) {
 	   if (s == null || s.length() == 0) {
 	     return "";
 	   }
 	   char first = s.charAt(0);
 	   // Only the first character changes, so "lge" becomes "Lge"; a string that already starts
 	   // uppercase is returned unchanged.
 	   if (Character.isUpperCase(first)) {
 	     return s;
 	   } else {
 	     return Character.toUpperCase(first) + s.substring(1);
 	   }
 	} 

}
