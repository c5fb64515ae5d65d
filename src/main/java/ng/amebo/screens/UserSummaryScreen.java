/*
 * Shows the signed-in user's profile summary with counts of liked articles, liked comments and own
 * comments, plus links to related screens. onCreate binds the views and the fixed navigation
 * buttons, then calls loadData. loadData reads the stored profile and the local SavedStory and
 * SavedComment tables, updates the labels and rebinds the buttons that depend on that data.
 * onResume calls loadData again so counts reflect changes made elsewhere; on first start it
 * therefore runs once from onCreate and once from onResume.
 */
package ng.amebo.screens;

import io.gsonfire.GsonFireBuilder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.util.Logger;
import ng.amebo.component.ProfileButtonItem;
import ng.amebo.data.Notification;
import ng.amebo.data.SavedComment;
import ng.amebo.data.SavedStory;
import ng.amebo.data.UserProfile;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.PreferenceStore;

public class UserSummaryScreen extends AppActivity {

	/**
	 * Self-reference used inside the anonymous click listeners.
	 */
	UserSummaryScreen activity = null;
	/**
	 * Parsed from the stored profile in loadData. It keeps its previous value when nothing is
	 * stored, and while it is null no comment counts as the user's own.
	 */
	UserProfile profile = null;
	
	ImageView iconImage = null;
	TextView nickNameText, fullNameText;
	ImageButton backButton = null;
	
	ProfileButtonItem editProfileButton = null;
	ProfileButtonItem settingsButton = null;
	
	ProfileButtonItem categoriesButton = null;
	
	ProfileButtonItem savedArticlesButton = null;
	ProfileButtonItem myCommentsButton = null;
	ProfileButtonItem likedCommentsButton = null;
	
	ProfileButtonItem shareAppButton = null;
	ProfileButtonItem likePageButton = null;
	ProfileButtonItem followAccountButton = null;
	
