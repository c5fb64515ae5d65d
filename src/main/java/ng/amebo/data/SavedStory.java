/*
 * Copies a Story into a new SavedStory through JSON: plain Gson writes it, and a gson-fire Gson
 * with SavedStory hooks reads it.
 */
package ng.amebo.data;

import io.gsonfire.GsonFireBuilder;

import com.google.gson.Gson;

public class SavedStory extends Story{

     public static SavedStory deepCloneStory(Story story)
     {
          Gson gson = new Gson();
          return new GsonFireBuilder()
                  .enableHooks(SavedStory.class)
                  .createGson()
                  .fromJson(gson.toJson(story), SavedStory.class);
     }
}
