/*
 * Builds one StoryImageView per photo of a story and caches each view by photo id through soft
 * references, so the same view comes back on later calls. On a miss, it sizes a new view from the
 * button width in Settings and starts an asynchronous Glide load from the API photo base plus the
 * photo's path. The bitmap is set into that view when it arrives. reload drops the cache and reads
 * the photos from the story again.
 */
package ng.amebo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.WeakHashMap;

import ng.amebo.api.ApiClient;
import ng.amebo.component.StoryImageView;
import ng.amebo.util.Logger;

public class StoryImageAdapter extends BaseAdapter
{
    public List<Photo>  allItems = null;
    private Context mContext;
    /**
     * The values are soft references, so the runtime may reclaim a cached view under memory
     * pressure; getView then builds it again.
     */
    WeakHashMap<Long, SoftReference<View>> mImageCache = new WeakHashMap<>();
    Story story = null;


    public StoryImageAdapter(Context context, Story story)
    {
        mContext = context;
        this.story = story;
        allItems = null;
        allItems = story.getPhotos();

        Logger.out("allItems : " + allItems.size());


    }


    @Override
    public int getCount() {
        return (allItems != null) ? allItems.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return (allItems != null &&  allItems.size() > i) ?  allItems.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        return (allItems != null &&  allItems.size() > i) ?  allItems.get(i).getId() : 0;
    }

    /**
     * Each position is reported as its own view type, so a row is never given a recycled view
     * built for another position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


    public void reload(){
        clear();
        // A fresh cache means no view built for the old photo list can be returned after the
        // reload.
        mImageCache = null;
        mImageCache = new WeakHashMap<>();
        allItems = story.getPhotos();
        notifyDataSetChanged();
    }

    public void clear(){
        if (allItems != null){
            allItems.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup)
    {
        View rowView = convertView;

        // Reads the list directly rather than through getItem, so the position must be inside the
        // list.
        final Photo photo = allItems.get(i);


        try
        {
            // On a hit, the view built earlier for this photo id is returned and convertView is
            // ignored. A view the collector has taken is built again below.
            if (mImageCache.containsKey(photo.getId()) && mImageCache.get(photo.getId()).get() != null)
            {
                rowView = mImageCache.get(photo.getId()).get();

                Logger.out("Cache HIT for " + i);
            }
            else
            {
                Logger.out("Cache Fail for " + i);
                String url = new ApiClient(viewGroup.getContext()).GET_PHOTO() + photo.getPhoto_url();
                Settings settings = new Settings(mContext);
                int buttonWidth = settings.getButtonWidth();
                // The height is 90% of the button width. For example, a width of 200 gives 180,
                // with the fraction dropped by the int cast.
                final StoryImageView imageView = new StoryImageView(mContext, buttonWidth, (int) (buttonWidth * 0.9), null);

                // An image load starts only when the photo has a non-empty url; otherwise the
                // view stays without an image.
                if (photo.getPhoto_url() != null &&
                        photo.getPhoto_url().length() > 0) {

                    // A size below 1 falls back to 100 by 100, so the Glide target is given a
                    // positive size.
                    if(imageView.imageWidth < 1 || imageView.imageHeight < 1){
                        imageView.imageWidth = 100;
                        imageView.imageHeight = 100;
                    }
                    // SOURCE keeps the downloaded data in the disk cache. The target decodes at
                    // the view's image size and sets the bitmap once it is ready.
                    Glide.with(mContext)
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<Bitmap>(imageView.imageWidth, imageView.imageHeight) {

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    imageView.setImage(resource);
                                }
                            });
                }

                try
                {
                    rowView = imageView;
                    // The view is cached right after the load is requested, so a later hit returns
                    // the same view that the pending image will fill.
                    mImageCache.put(photo.getId(), new SoftReference<View>(imageView));
                }
                catch(Exception nie){Logger.out("getView fail");}
            }
        }
        catch (Exception e)
        {
            Logger.out("getView fail");
        }

        // If building fails, the convertView passed in is returned unchanged.
        return rowView;
    }
}