	HeaderTitleBarFragment headerFragment = null;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_screen);
		activity = this;
		
		// The header fragment comes from the layout, so it exists once setContentView has run.
		headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
		headerFragment.setTxtTitle("My Profile");
		
        fullNameText = (TextView)findViewById(R.id.txtUserFullName);
        nickNameText = (TextView)findViewById(R.id.txtUserNickName);
        
        iconImage = (ImageView)findViewById(R.id.imgUserIcon);
        backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
        
        editProfileButton = (ProfileButtonItem)findViewById(R.id.btnEditProfile);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileScreen.class);
		        activity.startActivity(intent); 
			}
		});
        
        settingsButton = (ProfileButtonItem)findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SettingsScreen.class);
		        activity.startActivity(intent); 
			}
		});
        
        savedArticlesButton = (ProfileButtonItem)findViewById(R.id.btnSavedArticles);
        categoriesButton = (ProfileButtonItem)findViewById(R.id.btnMyCategories);
        myCommentsButton = (ProfileButtonItem)findViewById(R.id.btnMyComments);
        likedCommentsButton = (ProfileButtonItem)findViewById(R.id.btnLikedComments);
        
        shareAppButton = (ProfileButtonItem)findViewById(R.id.btnShareApp);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, InviteScreen.class);
		        activity.startActivity(intent); 
			}
		});
        
        likePageButton = (ProfileButtonItem)findViewById(R.id.btnLikeAmebo);
        likePageButton.setOnClickListener(new View.OnClickListener() {
			
        		@Override
        		public void onClick(View v) {
        				// Opens the page in whichever app handles ACTION_VIEW for the link, then
        				// records the analytics event.
        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        				activity.startActivity(intent); 
			
        				activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "Like Facebook");
        		}
		});
        
        followAccountButton = (ProfileButtonItem)findViewById(R.id.btnFollowAmebo);
        followAccountButton.setOnClickListener(new View.OnClickListener() {
			
        		@Override
        		public void onClick(View v) {
        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExamplePage"));
        				activity.startActivity(intent); 
	        		
        				activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "Follow Twitter");
        		}
		});
        loadData();
	}
	 
	/**
	 * Refreshes everything that depends on stored data. Any exception stops the rest of the
	 * refresh and is only logged, so later labels and listeners may keep their previous state.
	 */
	public void loadData() {
		try {
			 //Get current user from pref store
	        PreferenceStore profileStore = new PreferenceStore();						
			String profileJsonStr = profileStore.getData(this, "USER_PROFILE");
	        
			if (profileJsonStr != null) {
				Gson gson = new GsonFireBuilder()
			        .enableHooks(UserProfile.class)
			        .createGson();
				// A parse that yields null leaves the name texts and avatar unchanged.
				profile = gson.fromJson(profileJsonStr, UserProfile.class);
				
				if (profile != null) {
					fullNameText.setText(profile.getFull_name());
					nickNameText.setText("@" + profile.getNick_name());
					
					// Only "male" or "female", ignoring case and surrounding spaces, change the
					// avatar. Any other value, or none, keeps the layout's default image.
					if (profile.getGender() != null && profile.getGender().trim().equalsIgnoreCase("male")) {
						iconImage.setImageResource(R.drawable.avatar_male);
					} else if (profile.getGender() != null && profile.getGender().trim().equalsIgnoreCase("female")) {
						iconImage.setImageResource(R.drawable.avatar_female);
					}
				}
			}
			
			List<SavedStory> savedStoryList = SavedStory.listAll(SavedStory.class);
	        if (savedStoryList != null) {
	        	// Counts every SavedStory row; three rows show as "Liked Articles (3)".
	        	savedArticlesButton.label.setText("Liked Articles (" + savedStoryList.size() + ")");
	        }
	        
	        List<SavedComment> savedCommentList = SavedComment.listAll(SavedComment.class);
	        // Fresh lists are built on each call, and the click listeners set below capture them,
	        // so the opened screens match the latest counts.
	        final List<SavedComment> myComments = new ArrayList<SavedComment>();
	        final List<SavedComment> likedComments = new ArrayList<SavedComment>();
	        if (savedCommentList != null) {
	        	// A comment can land in both lists. For example, three saved comments, two liked
	        	// and one written by this user, give Liked Comments (2) and My Comments (1),
	        	// whether or not they overlap.
	        	int likedTotal = 0;
	        	int myCommentTotal = 0;
	        	
	        	if (savedCommentList.size() > 0) {
	        		for (int i = 0; i < savedCommentList.size(); i++) {
		        		SavedComment item = savedCommentList.get(i);
		        		if (item.isLiked()) {
		        			likedTotal = likedTotal + 1;
		        			likedComments.add(item);
		        		}
	
		        		// Ownership compares created_by_user_id with the profile's user_id through
		        		// equals.
		        		if (profile != null && item.getCreated_by_user_id().equals(profile.getUser_id())) {
		        			myCommentTotal = myCommentTotal + 1;
		        			myComments.add(item);
		        		}
	        		}
	        	}

	        	// When the comment table returns null, both comment labels keep their earlier text
	        	// and the captured lists stay empty.
	        	likedCommentsButton.label.setText("Liked Comments (" + likedTotal + ")");
	        	myCommentsButton.label.setText("My Comments (" + myCommentTotal + ")");
	        }
	        
        	// Listeners are reassigned on every loadData call, replacing the previous ones.
        	categoriesButton.setOnClickListener(new View.OnClickListener() {
				
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(activity, CategoryScreen.class);
        			startActivity(intent); 
			
        			activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "View MyCategories");
        		}
        	});
        	
        	savedArticlesButton.setOnClickListener(new View.OnClickListener() {
				
        		@Override
        		public void onClick(View v) {
    				try {
    					// Reads the SavedStory table again at tap time rather than reusing the
    					// count above. Each row becomes a STORY Notification for SavedStoryScreen.
    					List<SavedStory> savedStoryList = SavedStory.listAll(SavedStory.class);
    					final List<Notification> notifications = new ArrayList<Notification>();

    					for (int i = 0; i < savedStoryList.size(); i++) {
    						SavedStory savedStory = savedStoryList.get(i);
    						Notification n = new Notification();
    						n.setTitle(savedStory.getTitle());
    						n.setContent(savedStory.getContent());
    						n.setObject_type(Notification.ObjectType.STORY);
    						n.setObject_event("");
    						n.setObject_id(savedStory.getStory_id());
    						// epoch_time is the datestamp as text with ".0" appended, so a
    						// datestamp of 42 becomes "42.0".
    						n.setEpoch_time(savedStory.getDatestamp() + ".0");
    						n.setDate_created(savedStory.getDate_published());
    						notifications.add(n);
    					}
    					
    					// Converted to an array for the extra. An empty table gives an empty
    					// array, and the screen still opens.
    					Notification[] n = new Notification[notifications.size()];
    					notifications.toArray(n);
    				
    					Intent intent = new Intent(activity, SavedStoryScreen.class);
    					intent.putExtra("story_array", n);
    					intent.putExtra("title", "Liked Articles");
    					activity.startActivity(intent);
		
    					activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "View SavedArticles");
    				} catch(Exception ex) {
    					Logger.err("Error starting savedstoryscreen", ex);
    				}
    		
        		}
        	});
        
        	myCommentsButton.setOnClickListener(new View.OnClickListener() {
				
        		@Override
        		public void onClick(View v) {
        			// Uses the list captured by the most recent loadData, so it matches the count
        			// on the label.
        			final SavedComment[] c = new SavedComment[myComments.size()];
        			myComments.toArray(c);
			
        			Intent intent = new Intent(activity, CommentScreen.class);
        			intent.putExtra("comment_array", c);
        			intent.putExtra("title", "My Comments");
        			activity.startActivity(intent); 
			
        			activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "View MyComments");
        		}
        	});
	        
        	likedCommentsButton.setOnClickListener(new View.OnClickListener() {
				
        		@Override
        		public void onClick(View v) {
        			final SavedComment[] c = new SavedComment[likedComments.size()];
        			likedComments.toArray(c);
			
        			Intent intent = new Intent(activity, CommentScreen.class);
        			intent.putExtra("comment_array", c);
        			intent.putExtra("title", "Liked Comments");
        			activity.startActivity(intent); 
			
        			activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "View LikedComments");
        		}
        	});
		} catch (Exception e) {
			 Logger.err(e);
		}
        
	}
		
	@Override
	public void onResume () {
		super.onResume();
		
		// Reloads so that counts and lists reflect saves, likes or profile edits made on screens
		// opened from here.
		loadData();
    }
}
