/*
 * Lists comments handed over in the launching intent. The title and a comment array are read from
 * the extras and the array is copied into a list, which a CommentAdapter subclass uses as its
 * items on reload. Opening the screen also records the current time as the last run time.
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
import ng.amebo.util.Logger;
import ng.amebo.data.CommentAdapter;
import ng.amebo.data.SavedComment;
import ng.amebo.data.Settings;
import ng.amebo.fragments.HeaderTitleBarFragment;

public class CommentScreen extends AppActivity{
	CommentScreen self=null;
	ListView commentList=null;
	CommentAdapter commentAdapter=null;
	List<SavedComment> savedComments=null;
	HeaderTitleBarFragment headerFragment = null;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.comment_screen);
			self=this;
			
			headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager()
					.findFragmentById(R.id.header_title_bar);
			
			headerFragment.setTxtTitle("Comments");
			
			if (this.getIntent().getExtras() != null) {
				Bundle bundle =  this.getIntent().getExtras();
				headerFragment.setTxtTitle((String)bundle.get("title"));
				// The extra arrives as Object[], so its elements are copied into a SavedComment
				// array of the same length and then wrapped in an ArrayList. With no extras,
				// savedComments stays null.
				SavedComment[] results = Arrays.asList((Object[])bundle.get("comment_array")).toArray(new SavedComment[((Object[])bundle.get("comment_array")).length]);
				savedComments = new ArrayList<SavedComment>(Arrays.asList(results)); 
			}
			
			commentList=(ListView) findViewById(R.id.commentList);
			commentAdapter = new CommentAdapter(self) {
				@Override
				public void reload() {
					try {
						this.clear();
						// The adapter takes the screen's list object itself, so later changes to
						// savedComments show after the next notifyDataSetChanged.
						this.allItems = savedComments;
						this.notifyDataSetChanged();
					} catch (Exception ex) {
						Logger.err(ex);
					}
				}
			};
			commentList.setOnScrollListener(null);
			commentList.setAdapter(commentAdapter);		
			
			Calendar cal = Calendar.getInstance();
			java.util.Date now = cal.getTime();
			// This is the same Settings value that AlarmReceiver measures its snooze interval
			// from, so opening this screen delays the next alarm notification.
			new Settings(this).setLastRunTime(now.getTime());
		} catch (Exception e) {
			Logger.err("Unable to load comments screen.", e);
		}
	}
 	
 	@Override
    public void onStop() {
        super.onStop();
    }
}
