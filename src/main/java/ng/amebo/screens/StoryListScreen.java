/*
 * Shows a list of saved comments handed over in the starting intent, and records the current time
 * as the app's last run time. The comments come from the "story_array" extra, and the adapter's
 * reload replaces its items with that list. All of onCreate sits in one try block, so any failure
 * is logged and leaves the screen partly set up instead of crashing.
 */
package ng.amebo.screens;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.data.CommentAdapter;
import ng.amebo.data.SavedComment;
import ng.amebo.data.Settings;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.util.Logger;

public class StoryListScreen extends AppActivity {

    StoryListScreen activity = null;

    ListView storyList = null;
    CommentAdapter commentAdapter = null;
    List<SavedComment> comments = null;
    HeaderTitleBarFragment headerFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.comment_screen);
            this.activity = this;

            headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
            headerFragment.setTxtTitle("My Comments");

            // Without extras, comments stays null and reload hands null to the adapter.
            if (getIntent().getExtras() != null) {
                SavedComment[] storyArray = (SavedComment[]) getIntent().getExtras().get("story_array");
                comments = new ArrayList<SavedComment>(Arrays.asList(storyArray));
            }

            storyList = (ListView) findViewById(R.id.storyList);
            commentAdapter = new CommentAdapter(activity) {
                @Override
                public void reload() {
                    try {
                        clear();
                        // Assigns this activity's list reference itself rather than a copy, so
                        // later changes to comments appear after the next notifyDataSetChanged.
                        this.allItems = StoryListScreen.this.comments;
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        Logger.err(ex);
                    }
                }
            };

            storyList.setOnScrollListener(null);
            storyList.setAdapter(commentAdapter);

            Calendar cal = Calendar.getInstance();
            Settings settings = new Settings(this);
            // Stores the current time in epoch milliseconds as the last run time.
            settings.setLastRunTime(cal.getTime().getTime());
        } catch (Exception ex) {
            Logger.err("Unable to load comments screen.", ex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
