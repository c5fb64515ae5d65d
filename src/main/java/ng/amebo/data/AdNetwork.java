package ng.amebo.data;

import io.gsonfire.annotations.PostDeserialize;

import com.orm.SugarRecord;

/**
 * An ad network from the ads config: the ad class to load, its priority (lowest first) and whether
 * it is on. Parsed with hooks enabled, a row stores itself in its subclass's table.
 */
public class AdNetwork extends SugarRecord {
    String class_name = "";
    int priority = 0;
    boolean enabled = true;

    @PostDeserialize
    public void postDeserializeLogic() {
        save();
    }

    public String getClass_name() {
        return class_name;
    }
}
