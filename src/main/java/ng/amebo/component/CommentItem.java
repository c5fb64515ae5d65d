/*
 * Renders one comment and turns a like on or off, both on the server and in local storage. The
 * click handler picks the direction from the SavedComment row for commentId, calls ApiClient on a
 * new thread, and posts the outcome back to the UI thread. There the StoryComment record's rating,
 * the saved row and the button count are updated. The pendingAction flag is set on click and
 * cleared only inside those posted runnables, so only one vote is in flight at a time. The caller
 * fills the public text views; setStoryComment() only swaps the comment whose id the API call
 * uses.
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
import ng.amebo.util.Logger;

/**
 * Comment row with a like toggle. The caller must set commentRecordId and commentId before a click,
 * because they drive the local lookups. The API call uses storyComment's own id.
 */
public class CommentItem extends LinearLayout {
    /**
     * Row id passed to StoryComment.findById to load the record whose rating is changed.
     */
    public Long commentRecordId;
    /**
     * Matched against the CommentId column of SavedComment to tell whether this comment is already
     * liked.
     */
    public String commentId;

    public TextView storyTitleView;
    public TextView nickNameView;
    public TextView commentTextView;    
    public TextView timeSinceView;
    public TopTextIconButton likeButton;

    private LinearLayout rootLayout;

    /**
     * Same object as this; the nested runnables reach the view through it.
     */
    CommentItem selfView;
    StoryComment storyComment = null;
    public String storyId;
    /**
     * Read and written only on the UI thread: it is set in onClick and cleared in the posted
     * result handlers.
     */
    boolean pendingAction = false;

    public CommentItem(Context context, StoryComment storyComment) {
        super(context);

        // The views exist before storyComment is stored; the constructor fills no text.
        initViews(context);

        this.storyComment = storyComment;
    }

    public void setStoryComment(StoryComment storyComment) {
        this.storyComment = storyComment;
    }

    private void initViews(Context context) {
        try {
            LayoutInflater.from(context).inflate(R.layout.comment_item, this);

            rootLayout = this;
            selfView = this;

            storyTitleView = (TextView) findViewById(R.id.txtStoryTitle);
            nickNameView = (TextView) findViewById(R.id.txtUserNickName);
            commentTextView = (TextView) findViewById(R.id.txtComment);
            timeSinceView = (TextView) findViewById(R.id.txtTimeSince);

            likeButton = (TopTextIconButton) findViewById(R.id.btnLike);

            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while a vote is still out is ignored; the vote's result clears the flag.
                    if (pendingAction) return;
                    pendingAction = true;

                    // The button's own click handling runs next, before any lookup or network
                    // call.
                    likeButton.onClick(view);

                    // Both lookups run on the UI thread before the network call, and their results
                    // are captured as finals for the posted handlers.
                    final StoryComment commentRecord = StoryComment.findById(StoryComment.class, commentRecordId);
                    final List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", commentId);
                    SavedComment comment = null;

                    if(savedComments != null && savedComments.size() > 0) {
                        comment = savedComments.get(0);
                    }

                    // Only a saved row marked liked leads to a downvote; a missing row, or one not
                    // liked, leads to an upvote. Example: a comment has rating 4 and no saved row,
                    // so a tap upvotes it to 5 and saves a liked copy. The next tap finds that
                    // copy, downvotes back to 4 and deletes the row.
                    if(comment != null && comment.isLiked()) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The blocking API call runs on this worker thread. Everything
                                    // that touches views or records afterwards is posted back to
                                    // the UI thread.
                                    final ApiResult result = new ApiClient(rootLayout.getContext()).downvoteStoryComment(storyComment.getComment_id());

                                    // The analytics event below is sent from this thread right
                                    // after posting, whatever the result. It casts the context to
                                    // AppActivity; a ClassCastException there is caught and
                                    // logged.
                                    if(rootLayout != null) {
                                        rootLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pendingAction = false;
                                                // A vote counts as done only when a result with a
                                                // non-null message came back. Otherwise nothing
                                                // local changes, but the flag is already cleared, so
                                                // the user can tap again.
                                                if (result != null && result.getMessage() != null) {
                                                    // If the comment is found, its stored rating drops by
                                                    // one, the saved row is deleted and the count is
                                                    // redrawn. If not, the saved row is deleted and this
                                                    // row is hidden.
                                                    if (commentRecord != null) {
                                                        commentRecord.setRating(commentRecord.getRating() - 1);
                                                        commentRecord.save();
                                                        // Index 0 exists here, because this branch follows a
                                                        // non-null first element of the same list.
                                                        savedComments.get(0).delete();

                                                        likeButton.setCount(String.valueOf(commentRecord.getRating()));
                                                        likeButton.invalidate();
                                                    } else {
                                                        // A fresh query shadows the outer list, so the row
                                                        // deleted is whichever one exists now.
                                                        final List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", commentId);

                                                        if(savedComments != null && savedComments.size() > 0) {
                                                            savedComments.get(0).delete();
                                                        }

                                                        selfView.setVisibility(GONE);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    ((AppActivity) (selfView.getContext()))
                                            .getAnalyticsTracker()
                                            .sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Unlike");
                                } catch (Exception ex) {
                                    Logger.err(ex);
                                }
                            }
                        }).start();

                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final ApiResult result = new ApiClient(rootLayout.getContext()).upvoteStoryComment(storyComment.getComment_id());

                                    if(rootLayout != null) {
                                        rootLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pendingAction = false;
                                                // Local state changes only when the record was
                                                // found. With a null record nothing is saved and the
                                                // count stays the same, even though the server vote
                                                // was sent.
                                                if (result != null && result.getMessage() != null && commentRecord != null) {
                                                    commentRecord.setRating(commentRecord.getRating() + 1);
                                                    commentRecord.save();

                                                    // The SavedComment returned for the record is marked
                                                    // liked and saved. That liked row is what the next
                                                    // click finds when it chooses the downvote.
                                                    SavedComment comment = SavedComment.deepCloneStory(commentRecord);

                                                    if(comment != null) {
                                                        comment.setLiked(true);
                                                        comment.save();
                                                    }

                                                    likeButton.setCount(String.valueOf(commentRecord.getRating()));
                                                    likeButton.invalidate();
                                                }
                                            }
                                        });
                                    }

                                    ((AppActivity) (selfView.getContext()))
                                            .getAnalyticsTracker()
                                            .sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Like");
                                } catch (Exception ex) {
                                    Logger.err(ex);
                                }
                            }
                        }).start();
                    }
                }
            });

            // The row can take focus but is not itself clickable; taps are handled by likeButton's
            // listener.
            setFocusable(true);
            setClickable(false);
        } catch (Exception ex) {
            Logger.err(ex);
        }
    }

}
