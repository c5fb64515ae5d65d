/*
 * A list adapter showing enabled story comments, which are loaded through Sugar ORM into allItems
 * on construction and on each reload. getView reuses or builds a CommentItem row, fills in its
 * text, relative time and like button, and marks the like when a matching SavedComment is liked.
 * It also wires a click that opens the comment's story and logs an analytics event. Errors while
 * loading or binding are logged rather than thrown.
 */
package ng.amebo.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orm.SugarRecord;

import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.component.CommentItem;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.StoryScreen;
import ng.amebo.util.Logger;

public class CommentAdapter extends BaseAdapter {

    final class ViewHolder {
        CommentItem commentView;
        Long storyId;
    }

    public List allItems = null;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
        reload();
    }

    /**
     * clear() empties the previous list in place and notifies first, so if the query throws, the
     * adapter shows an empty list instead of stale rows.
     */
    public void reload(){
        try{
            clear();
            // Selects rows where enable is 1, grouped by StoryId and ordered newest EpochTime
            // first, with no limit.
            allItems = StoryComment.find(
                    StoryComment.class,
                    "enable = ?",
                    new String[]{"1"},
                    "StoryId",
                    "EpochTime DESC",
                    null);
            this.notifyDataSetChanged();
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public void clear(){
        if(allItems!=null)allItems.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allItems != null ? allItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Positions at or past the end give null, and getView then binds a null comment.
        if(allItems!=null && allItems.size()>position){
            item = allItems.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {

        if(allItems!=null && allItems.size()>position){
            try{
                // Uses the Sugar record id; 0 is returned when the position is out of range or
                // reading the id throws.
                return ((SugarRecord)allItems.get(position)).getId();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try{

            StoryComment item = (StoryComment)getItem(position);
            CommentItem commentView;

            // Reuse the recycled row when there is one, else create a new one.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
                // Given to v at once, so a bind that throws below still returns a row.
                v = commentView = new CommentItem(inflater.getContext(), item);
            }
            else
            {
                commentView = (CommentItem)v;
                commentView.setStoryComment(item);
            }

            // With a null item, the row's ids, texts and click handler stay as they were.
            if(item!=null){
                // Save ID to the view to be used later when user clicks the row.
                commentView.storyId = item.getStory_id();
                commentView.commentId = item.getComment_id();
                commentView.commentRecordId = item.getId();

                //Bind data to the View objects
                commentView.commentTextView.setText("\"" + item.getComment() + "\"");
                commentView.storyTitleView.setText(item.getStory_title());
                commentView.nickNameView.setText(item.getNick_name());

                //Convert immediately to seconds
                String dateArr[] = StringUtils.split(item.getEpoch_time(),".");
                // Keeps the first piece of the split, the whole-number part, so "1500000000.25"
                // gives 1500000000; a missing or non-numeric value throws and is logged.
                String updateTime = dateArr[0];
                commentView.timeSinceView.setText(StringUtils.getTimeString(Long.parseLong(updateTime)));

                //Set number of likes
                commentView.likeButton.setCount(String.valueOf(item.getRating()));
                // Rows are recycled, so the like is reset to off before the saved-comment lookup
                // can turn it back on.
                commentView.likeButton.setClicked(false);

                //Show or hide likes
                if(item.getRating()==0){
                    commentView.likeButton.getCount().setVisibility(View.GONE);
                }else {
                    commentView.likeButton.getCount().setVisibility(View.VISIBLE);
                }

                //Show like if already liked
                final List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", commentView.commentId);
                // Only the first saved match counts, and it turns the like on only when isLiked is
                // true.
                SavedComment savedComment = null;
                if(savedComments!=null && savedComments.size()>0)
                {
                     savedComment = savedComments.get(0);
                }

                if(savedComment!=null){
                    if(savedComment.isLiked()) commentView.likeButton.setClicked(true);
                }

                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The story id is read from the clicked view, not from this item, so a
                        // recycled row opens the story it was last bound to.
                        CommentItem view = (CommentItem)v;
                        Intent sIntent = new Intent(context, StoryScreen.class);
                        sIntent.putExtra("story_id", view.storyId);
                        sIntent.putExtra("screen_type", "comment");
                        // The analytics call that follows casts context to AppActivity, so this
                        // adapter must be built with one.
                        context.startActivity(sIntent);
                        ((AppActivity)context).getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.commentCategory, "View Story");
                    }
                });

            }
            v = commentView;

        }catch(Exception ex){
            Logger.err(ex);
        }

        return v;
    }

}
