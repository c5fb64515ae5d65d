/*
 * Shows one story, as an article or as its comments, and lets the user save it and post comments.
 * onCreate takes the story from the intent object, else from the local table by id, else from the
 * network via loadStory. It then wires the content bar and comment box, picks the fragment in
 * initLoadFragment and sets the save toggle in preloadSavedData. Views, fragments and the screen
 * are held in static fields, which onDestroy clears. Network calls run on worker threads and apply
 * results on the UI thread; a comment typed with no stored profile waits through signup and is
 * retried in onResume.
 */
package ng.amebo.screens;

import io.gsonfire.GsonFireBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.util.Logger;
import ng.amebo.data.SavedStory;
import ng.amebo.data.Story;
import ng.amebo.data.UserProfile;
import ng.amebo.fragments.ContentBarFragment;
import ng.amebo.fragments.LoadingFragment;
import ng.amebo.fragments.StoryCommentsFragment;
import ng.amebo.fragments.StoryFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.PreferenceStore;

public class StoryScreen extends AppActivity {
	
	/**
	 * The story being shown. It is null until onCreate or loadStory finds one, and onDestroy
	 * resets it to null. It is volatile because the comment-posting worker thread reads it.
	 */
	public volatile static Story currentStory = null;
	/**
	 * Set in onCreate and read by the click handlers and worker callbacks; null after onDestroy.
	 */
	public static StoryScreen instance = null;

	LinearLayout layout = null;
	
	public static EditText commentInput = null;
	public static ImageButton commentButton = null;
	
	public static ContentBarFragment contentBarFragment = null;
	public static LoadingFragment loadingFragment = null;
	
	public static StoryFragment storyFragment = null;
	public static StoryCommentsFragment commentFragment = null;
	/**
	 * True only while initLoadFragment has put the comments fragment in the holder. It decides how
	 * a posted comment refreshes the view and whether goBack swaps fragments.
	 */
	public static boolean commentMode = false;
	
	String screenType = "";
	
