/*
 * Supplies a RecyclerView grid of story categories, which reload reads from the Sugar table in
 * Priority order. onCreateViewHolder inflates one grid cell per holder. onBindViewHolder sets the
 * title at once while Glide fetches the category icon asynchronously into a fixed square target.
 * Each holder remembers the category id it was last bound to, so a late icon is dropped if the
 * cell has moved on; taps on a cell only log.
 */
package ng.amebo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ng.amebo.R;
import ng.amebo.util.Logger;
import ng.amebo.library.Validator;

public class StoryCategoryRAdapter extends RecyclerView.Adapter<StoryCategoryRAdapter.CategoryViewHolder> {
    public List<StoryCategory> allItems = null;
    Context mContext = null;

    public StoryCategoryRAdapter(Context c) {
        mContext = c;
        reload();
    }

    public void reload() {
        // A failed query is logged and leaves the list cleared or null, so getItemCount reports no
        // rows rather than stale ones.
        try {
            clear();
            allItems = StoryCategory.listAll(StoryCategory.class, "Priority ASC");
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    public void clear() {
        if (allItems != null) {
            allItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_grid_item, parent, false);

        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder categoryViewHolder, int position) {
        try {
            StoryCategory categoryObj = allItems.get(position);
            if (categoryObj != null) {
                // Set before the image request starts, so the check in onResourceReady compares
                // against the newest binding of this holder.
                categoryViewHolder.object_id = categoryObj.getCategory_id();

                // Both target width and height use the pixel size computed for 20dp, so fitCenter
                // scales the icon into that square; the SOURCE disk cache keeps the downloaded
                // original.
                int sizeInPixels = (int) Validator.convertDpToPixel(20.0F, mContext);
                //Load the category icon

                Glide.with(mContext)
                        .load(categoryObj.getIcon_url())
                        .asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>(sizeInPixels, sizeInPixels) {
                            // Runs when the bitmap arrives, after onBindViewHolder has already
                            // returned; the holder may show another category by then.
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                                // E.g. a holder bound to category "a" and rebound to "b" before
                                // a's bitmap arrives has object_id "b", so a's icon is discarded
                                // and imgIcon is left alone.
                                if (categoryObj.getCategory_id().equals(categoryViewHolder.object_id)) {
                                    categoryViewHolder.imgIcon.setImageDrawable(new BitmapDrawable(mContext.getResources(), resource));
                                }
                            }
                        });
                // The text is set synchronously, so it matches this position even while the icon
                // is still loading.
                categoryViewHolder.txtTitle.setText(categoryObj.getTitle());

            }
        } catch (Exception e) {
            Logger.err("Error Binding RecyclerView", e);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return (allItems != null) ? allItems.size() : 0;
    }

    /**
     * Finds the icon and title views once per inflated cell and keeps object_id, the category id
     * of its latest bind.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String object_id = "";
        ImageView imgIcon;
        TextView txtTitle;

        CategoryViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            txtTitle = (TextView) itemView.findViewById(R.id.categoryText);

            // The holder listens on the cell and on both children, so a tap anywhere reaches
            // onClick.
            itemView.setOnClickListener(this);
            imgIcon.setOnClickListener(this);
            txtTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Logger.out("Click");
        }
    }
}
