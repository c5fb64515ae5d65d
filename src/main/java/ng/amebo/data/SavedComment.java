/*
 * Copies a StoryComment into a new SavedComment by writing it to JSON and parsing it back with one
 * Gson. That Gson's BooleanSerializer turns booleans, boxed or primitive, into 1 or 0 and back,
 * and it has gson-fire hooks enabled for SavedComment.
 */
package ng.amebo.data;

import io.gsonfire.GsonFireBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SavedComment extends StoryComment{

    public static SavedComment deepCloneStory(StoryComment comment)
    {
        final GsonFireBuilder fireBuilder = new GsonFireBuilder().enableHooks(SavedComment.class);
        BooleanSerializer booleanTypeAdapter = new BooleanSerializer();
        GsonBuilder gsonBuilder  = fireBuilder.createGsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanTypeAdapter);
        gsonBuilder.registerTypeAdapter(boolean.class, booleanTypeAdapter);
        Gson gson = gsonBuilder.create();
        return gson.fromJson(gson.toJson(comment), SavedComment.class);
    }
}
