/*
 * Shows stories, ads, a rate-the-app card and a loading footer in one RecyclerView, from rows read
 * from one of three tables. reload fills allItems, and getItemViewType sorts each entry into one
 * of three views: a null entry becomes the footer, ad types "mrec" and "rate_app" become a generic
 * container, and anything else becomes a story button. onCreateViewHolder builds the view for each
 * type, and onBindViewHolder hands the holder to the matching configure method, which reads the
 * same list. EndlessRecyclerViewScrollListener asks its subclass for a footer and the next page
 * near the end of the list, and SpacesItemDecoration spaces the items evenly.
 */
package ng.amebo.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.ads.NativeAd;
import ng.amebo.util.Logger;
import ng.amebo.component.GenericViewItem;
import ng.amebo.component.RateAppViewItem;
import ng.amebo.component.StoryButtonView;
import ng.amebo.screens.StoryScreen;

public class StoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Values returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder; a new row kind needs a case in all three.
     */
    public static final int STORY_VIEW_TYPE = 100;
    public static final int GENERIC_VIEW_TYPE = 101;
    public static final int FOOTER_VIEW_TYPE = 102;
    /**
     * Every entry must be a Story or null, because getItemViewType and the configure methods cast
     * it to Story. Null entries are drawn as the footer. It stays null if storyDBType matches none
     * of the names in reload.
     */
    public List allItems = null;
    private Context mContext;
    /**
     * Picks the table reload reads: "Story", "Story_Breaking_News" or "Story_Search_News".
     */
    private String storyDBType;


    public StoryRecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.storyDBType = "Story";
        reload();
    }

    /**
     * Any other dbType leaves allItems null, so getItemCount returns 0 and the add and remove
     * methods throw NullPointerException.
     */
    public StoryRecyclerViewAdapter(Context context, String dbType) {
        this.mContext = context;
        this.storyDBType = dbType;
        reload();
    }

    /**
     * Replaces the whole list with a fresh query, oldest Dateadded first, so items added through
     * addItem or a footer entry are dropped. A null storyDBType throws on equals.
     */
    public void reload(){
        if(storyDBType.equals("Story")){
            allItems = Story.findWithQuery(Story.class, "SELECT * FROM Story ORDER BY Dateadded ASC", null);
        } else if(storyDBType.equals("Story_Breaking_News")){
            allItems = StoryBreakingNews.findWithQuery(StoryBreakingNews.class, "SELECT * FROM Story_Breaking_News ORDER BY Dateadded ASC", null);
        }else if(storyDBType.equals("Story_Search_News")){
            allItems = StorySearchNews.findWithQuery(StorySearchNews.class, "SELECT * FROM Story_Search_News ORDER BY Dateadded ASC", null);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes by position with no bounds check, so an out-of-range position throws
     * IndexOutOfBoundsException from List.remove.
     */
    public void deleteViewItem(int position){
        allItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Keeps the same list object, so a reference taken through getItemList sees it empty.
     */
    public void clear(){
        if(allItems != null)
            allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends only when no equal entry is already present and notifies the last index (size 10
     * after the add gives position 9). A null argument is appended only if no null entry exists,
     * so at most one footer is added this way.
     */
    public void addItem(Story item) {
        if (!allItems.contains(item)) {
            allItems.add(item);
            notifyItemInserted(allItems.size()-1);
        }
    }

    /**
     * Removes the first entry equal to item, not a position, so it still finds the row after other
     * rows have shifted. Passing null removes a footer entry.
     */
    public void removeItem(Story item){
        int pos = allItems.indexOf(item);
        // -1 means the item does not exist
        if(pos != -1){
            allItems.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return (null != allItems ? allItems.size() : 0);
    }

    /**
     * Returns null both when the list is null and when the entry is a footer.
     */
    public Object getItemObject(int pos) {
        if (null != allItems) {
            return allItems.get(pos);
        }
        return null;
    }

    /**
     * Returns the adapter's own list, so changes made through it send no notifications.
     */
    public List getItemList() {
        return allItems;
    }

    //Returns the type of view to be created
    @Override
    public int getItemViewType(int position){
        // A null entry is the footer row, so it never reaches the getAd_type checks.
        Story story = (Story) allItems.get(position);
        if(story == null) return FOOTER_VIEW_TYPE;
        // Both ad kinds share GenericViewItem, and configureGenericViewHolder decides what goes
        // inside it.
        if (story.getAd_type().equals("mrec") || story.getAd_type().equals("rate_app")) {
            return GENERIC_VIEW_TYPE; //type 2
        }
        return STORY_VIEW_TYPE; //type 1
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == GENERIC_VIEW_TYPE) {
            GenericViewItem genericViewItem = new GenericViewItem(mContext);
            vh =  new GenericViewHolder(genericViewItem);
        } else if(viewType == FOOTER_VIEW_TYPE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_fragment, parent, false);

            vh = new FooterViewHolder(v);
        } else {
            // Every story view takes its size from MainActivity, and the Glide target in
            // configureStoryButtonViewHolder uses the same width and height.
            StoryButtonView storyButtonView = new StoryButtonView(mContext, MainActivity.getStoryWidth(), MainActivity.getStoryHeight(), null);
            vh = new StoryButtonViewHolder(storyButtonView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Any exception while binding is printed and swallowed, so a recycled row keeps what it
        // showed before.
        try{
            //force full span if it's a staggered layout
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            switch (holder.getItemViewType()) {
                case STORY_VIEW_TYPE:
                    configureStoryButtonViewHolder((StoryButtonViewHolder) holder, pos);
                    break;
                case GENERIC_VIEW_TYPE:
                    holder.itemView.setLayoutParams(lp);
                    configureGenericViewHolder((GenericViewHolder) holder, pos);
                    break;
                case FOOTER_VIEW_TYPE:
                    holder.itemView.setLayoutParams(lp);
                    configureFooterViewHolder((FooterViewHolder) holder, pos);
                    break;
                default:
                    configureStoryButtonViewHolder((StoryButtonViewHolder) holder, pos);
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Skips null entries. An "mrec" row gets the shared banner from adManager; if no banner
     * exists, setView is not called, so a recycled holder keeps its old content. A "rate_app" row
     * gets a new RateAppViewItem on each bind.
     */
    private void configureGenericViewHolder(final GenericViewHolder holder, final int position){
        Story tempStory = (Story) allItems.get(position);
        if(tempStory != null){
            holder.object_id = tempStory.getStory_id();
            if(tempStory.getAd_type().equals("mrec")){
                if(MainActivity.adManager.bannerAd != null) {
                    try {
                        holder.setView(MainActivity.adManager.bannerAd.getBanner());
                    }catch (Exception e){
                        Logger.err(e);
                    }
                }
            } else if(tempStory.getAd_type().equals("rate_app")){
                // Removes the item this holder was bound to, wherever it is now.
                RateAppViewItem rateAppViewItem = new RateAppViewItem(mContext) {
                    @Override
                    public void removeView() {
                        StoryRecyclerViewAdapter.this.removeItem(tempStory);
                    }
                };
                holder.setView(rateAppViewItem);
            }
        }
    }

    /**
     * Binds a story and, for content type "5", any native ad stored in nativeAdsMap under the
     * story id. The image loads only when photo_url is non-empty, and the ad step runs only then
     * too.
     */
    private void configureStoryButtonViewHolder(final StoryButtonViewHolder holder, final int pos) {
        final Story tempStory = (Story) allItems.get(pos);
        if(tempStory != null){
            // Keeps the previous id so that the else branch can unregister the ad of the row this
            // holder showed before; on a holder's first bind it is "".
            holder.old_object_id = holder.object_id;
            holder.object_id = tempStory.getStory_id();

            holder.setStory(tempStory);

            //if there are any image urls, load the images
            if(tempStory.getPhoto_url() != null && tempStory.getPhoto_url().length() > 0) {
                final ApiClient client = new ApiClient(mContext);
                try {
                    // While nativeAdsMap is null, fillMode is left as it was for these rows.
                    if (tempStory.getContent_type_id().equals("5")) {
                        //add ad into story, if exist
                        if (MainActivity.adManager.nativeAdsMap != null) {

                            NativeAd ad = MainActivity.adManager.nativeAdsMap.get(tempStory.getStory_id());
                            if (ad != null) {

                                ad.registerView(holder.getStoryButtonView());
                                holder.getStoryButtonView().fillMode = true;

                                // Ad titles longer than 50 characters get three lines instead of
                                // the view's default.
                                if (tempStory.getTitle().length() > 50) {
                                    holder.getStoryButtonView().setNumLines(3);
                                }
                            } else {
                                // No ad for this row: a holder that showed one shows a story again.
                                holder.getStoryButtonView().fillMode = false;
                            }
                        }

                    } else {
                        if (holder.getStoryButtonView().fillMode) { //this holder could originally have an ad item and was recycled, now has another item
                            holder.getStoryButtonView().fillMode = false;
                            if (MainActivity.adManager.nativeAdsMap != null) {
                                NativeAd ad = MainActivity.adManager.nativeAdsMap.get(holder.old_object_id);
                                if (ad != null) {
                                    ad.unregisterView(holder.getStoryButtonView());
                                }
                            }
                        }
                        holder.setClick();
                    }
                }catch (Exception e){
                    Logger.err(e);
                }

                // In fillMode photo_url is used as it is; otherwise it is appended to
                // client.GET_PHOTO().
                String photoUrl = (holder.storyButtonView.fillMode) ? tempStory.getPhoto_url() : (client.GET_PHOTO() + tempStory.getPhoto_url());
                // Loads a bitmap at the view's width and height, fitted to the centre, and keeps
                // the source image in Glide's disk cache.
                Glide.with(holder.getStoryButtonView().getContext()).load(photoUrl).asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>(holder.storyButtonView.width, holder.storyButtonView.height) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The load finishes later, and by then the holder may show another
                                // story, so the bitmap is set only if the view still holds the
                                // story it was requested for.
                                if(tempStory.getStory_id().equals(holder.storyButtonView.story.getStory_id())) {
                                    holder.storyButtonView.setImage(resource);
                                    if(holder.storyButtonView.fillMode){
                                        // Only ad rows get a placeholder colour, taken as the
                                        // image's vibrant colour with 0xFFEEEEEE as the fallback.
                                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                try{
                                                    if(palette != null)
                                                        holder.storyButtonView.placeholderColor = palette.getVibrantColor(0xFFEEEEEE);
                                                    holder.storyButtonView.invalidate();
                                                }catch (Exception e){
                                                    Logger.err(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Restarts nothing: the animation runs from holder creation, and this bind only makes the
     * loader visible and sets the text.
     */
    private void configureFooterViewHolder(FooterViewHolder holder, int position){
        try {
            holder.loaderImage.setVisibility(View.VISIBLE);
            holder.loadingText.setText("Loading");
        }catch (Exception e){
            Logger.err("Error Binding RecyclerView", e);
        }
    }

    /**
     * Holds one StoryButtonView and opens StoryScreen for the story the view currently shows when
     * it is clicked.
     */
    public class StoryButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String object_id = "";
        String old_object_id;
        StoryButtonView storyButtonView = null;

        StoryButtonViewHolder(StoryButtonView v) {
            super(v);
            storyButtonView = v;
            // Also set again by setStory and setClick, so the click listener is renewed on each
            // bind.
            if (storyButtonView != null) storyButtonView.setOnClickListener(this);

        }

        public StoryButtonView getStoryButtonView() {
            return storyButtonView;
        }

        public void setStory(Story s) {
            storyButtonView.setStory(s, null);
            setClick();
        }

        public void setClick() {
            if (storyButtonView != null) storyButtonView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(view.getContext(), StoryScreen.class);
                intent.putExtra("story_obj", storyButtonView.story);
                // Each opened story adds one to MainActivity.initCounter.
                view.getContext().startActivity(intent);
                MainActivity.initCounter += 1;
            } catch (Exception e) {
                Logger.err(e);
            }
        }
    }

    /**
     * Holds the views of the loading_fragment layout; onClick does nothing.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String object_id = "";

        TextView loadingText;
        ImageView loaderImage;

        FooterViewHolder(View v) {
            super(v);
            loaderImage = (ImageView) v.findViewById(R.id.loaderImage);
            // The background must be an AnimationDrawable for the cast on the next line; it is
            // started once, when the holder is created.
            loaderImage.setBackgroundResource(R.drawable.animation_loader);
            AnimationDrawable loaderAnimation = (AnimationDrawable) loaderImage.getBackground();
            loaderAnimation.start();
            loadingText = (TextView) v.findViewById(R.id.loadingText);
        }

        @Override
        public void onClick(View view) {


        }
    }

    /**
     * Wraps a GenericViewItem and passes header text and content views through to it; onClick does
     * nothing.
     */
    public class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String object_id = "";
        private GenericViewItem viewItem;

        public GenericViewHolder(GenericViewItem v) {
            super(v);
            viewItem = v;
        }

        public GenericViewItem getViewItem() {
            return viewItem;
        }

        public void setHeaderText(String headerText) {
            viewItem.setHeaderText(headerText);
        }

        public void setView(View view) {
            viewItem.setView(view);
        }

        @Override
        public void onClick(View view) {


        }
    }

    /**
     * Calls addFooterViewItem and then onLoadMore when the last visible position comes within
     * visibleThreshold of the item count, and loads no more until the count rises again.
     */
    public static abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotalItemCount = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        // Sets the starting page index
        private int startingPageIndex = 0;

        RecyclerView.LayoutManager mLayoutManager;

        int currentScrollState;

        public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
            this.mLayoutManager = layoutManager;
            // The threshold counts rows, not items: with 3 spans, 5 becomes 15 items.
            visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        }

        public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            this.mLayoutManager = layoutManager;
        }

        public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
            this.mLayoutManager = layoutManager;
            visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        }

        /**
         * Returns the largest position, or 0 for an empty array; {7, 9, 8} gives 9 and {-1, -1}
         * gives -1.
         */
        public int getLastVisibleItem(int[] lastVisibleItemPositions) {
            int maxSize = 0;
            for (int i = 0; i < lastVisibleItemPositions.length; i++) {
                if (i == 0) {
                    maxSize = lastVisibleItemPositions[i];
                } else if (lastVisibleItemPositions[i] > maxSize) {
                    maxSize = lastVisibleItemPositions[i];
                }
            }
            return maxSize;
        }

        // This happens many times a second during a scroll, so be wary of the code you place here.
        // We are given a few useful parameters to help us work out if we need to load some more data,
        // but first we check if we are waiting for the previous load to finish.
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int totalItemCount = mLayoutManager.getItemCount();
            int lastVisibleItemPosition = 0;

            if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // Gives one completely visible position per span, and getLastVisibleItem picks the
                // furthest of them.
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPositions(null);
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
            } else if (mLayoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            } else if (mLayoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }

            // If the total item count dropped below the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the
            // total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            // threshold should reflect how many total columns there are too
            if (!loading && (lastVisibleItemPosition + visibleThreshold) >= totalItemCount) {
                currentPage++;
                addFooterViewItem();

                onLoadMore(currentPage, totalItemCount);
                // Blocks further loads until the count rises above previousTotalItemCount, which
                // counts the footer, so the footer's arrival does not end the wait.
                previousTotalItemCount = totalItemCount + 1;
                loading = true;

            }
        }

        /**
         * page is the incremented page number and totalItemsCount is the count before the footer
         * was added.
         */
        public abstract void onLoadMore(int page, int totalItemsCount);
        public abstract void addFooterViewItem();
    }

    /**
     * Gives each item half the space on every side and pads the RecyclerView by the same half, so
     * gaps between items and at the edges are both a full space.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int halfSpace;

        public SpacesItemDecoration(int space) {
            // A space of 16 gives 8: two neighbours make 8 + 8 = 16, and an edge gets 8 padding
            // plus 8 offset. An odd space loses one pixel (15 gives 7).
            this.halfSpace = space/2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Sets the padding only when the left padding differs, and turns off clipping so items
            // scroll into the padding.
            if(parent.getPaddingLeft() != halfSpace) {
                parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
                parent.setClipToPadding(false);
            }

            outRect.top = halfSpace;
            outRect.bottom = halfSpace;
            outRect.left = halfSpace;
            outRect.right = halfSpace;
        }
    }

}
