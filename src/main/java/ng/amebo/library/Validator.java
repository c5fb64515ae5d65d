/*
 * Stateless static helpers. Where a call can throw, the helper catches the exception, logs it
 * through Logger and returns a fallback: the input unchanged for urlEncode, null for the hash and
 * the resource read, and the best location found so far for getFastLocation.
 */
package ng.amebo.library;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import ng.amebo.util.Logger;

/**
 * Static helpers for encoding, hashing, unit conversion, location and bundled files.
 */
public class Validator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static String urlEncode(String text) {
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception ex) {
            Logger.err(ex);
            return text;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi over 160: at 480 dpi, 10dp gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* constant; the system display metrics are used.
     */
    public static int getPixels(int unit, float value) {
        // The cast drops the fraction, so 1.9 px becomes 1.
        return (int) TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The newest last known location of any provider, or null when there is none or no permission.
     */
    public static Location getFastLocation(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // true asks only for providers that are enabled.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps whichever fix has the latest timestamp, not the most accurate one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception ex) {
            Logger.err(ex);
        }
        return best;
    }

    public static String getMD5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lower-case hex digits per byte, so the 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception ex) {
            Logger.err(ex);
            return null;
        }
    }

    public static boolean validateEmailID(String email) {
        // Trimmed first, so surrounding spaces do not fail the match.
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * The text of res/raw/NAME, or null when it cannot be read.
     */
    public static String readResourceFile(Context context, String name) {
        try {
            // getIdentifier gives 0 for an unknown name; openRawResource then throws, and the
            // catch returns null.
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            InputStream in = context.getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception ex) {
            Logger.err(ex);
            return null;
        }
    }
}
