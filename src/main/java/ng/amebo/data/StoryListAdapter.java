/*
 * Binds StoryComment records into CommentItem rows that show the comment, story title, nickname,
 * time since posting, like count and saved like state. Tapping a row opens StoryScreen for that
 * comment's story. reload does not query anything: it clears the list and sets it to null. The
 * list stays empty until code with access to the public allItems assigns it and calls
 * notifyDataSetChanged.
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

import ng.amebo.component.CommentItem;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.StoryScreen;
import ng.amebo.util.Logger;

public class StoryListAdapter  extends BaseAdapter
    {
        private Context context;
        /**
         * getView casts each entry to StoryComment, and getItemId casts it to SugarRecord, so the
         * list must hold StoryComment records.
         */
        public List allItems = null;

        public StoryListAdapter(Context ctx)
        {
            context = ctx;
            this.reload();
        }

        public void reload(){
            try
            {
                clear();
                // After this, getCount returns 0 and getItem returns null for every position.
                allItems = null;

                notifyDataSetChanged();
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
            this.notifyDataSetChanged();
        }

        public int getCount()
        {
            return (allItems != null) ? allItems.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return (allItems != null && allItems.size() > i) ? allItems.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            return (allItems != null && allItems.size() > i) ? ((SugarRecord)allItems.get(i)).getId() : 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            try
            {
                final CommentItem tempCommentView;
                // The item is fetched before the view so that it can be handed to a new
                // CommentItem or set on a recycled one.
                final StoryComment tempComment = (StoryComment) this.getItem(i);
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // initialize it if is null (we'll reuse all the others)
                    convertView = tempCommentView = new CommentItem(inflater.getContext(), tempComment);
                }
                else
                {
                    tempCommentView = (CommentItem) convertView;
                    tempCommentView.setStoryComment(tempComment);
                }

                if (tempComment != null)
                {
                    tempCommentView.storyId = tempComment.getStory_id();
                    tempCommentView.commentId = tempComment.getComment_id();
                    tempCommentView.commentRecordId = tempComment.getId();
                    tempCommentView.commentTextView.setText(tempComment.getComment());
                    tempCommentView.storyTitleView.setText(tempComment.getStory_title());

                    tempCommentView.nickNameView.setText(tempComment.getNick_name());

                    // Only the whole part before the dot is parsed, so "12345.67" gives 12345. A
                    // value that does not parse is logged, and the row is returned as bound so far.
                    String[] timeSplit = StringUtils.split(tempComment.getEpoch_time(), ".");
                    tempCommentView.timeSinceView.setText(StringUtils.getTimeString(Long.parseLong(timeSplit[0])));


                    // The count text is always set, and a rating of exactly 0 hides it. For
                    // example, a rating of 3 shows "3", while 0 leaves no visible count.
                    tempCommentView.likeButton.setCount(String.valueOf(tempComment.getRating()));
                    // The clicked state is reset first, so a recycled row does not stay liked for
                    // a comment that was never liked.
                    tempCommentView.likeButton.setClicked(false);
                    if(tempComment.getRating() == 0){
                        tempCommentView.likeButton.getCount().setVisibility(View.GONE);
                    }
                    else{
                        tempCommentView.likeButton.getCount().setVisibility(View.VISIBLE);
                    }
                    // The saved like state is looked up by the server comment id, and the first
                    // matching record wins.
                    List<SavedComment> savedComments = SavedComment.find(SavedComment.class, "CommentId = ?", tempCommentView.commentId);
                    SavedComment savedComment = null;
                    if(savedComments != null && savedComments.size() > 0){
                        savedComment = savedComments.get(0);
                    }
                    if(savedComment != null && savedComment.isLiked()){
                        tempCommentView.likeButton.setClicked(true);
                    }


                    // The listener reads storyId from the clicked view when the tap happens. A
                    // recycled row therefore opens the story it shows at that moment.
                    tempCommentView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Logger.out("Clicked");
                            CommentItem clickedItem = (CommentItem) view;
                            // open the story this comment belongs to
                            Intent intent = new Intent(context, StoryScreen.class);
                            // StoryScreen receives the story to show under the "story_id" extra.
                            intent.putExtra("story_id", clickedItem.storyId);

                            context.startActivity(intent);
                        }
                    });

                }
                convertView = tempCommentView;
            }
            catch (Exception ex)
            {
                Logger.err(ex);
            }
            // If an exception is thrown while binding, the row is returned as bound so far. It is
            // null if it was never created.
            return convertView;
        }

        final class ViewHolder
        {
            Long storyId;
            CommentItem commentView;
        }

}