	/**
	 * Set when a comment was attempted with no stored profile and signup was opened; onResume
	 * checks it to retry the post.
	 */
	public volatile boolean pendingComment = false;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        try {
	        	super.onCreate(savedInstanceState);
	        	instance = this;
	        	commentMode = false;
	            
	        	String storyId = null;
	            Bundle extras = getIntent().getExtras();    
	            if(extras != null) {
	            	// A Story passed whole in the intent wins; the id lookup below runs only when
	            	// it is absent.
	            	currentStory = (Story)extras.getSerializable("story_obj");
	            	if (currentStory == null) {
	            		storyId = extras.getString("story_id");
	            		
	            		// Local lookup by id. When no row matches, currentStory stays null and
	            		// storyId triggers a network load further down.
	            		List<Story> storedStories = Story.find(Story.class, "StoryId = ?", storyId);
	                	if (storedStories != null && storedStories.size() > 0) {
	                		currentStory = storedStories.get(0);
	                	}
	            	}
	            	screenType = extras.getString("screen_type");
	            } else {
	                Logger.out("No story found.");
	                // finish only schedules the close; the rest of onCreate still runs, with
	                // screenType left empty and no story.
	                finish();
	            }  
	            	
	            setContentView(R.layout.story);

				storyFragment = new StoryFragment();
				commentFragment = new StoryCommentsFragment();
				
				// The content bar and loading fragments come from the layout, so they exist once
				// setContentView has run.
				contentBarFragment = (ContentBarFragment) getSupportFragmentManager().findFragmentById(R.id.content_frag);
				contentBarFragment.btnBack.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						goBack();
						}

					});
				
				loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentById(R.id.loading_frag);
				loadingFragment.setText("Loading...");
				// Hidden until a story load or a comment post is in progress.
				loadingFragment.setVisibility(false);
		            
		        commentInput = (EditText)findViewById(R.id.txtComment);
		        commentButton = (ImageButton)findViewById(R.id.btnAddComment); 
			        
		        commentButton.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						addStoryComment();
					}

				});
			        
		        // Only a story found neither in the intent nor locally is fetched; the fragments
		        // receive it later through loadStory's UI callback.
		        if (currentStory == null && storyId != null) {
		    	    loadStory(storyId);
		    	}
			        
		    	// Runs even while the fetch is pending, so the fragment is shown first and handed
		    	// the story when it arrives.
		    	initLoadFragment();
		    	preloadSavedData();
	        } catch (Exception e) {
	        	// Any failure while building the screen is logged, and the activity stays open in
	        	// whatever state it reached.
	        	Logger.err("", e);
	        }
	    }
	
	    /**
	     * Puts one fragment into the holder, replacing any already there. It shows the comment
	     * list when screen_type is "comment" in any case, otherwise the story view. Only this
	     * method sets commentMode to true.
	     */
	    public void initLoadFragment() {
	        FragmentManager fragmentManager = instance.getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        
	        if (screenType != null && screenType.equalsIgnoreCase("comment")) {
	        	commentMode = true;
		        String tag = commentFragment.getClass().getSimpleName();
		        fragmentTransaction.replace(R.id.fragment_holder, commentFragment, tag);	
	        } else {
	        	String tag = storyFragment.getClass().getSimpleName();
		        fragmentTransaction.replace(R.id.fragment_holder, storyFragment, tag);	
	        }
	        
	        fragmentTransaction.commit();
	    }
	    
	    /**
	     * Sets the save toggle and attaches its handler, but only when a story is known. loadStory
	     * calls it again once a fetched story arrives.
	     */
	    public void preloadSavedData() {
	    	if (currentStory != null) {
				if (currentStory.isSaved())
				{
					contentBarFragment.btnLike.setChecked(true);
				} else {
					// A story not flagged as saved still counts as saved when a SavedStory row
					// with its id exists. The flag is then set in memory to match, but it is not
					// written back here.
					List<SavedStory> savedStory = SavedStory.find(SavedStory.class, "StoryId = ?", currentStory.getStory_id());
		        	if (savedStory != null && savedStory.size() > 0) {
		        		contentBarFragment.btnLike.setChecked(true);
		        		currentStory.setSaved(true);
		        	}
				}
				
				// Each tap flips the saved state in two places: the Story row's flag and the
				// separate SavedStory copy. That copy is deleted on unsave and created from a deep
				// clone on save.
				contentBarFragment.btnLike.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
							
						if (currentStory.isSaved()) {
							currentStory.setSaved(false);
							currentStory.save();
							
							List<SavedStory> savedStory = SavedStory.find(SavedStory.class, "StoryId = ?", currentStory.getStory_id());
				        	if (savedStory != null && savedStory.size() > 0) {
				        		// Only the first matching SavedStory row is deleted.
				        		savedStory.get(0).delete();
				        	}
				        	
				        	contentBarFragment.btnLike.setChecked(false);
				        	
				        	instance.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Unsave");
						} else {
							currentStory.setSaved(true);
							currentStory.save();
							
							SavedStory sStory = SavedStory.deepCloneStory(currentStory);
							sStory.save();
							
							contentBarFragment.btnLike.setChecked(true);
							
							instance.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Save");
						}
					}
				});
	    	}
	    }
	    
	    /**
	     * Shows the loading panel and fetches the story by id on a new thread. It hands the
	     * outcome to the UI thread, which alone touches views and fragments.
	     */
	    public void loadStory(final String storyId) {
	        loadingFragment.setText("Loading...");
			loadingFragment.setVisibility(true);
			
			Thread pt = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ApiClient apiClient = new ApiClient(instance);
						final ApiResult apiResult = apiClient.getNewsItem(storyId);
						instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingFragment.setVisibility(false);

								try {
									if (apiResult != null && apiResult.getMessage() != null) {
								
										if (apiResult.isStatus()) {
											// On success the story is read back from the local
											// table by id; if no row is found, nothing on screen
											// changes.
											List<Story> storedStories = Story.find(Story.class, "StoryId = ?", storyId);
								        	if (storedStories != null && storedStories.size() > 0) {
								        		currentStory = storedStories.get(0);
								        		
								        		// Both fragments get the story, but only the comment
								        		// list is told to reload here.
								        		commentFragment.setStory(currentStory);
								        		commentFragment.loadView();
								        		
								        		storyFragment.setStory(currentStory);
								        		preloadSavedData();
								        	}
							        	} else {
							        		// A false status shows the server's message; a null
							        		// result or message gets the generic connection text
							        		// instead.
							        		Toast.makeText(instance, apiResult.getMessage(), Toast.LENGTH_LONG).show();
							        	}
							        	
									} else {
										Toast.makeText(instance, "Unable to load story. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Logger.err(e);
								}
							}

						});

					} catch (Exception e) {

						Logger.err(e);
					}
				}

			});
		    
			pt.start();
	    }
	    /**
	     * Posts the typed comment, and empty input only shows a prompt. With no stored profile the
	     * comment is parked through pendingComment and signup opens. Otherwise the profile is
	     * parsed and the API call runs on a worker thread, whose outcome is shown on the UI
	     * thread.
	     */
	    public void addStoryComment() {
			final String commentText = commentInput.getText().toString();

 			if (commentText.length() > 0) {
 				
 				instance.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Write");
 				
				loadingFragment.setVisibility(true);
				
				//Get current user from pref store
				PreferenceStore profileStore = new PreferenceStore();						
				String profileJsonStr = profileStore.getData(instance, "USER_PROFILE");
				
				//Confirm that the profile object is valid.
				if (profileJsonStr == null || profileJsonStr.isEmpty()) {
				
					pendingComment = true;
					loadingFragment.setVisibility(false);
					
					// If a signup screen is already in the back stack, CLEAR_TOP closes the
					// screens above it instead of adding another.
					Intent intent = new Intent(instance, SignupScreen2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					startActivity(intent);
				} else {
					// Hooks are enabled so UserProfile's own GsonFire hook methods run during
					// parsing.
					Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
					UserProfile currentProfile = gson.fromJson(profileJsonStr, UserProfile.class);
					
					//Fall back to a default user id when the stored profile can't be parsed
					if (currentProfile == null) {
						currentProfile = new UserProfile();
						currentProfile.setUser_id("1");
					}
					
					if (loadingFragment != null) {
						loadingFragment.setText("Sending...");
					}
					
					// This final copy lets the worker thread read whichever profile was chosen
					// above.
					final UserProfile commentProfile = currentProfile;
					Thread pt = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try
							{																														
								ApiClient apiClient = new ApiClient(instance);
								// Runs on the worker thread, so the result is only available once
								// this call returns.
								final ApiResult commentResult = apiClient.addStoryComment(commentText, currentStory.getStory_id(), commentProfile.getUser_id());
								
								// The screen itself, not the static instance, which onDestroy clears
								// while the comment may still be on its way.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											loadingFragment.setVisibility(false);
											
											if (commentResult != null && commentResult.getMessage() != null) {
												Toast.makeText(instance, commentResult.getMessage(), Toast.LENGTH_SHORT).show();
												
												if (commentResult.isStatus())
												{
													commentInput.setText("");
													
													// The stored comment count grows by one locally, for
													// example 4 becomes 5, without refetching the story.
													currentStory.setTotal_comments(currentStory.getTotal_comments() + 1);
													currentStory.save();
													
													FragmentManager manager = instance.getSupportFragmentManager();
													FragmentTransaction fragmentTransaction = manager.beginTransaction();
													fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
													
													// The shown comment list reloads. In story
													// mode only NATIVE_VIEW stories get a fresh
													// fragment; for any other type the transaction is
													// committed with no change.
													if (commentMode)
													{
														commentFragment.loadView();
													} else {
														if (currentStory.getContent_type() != null && currentStory.getContent_type().equals("NATIVE_VIEW")) {
													    	// A new StoryFragment replaces the old one so it is
													    	// rebuilt from the updated story. The field now
													    	// points at the new instance, which goBack also
													    	// uses.
													    	storyFragment = new StoryFragment();
													    	
													    	String tag = storyFragment.getClass().getSimpleName();
													    	fragmentTransaction.replace(R.id.fragment_holder, storyFragment, tag);
													    }
													} 
													    
											        fragmentTransaction.commit();
											        
											        instance.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Sent");
												} 
											} else {
												// A null result or message counts as a network
												// failure. A false status only shows the server
												// message from the branch above.
												Toast.makeText(instance, "Unable to add comment. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
												instance.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Failed Sending");
											}
										} catch (Exception e) {
											Logger.err(e);
										}
									}

								});
							
							} catch(Exception ex) {
								
								// Any exception from the API call still clears the loading panel
								// and tells the user, on the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loadingFragment.setVisibility(false);
										Toast.makeText(instance, "Oops! Unable to add comment.", Toast.LENGTH_LONG).show();
									}

								});
								
								
								Logger.err(ex.getMessage(), ex);
								// This analytics call runs on the worker thread, unlike the others
								// in this method.
								getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Error Sending");
							}
						}
					});
					
					pt.start();
				}
			} else {
				Toast.makeText(this, "Please enter a comment.", Toast.LENGTH_LONG).show();
			}
		}
	    
	    /**
	     * The back key goes straight to the default behaviour, so the comment-to-story swap in
	     * goBack happens only through the content bar's back button.
	     */
	    @Override
	    public void onBackPressed () {
	    	super.onBackPressed ();
	    }
	    
	    /**
	     * When the screen was opened in comment mode, back swaps the holder to the story view
	     * instead of closing; in all other cases the activity finishes.
	     */
	    public void goBack() {
	    	if (commentMode && screenType != null && screenType.equalsIgnoreCase("comment")) {
	    		FragmentManager fragmentManager = instance.getSupportFragmentManager();
		        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        
		        String tag = storyFragment.getClass().getSimpleName();
		        fragmentTransaction.replace(R.id.fragment_holder, storyFragment, tag);	
		        
		        fragmentTransaction.commit();
	    	} else {
	    		finish();
	    	}
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	
	    	if (pendingComment) {
	    		// pendingComment is cleared first so that the retry, if it again finds no profile,
	    		// can set it anew.
	    		pendingComment = false;
	    		String profileJsonStr = new PreferenceStore().getData(instance, "USER_PROFILE");	    		
				// A stored profile means signup finished. The typed text is still in commentInput
				// and is posted again.
				if (profileJsonStr != null && !profileJsonStr.isEmpty()) {
					addStoryComment();
				} else {
	    			Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();
	    			final UserProfile currentProfile = gson.fromJson(profileJsonStr, UserProfile.class);
	    			
	    			if (currentProfile != null) {
	    				addStoryComment();
	    			} 
	    		} 
	    	}
	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        
	        // Clearing the statics drops references to this activity, its views and fragments
	        // after destruction, and resets commentMode for the next screen.
	        currentStory = null;
	        instance = null;
	        
	        commentInput = null;
	        commentButton = null;
	        
	        contentBarFragment = null;
	        loadingFragment = null;
	        
	        storyFragment = null;
	        commentFragment = null;
	        
	        commentMode = false;
	        
	    }
}
