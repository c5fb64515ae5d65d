/*
 * Reads and writes app settings as strings in a PreferenceStore, with one key constant per
 * setting. Each getter reads the store again on every call and parses the value into a cached
 * field; it returns that field unchanged when the value is too short or the read fails. Each
 * setter updates the field, then writes the value's string form. A new instance starts from the
 * field defaults until the store yields a value.
 */
package ng.amebo.data;

import android.content.Context;

import ng.amebo.library.PreferenceStore;
import ng.amebo.util.Logger;

public class Settings  {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    public final static long time_interval_hour = 1 * 60 * 60 * 1000;
    final public static String BUTTON_WIDTH = "AmeboButtonWidth";
    final public static String USER_STATS = "AmeboUserStats";
    final public static String SHORTCUT_INSTALLED = "AmeboShortcutInstalled";
    final public static String HIGH_QUALITY_IMAGES = "AmeboImageQuality";
    final public static String LAST_RUN_TIME = "AmeboLastRunTime";
    final public static String NOTIFICATION_HOURS = "AmeboNotificationFrequency";
    final public static String KEY_RATE_APP = "AmeboAppRating";

    String userStats = "";
    int buttonWidth = 0;
    boolean rateApp = true;
    boolean shortcutInstalled = false;
    boolean highQualityImages = false;
    long lastRunTime  = 0;
    /**
     * Defaults to 12 hours, 12 * 3,600,000 = 43,200,000 ms, which is used until a stored value is
     * read.
     */
    long notificationHourSnooze  = time_interval_hour * 12;

    Context context  = null;

    public Settings(Context context){
        this.context = context;
    }

    public String getUserStats() {
        try{
            // The stored string replaces the field as it is, with no length check.
            userStats = new PreferenceStore().getData(context, USER_STATS);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return userStats;
    }

    public void setUserStats(String userStats) {
        try {
            // The field is set before the write, so if the write fails, this instance still
            // reports the new value until a later read replaces it.
            this.userStats = userStats;
            new PreferenceStore().putData(context, USER_STATS, userStats);
        } catch (Exception ex) {Logger.err("Settings retrieve error", ex);}
    }

    public int getButtonWidth() {
        try{
            String val = new PreferenceStore().getData(context, BUTTON_WIDTH);
            // Any non-empty stored string replaces the field, so "8" reads back as 8; an empty
            // value returns the previous width. Parse errors are logged and the field is returned.
            if(val.length()>0) buttonWidth = Integer.parseInt(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return buttonWidth;
    }

    public void setButtonWidth(int buttonWidth) {
        try{
            this.buttonWidth = buttonWidth;
            new PreferenceStore().putData(context,BUTTON_WIDTH,Integer.toString(buttonWidth));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }

    public boolean isRateApp() {
        try{
            String val = new PreferenceStore().getData(context, KEY_RATE_APP);
            // Needs at least two characters, and Boolean.parseBoolean gives true only for "true"
            // in any case; so "yes" reads as false, while "1" is too short and keeps the cached
            // value.
            if(val.length()>1) rateApp = Boolean.parseBoolean(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return rateApp;
    }

    public void setRateApp(boolean rateApp) {
        try{
            this.rateApp = rateApp;
            new PreferenceStore().putData(context,KEY_RATE_APP,Boolean.toString(rateApp));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }

    public boolean isShortcutInstalled() {
        try{
            String val = new PreferenceStore().getData(context, SHORTCUT_INSTALLED);
            // Follows the same parsing rule as isRateApp, with false as the default.
            if(val.length()>1) shortcutInstalled = Boolean.parseBoolean(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return shortcutInstalled;
    }

    public void setShortcutInstalled(boolean shortcutInstalled) {
        try{
            this.shortcutInstalled = shortcutInstalled;
            new PreferenceStore().putData(context,SHORTCUT_INSTALLED,Boolean.toString(shortcutInstalled));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }

    public boolean isHighQualityImages() {
        try{
            String val = new PreferenceStore().getData(context, HIGH_QUALITY_IMAGES);
            if(val.length()>1) highQualityImages = Boolean.parseBoolean(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return highQualityImages;
    }

    public void setHighQualityImages(boolean highQualityImages) {
        try{
            this.highQualityImages = highQualityImages;
            new PreferenceStore().putData(context,HIGH_QUALITY_IMAGES,Boolean.toString(highQualityImages));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }

    public long getNotificationHourSnooze() {
        try{
            String val = new PreferenceStore().getData(context, NOTIFICATION_HOURS);
            // Stored as a plain long; a one-digit value such as "5" is shorter than two
            // characters, so it is ignored and the cached snooze is kept.
            if(val.length()>1) notificationHourSnooze = Long.parseLong(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return notificationHourSnooze;
    }

    public void setNotificationHourSnooze(long notificationHourSnooze) {
        try{
            this.notificationHourSnooze = notificationHourSnooze;
            // Long.toString writes 43200000 as "43200000", which the getter reads back.
            new PreferenceStore().putData(context,NOTIFICATION_HOURS,Long.toString(notificationHourSnooze));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }

    public long getLastRunTime() {
        try{
            String val = new PreferenceStore().getData(context, LAST_RUN_TIME);
            // A non-numeric value makes Long.parseLong throw, and the error is logged; the cached
            // time is returned instead, which is 0 before any successful read or set.
            if(val.length()>1) lastRunTime = Long.parseLong(val);
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
        return lastRunTime;
    }

    public void setLastRunTime(long lastRunTime) {
        try{
            this.lastRunTime = lastRunTime;
            new PreferenceStore().putData(context,LAST_RUN_TIME,Long.toString(lastRunTime));
        }catch (Exception ex){Logger.err("Settings retrieve error", ex);}
    }
}
