/*
 * Keeps the device's details as a Sugar ORM row. Setters fill the details; _id has only a getter,
 * so it gets a value only when the object is built by the JSON parser.
 */
package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;

import com.orm.SugarRecord;

/**
 * This device as registered with the API; _id is the server's id for it. Parsed with hooks
 * enabled, it stores itself.
 */
public class DeviceProfile extends SugarRecord {
    /**
     * No setter: a profile built in code keeps this null until a parsed copy supplies it.
     */
    String _id;
    String uuid;
    String app_platform;
    String app_version;
    String user_agent;
    String device_name;
    String device_model;
    String imei;
    String mcc;
    String mnc;
    /**
     * Width and height are strings like every other field, so callers convert numbers before
     * setting them.
     */
    String width;
    String height;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Runs after the parser has filled every field, so the stored row holds the complete
        // parsed values.
        save();
    }

    public String get_id() {
        return _id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApp_platform() {
        return app_platform;
    }

    public void setApp_platform(String app_platform) {
        this.app_platform = app_platform;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
