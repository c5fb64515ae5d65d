/*
 * Shows the enabled comments of one story, read from the local SugarORM table newest first, as
 * StoryCommentItem rows. reload replaces the shared allItems list and tells the view to redraw,
 * and getView binds a row from it. For each row, getView fills in the text, nickname, time and
 * like count, then looks up the like and report state kept in SavedComment. Tapping Report sends
 * the flag to the API on a background thread. On a reply, it then disables the comment locally,
 * records it as reported and reloads on the UI thread, and the query's enable filter then drops
 * that row.
 */
package ng.amebo.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orm.SugarRecord;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.component.StoryCommentItem;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.StringUtils;
import ng.amebo.util.Logger;

public class StoryCommentAdapter  extends BaseAdapter
    {
        private Context context;
        /**
         * Holds the StoryComment records returned by the last query. It is null until the first
         * query succeeds, and getCount treats null as an empty list.
         */
        List allItems = null;
        String story_id;

        /**
         * The comments are loaded right away, so the adapter has rows before any view asks for
         * them.
         */
        public StoryCommentAdapter(Context ctx, String story_id)
        {
            context = ctx;
            this.story_id = story_id;
            this.reload();
        }

        public void reload(){
            try
            {
                // The old list is emptied in place before the query runs. If the query throws, the
                // list stays empty rather than showing another story's comments.
                clear();

                // Only rows whose enable column is "1" and whose story id matches are kept, sorted
                // by EpochTime descending so the newest comment is first.
                allItems = StoryComment.find(StoryComment.class, "enable = ? and StoryId = ?", new String[]{"1", story_id}, null, "EpochTime DESC", null);
                this.notifyDataSetChanged();
            }
            catch (Exception ex)
            {
                Logger.err(ex);
            }
        }

        public void clear(){
            if(allItems != null){
                allItems.clear();
            }
            // The view is told to redraw even when there was no list to clear.
            this.notifyDataSetChanged();
        }

        public int getCount()
        {
            return (allItems != null) ? allItems.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            // An index at or past the size gives null instead of throwing, and getView skips
            // binding for that row.
            return (allItems != null && allItems.size() > i) ? allItems.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            // Uses the SugarRecord row id as the item id, or 0 when the index is out of range.
            return (allItems != null && allItems.size() > i) ? ((SugarRecord)allItems.get(i)).getId() : 0;
        }

        @Override
        public View getView(int i, View convertView, final ViewGroup parent) {
            try
            {
                final StoryCommentItem tempCommentView;
                // A recycled row is reused as it is, so every field it shows must be set again
                // below.
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // initialize it if is null (we'll reuse all the others)
                    convertView = tempCommentView = new StoryCommentItem(inflater.getContext());
                }
                else
                {
                    tempCommentView = (StoryCommentItem) convertView;
                }

                final StoryComment tempComment = (StoryComment) this.getItem(i);
                if (tempComment != null)
                {
                    tempCommentView.storyId = tempComment.getStory_id();
                    tempCommentView.commentId = tempComment.getComment_id();
                    tempCommentView.commentRecordId = tempComment.getId();
                    tempCommentView.commentTextView.setText(tempComment.getComment());
                    tempCommentView.nickNameView.setText(tempComment.getNick_name());

                    // Both buttons go back to their default text and state first, so a recycled
                    // row does not keep "Liked" or "Reported" from the comment it showed before.
                    tempCommentView.flagButton.setText("Report");
                    tempCommentView.flagButton.setClicked(false);
                    tempCommentView.likeButton.setText("Like");
                    tempCommentView.likeButton.setClicked(false);

                    // Epoch time is stored as text and may have a fractional part; only the part
                    // before the dot is parsed, so "12345.67" gives 12345. A value that does not
                    // parse throws, the catch below logs it, and the row is returned as bound so far.
                    String[] timeSplit = StringUtils.split(tempComment.getEpoch_time(), ".");
                    tempCommentView.timeSinceView.setText(StringUtils.getTimeString(Long.parseLong(timeSplit[0])));

                    // Only a positive rating sets a count on the like button; any other shows the
                    // layout's 0.
                    if(tempComment.getRating() > 0){
                        tempCommentView.likeButton.setCount(String.valueOf(tempComment.getRating()));
                    } else {
                        tempCommentView.likeButton.setCount("0");
                    }

                    // Local like and report state is keyed by the server comment id, and only the
                    // first matching record is used.
                    List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", tempCommentView.commentId);
                    SavedComment savedComment = null;
                    if (savedComments != null && savedComments.size() > 0) {
                        savedComment = savedComments.get(0);
                    }
                    if (savedComment != null && savedComment.isLiked()) {
                        tempCommentView.likeButton.setText("Liked");
                        tempCommentView.likeButton.setClicked(true);
                    }
                    if (savedComment != null && savedComment.isFlag()) {
                        tempCommentView.flagButton.setText("Reported");
                        tempCommentView.flagButton.setClicked(true);
                    }

                    // A new listener replaces the one left on a recycled row. It reads the ids
                    // from the row, which were just set for this comment.
                    tempCommentView.flagButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The button is marked clicked at once, before the check below and
                            // before any reply.
                            tempCommentView.flagButton.setClicked(true);
                            final StoryComment comment = StoryComment.findById(StoryComment.class, tempCommentView.commentRecordId);
                            List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", tempCommentView.commentId);
                            SavedComment savedComment = null;
                            if (savedComments != null && savedComments.size() > 0) {
                                savedComment = savedComments.get(0);
                            }
                            // A request goes out only when there is no saved record or it is not
                            // yet flagged. A second tap on a reported comment sends nothing.
                            if(savedComment == null || !savedComment.isFlag()){
                                final SavedComment finalTempComment = savedComment;
                                // The ids are kept now, as the view may show another comment by
                                // the time the reply arrives.
                                final String commentId = tempCommentView.commentId;
                                final Long commentRecordId = tempCommentView.commentRecordId;
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The network call runs on the new thread, not the
                                                    // UI thread.
                                                    final ApiResult apiResponse = new ApiClient(context).flagStoryComment(commentId);
                                                    if(context != null) {
                                                        // The result is handled through the parent view's
                                                        // post, so the database writes and view updates run
                                                        // on the UI thread.
                                                        parent.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Any reply with a non-null message counts as
                                                                // success. Otherwise nothing is changed locally.
                                                                if (apiResponse != null && apiResponse.getMessage() != null) {
                                                                    StoryComment comment = StoryComment.findById(StoryComment.class, commentRecordId);

                                                                    // Clearing enable makes the reload below leave this
                                                                    // comment out of the list.
                                                                    comment.setEnable(false);
                                                                    comment.save();
                                                                    // remember locally that this comment was reported
                                                                    SavedComment scomment = finalTempComment;
                                                                    // The record found at tap time is updated if there
                                                                    // was one; otherwise a new one is created for this
                                                                    // comment id.
                                                                    if(scomment == null){
                                                                        scomment = new SavedComment();
                                                                    }
                                                                    scomment.setComment_id(commentId);
                                                                    scomment.setFlag(true);
                                                                    scomment.save();

                                                                    tempCommentView.flagButton.setText("Reported");
                                                                    reload();
                                                                }
                                                            }
                                                        });
                                                    }
                                                    ((AppActivity) context).getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "Flag");


                                                } catch (Exception ex) {
                                                    Logger.err(ex);
                                                }
                                            }
                                        }
                                ).start();
                            }
                        }


                    });
                }

                // If anything above throws, the row is returned as bound so far.
                convertView = tempCommentView;
            }
            catch (Exception ex)
            {
                Logger.err(ex);
            }
            // If the StoryCommentItem could not be built for a null convertView, null is returned.
            return convertView;
        }
}
