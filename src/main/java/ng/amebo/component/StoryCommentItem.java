/*
 * Builds a comment row from a layout with nickname, comment text, elapsed time and like, reply and
 * flag buttons; the caller fills commentRecordId, the local record key, and commentId, used for
 * the server and for SavedComment lookups. A like tap checks for a SavedComment marked liked to
 * decide between unvote and vote, runs that request on a new thread, and posts the result back to
 * the row. There the local rating is changed and saved, the SavedComment is created or deleted,
 * and the button's count and label are updated. Reply writes "@nickname " into the story screen's
 * shared comment input.
 */
package ng.amebo.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.SavedComment;
import ng.amebo.data.StoryComment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.screens.StoryScreen;
import ng.amebo.util.Logger;

public final class StoryCommentItem extends LinearLayout {
	
	private LinearLayout contentLayout;
	StoryCommentItem selfItem;
	public TextView commentTextView = null;
	public TextView nickNameView = null;
	public TextView timeSinceView = null; 
	
	public TextIconButton likeButton = null; 
	public TextIconButton replyButton = null;
	public TextIconButton flagButton = null;
	public String storyId = "";
	
	/**
	 * Key for StoryComment.findById; the local rating that the like handler adjusts belongs to
	 * this record.
	 */
	public Long commentRecordId = null;
	/**
	 * Server-side id, sent in vote requests and matched against SavedComment's CommentId column.
	 */
	public String commentId = null;
	boolean highlighted = false;
	boolean pendingAction = false;
	

	public StoryCommentItem(Context context) {
		super(context);
		
		initViews(context);
	}

	private void initViews(Context context) {
		try {

			LayoutInflater.from(context).inflate(R.layout.story_comment_item, this);
			contentLayout = this;
			selfItem = this;
			nickNameView = (TextView) findViewById(R.id.txtUserNickName);
			commentTextView = (TextView) findViewById(R.id.txtComment);		 
			timeSinceView = (TextView) findViewById(R.id.txtTimeSince);
			
			likeButton = (TextIconButton)findViewById(R.id.btnLike);
			replyButton = (TextIconButton)findViewById(R.id.btnReply); 
			flagButton = (TextIconButton)findViewById(R.id.btnFlag); 
			
			likeButton.setOnClickListener (new View.OnClickListener() {		 
				@Override
				public void onClick(View v) {			 
					// A tap while a vote is still out is ignored; the vote's result clears the flag.
					if (pendingAction) return;
					pendingAction = true;
					
					// Toggles the button's clicked look at once, before the server answers.
					likeButton.onClick(v);	
					// Looked up on the UI thread before the request; when no record matches, c is
					// null and the result leaves rating and SavedComment unchanged.
					final StoryComment c = StoryComment.findById(StoryComment.class, commentRecordId);
					// Kept now, as the row may show another comment by the time the vote is answered.
					final String votedCommentId = commentId;
					List<SavedComment> savedCommsList = SavedComment.find(SavedComment.class, "CommentId = ?", commentId);
					SavedComment matchingSavedComment = null;
					if (savedCommsList != null && savedCommsList.size() > 0)	{
						matchingSavedComment = savedCommsList.get(0);
					}
					// A saved, liked copy means this user already liked the comment, so the tap
					// withdraws the like.
					if (matchingSavedComment != null && matchingSavedComment.isLiked()) {
						 new Thread(new Runnable() {
							 public void run() {	
									try	 {
										ApiClient ac = new ApiClient(contentLayout.getContext());
										 final ApiResult commentResult = ac.downvoteStoryComment(votedCommentId);									  
										 if (contentLayout != null)
										 	contentLayout.post (new Runnable() {
										 	public void run() {	
										 	pendingAction = false;
										
										 	// A non-null result with a message counts as accepted.
										 	// The rating drops by one (5 becomes 4) and the
										 	// SavedComment is deleted, so the next tap votes up
										 	// again.
										 	if (commentResult != null && commentResult.getMessage() != null && c != null) {
												 c.setRating(c.getRating() - 1);
												 c.save();			 
												 List<SavedComment> matchingSavedComms = SavedComment.find(SavedComment.class, "CommentId = ?", votedCommentId);
												 SavedComment matchingComment = null;
												 if (matchingSavedComms != null && matchingSavedComms.size() > 0)	{
													 matchingComment = matchingSavedComms.get(0);
													 matchingComment.delete();
												 }
				                                              
												 likeButton.setCount(String.valueOf(c.getRating())); 
												 likeButton.setText("Like");
												 likeButton.invalidate();
											 }
										 	}
										 	});
									
										// Runs on the worker thread right after posting, so the
										// event is sent whatever the server answered.
										AppActivity appActivity = (AppActivity) selfItem.getContext();
										appActivity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Unlike");
									 }
									 catch (Exception ex) {
										 Logger.err(ex);
									 }
							}
						 }).start();							
					}
					
					else {
						
						 new Thread(new Runnable() {
							 public void run() {	
									try	 {
										ApiClient ac = new ApiClient(contentLayout.getContext());
										 final ApiResult commentResult = ac.upvoteStoryComment(votedCommentId);									  
										 if (contentLayout != null)
										 	contentLayout.post (new Runnable() {
										 	public void run() {	
										 	pendingAction = false;
										 	if (commentResult != null && commentResult.getMessage() != null && c != null) {
												 c.setRating(c.getRating() + 1);
												 c.save();			 
												 // The liked copy saved here is what the next tap
												 // finds, turning it into an unlike.
												 SavedComment dupComment = SavedComment.deepCloneStory(c);
												 dupComment.setLiked(true);
												 dupComment.save();
				                                              
												 likeButton.setCount(String.valueOf(c.getRating())); 
												 likeButton.setText("Liked");
												 likeButton.invalidate();
											 }
										 	}
										 	});
									
										AppActivity appActivity = (AppActivity) selfItem.getContext();
										appActivity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Like");
									 }
									 catch (Exception ex) {
										 Logger.err(ex);
									 }
							}
						 }).start();						
					}
				}
			 }); 
			
			replyButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					try {	 
						 replyButton.onClick(v);
						 
						 if (StoryScreen.commentInput != null) {
							
								 // The comment is read back by record id for its nickname; the
								 // text gets "@nickname ", the caret moves to its end and the
								 // input takes focus.
								 final StoryComment c = StoryComment.findById(StoryComment.class, commentRecordId);
								 c.save();
								 
								 StoryScreen.commentInput.setText("@" + c.getNick_name() + " ");
								 StoryScreen.commentInput.setSelection(StoryScreen.commentInput.length());
								 StoryScreen.commentInput.requestFocus();
								 
								 AppActivity appActivity = (AppActivity) selfItem.getContext();
								 appActivity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Reply");
						 }
						
						 // Reply is an action, not a toggle, so the button's clicked look set just
						 // above is undone.
						 replyButton.setClicked(false);
					}
					catch (Exception ex) {
						Logger.err(ex);
					}
				}
			 }); 
			
			// The row itself takes focus but not clicks, leaving taps to its buttons.
			setFocusable(true);  
			setClickable(false);
			
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}
}
