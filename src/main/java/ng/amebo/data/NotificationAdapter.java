/*
 * A RecyclerView adapter over every Notification row, read newest first with a raw query. Each row
 * is either an advert or an ordinary notification: getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the holder to the
 * binder for that type. Ordinary rows show a title, body, relative time and an icon chosen from
 * the object type and event, and they open the related story when tapped. Advert rows load an
 * image with Glide and register the row with a native ad held by the hosting screen. Binding
 * errors are logged, not thrown.
 */
package ng.amebo.data;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ng.amebo.R;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.NotificationScreen;
import ng.amebo.screens.StoryScreen;
import ng.amebo.util.Logger;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type ids returned by getItemViewType; the binder gives any value other
     * than AD_VIEW_TYPE the ordinary treatment.
     */
    public static final int DEFAULT_VIEW_TYPE = 100;
    public static final int AD_VIEW_TYPE = 101;


    public List<Notification> allItems = null;
    Context mContext=null;

    public NotificationAdapter(Context context) {
        super();
        mContext = context;
        reload();
    }

    /**
     * clear() empties the old list in place before the query, so a failed query leaves the adapter
     * showing no rows.
     */
    public void reload(){
        try{
            clear();
            allItems = Notification.findWithQuery(Notification.class, "SELECT * FROM Notification ORDER BY EpochTime DESC", null);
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
    public int getItemCount() {
        return allItems != null ? allItems.size() : 0;
    }

    public Object getItemObject(int position){
        return allItems != null ? allItems.get(position) : null;
    }

    public List getItemList(){
        // Returns the live list, so changes made through it change what the adapter shows.
        return allItems;
    }

    @Override
    public int getItemViewType(int position) {
        // This is only reached for positions below getItemCount, so allItems is set here. The
        // match against ADVERT is case-sensitive, unlike the equalsIgnoreCase checks used when
        // binding.
        boolean isAdvert = allItems.get(position).getObject_type().equals(Notification.ObjectType.ADVERT);
        return isAdvert ? AD_VIEW_TYPE : DEFAULT_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
       // Any type other than DEFAULT_VIEW_TYPE gets the native ad layout and holder.
       if(viewType==DEFAULT_VIEW_TYPE){
           View itemView =
                   LayoutInflater.
                           from(viewGroup.getContext()).
                           inflate(R.layout.notification_item, viewGroup, false);
           holder = new NotificationViewHolder(itemView);
        }else{
           View itemView =
                   LayoutInflater.
                           from(viewGroup.getContext()).
                           inflate(R.layout.native_ad2, viewGroup, false);
           holder = new NativeAdViewHolder(itemView);
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try{
            // Switches on the holder's own type, which matches the layout chosen in
            // onCreateViewHolder; an exception from a binder here is caught and only printed.
            switch (viewHolder.getItemViewType()){
                case DEFAULT_VIEW_TYPE:
                    configureNotificationViewHolder((NotificationViewHolder)viewHolder, position);
                    break;
                case AD_VIEW_TYPE:
                    configureNativeAdViewHolder((NativeAdViewHolder)viewHolder,position);
                    break;
                default:
                    configureNotificationViewHolder((NotificationViewHolder) viewHolder, position);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Binds an ordinary row; the timestamp is cut at the first "." and parsed as whole seconds, so
     * "1500000000.5" gives 1500000000.
     */
    private void configureNotificationViewHolder(NotificationViewHolder holder, int position) {
        Notification notification = allItems.get(position);
        if(notification!=null){
            try {
                //Set data
                holder.object_id = notification.getObject_id();
                holder.txtNotificationTitle.setText(notification.getTitle());
                holder.txtNotificationBody.setText(notification.getContent());
                //Convert immediately to seconds
                String dateArr[] = StringUtils.split(notification.getEpoch_time(), ".");
                String updateTime = dateArr[0];
                holder.txtTimeSince.setText(StringUtils.getTimeString(Long.parseLong(updateTime)) );
                // A COMMENT notification shows the liked icon for LIKE, the reply icon for REPLY
                // and the comment icon otherwise. Any other type shows the hot icon for BREAKING
                // and the news icon otherwise. Every comparison ignores case.
                if(notification.getObject_type().equalsIgnoreCase(Notification.ObjectType.COMMENT)){
                     if(notification.getObject_event().equalsIgnoreCase(Notification.ObjectEvent.LIKE)){
                         holder.imgIcon.setImageResource(R.drawable.icn_liked);
                     }else if(notification.getObject_event().equalsIgnoreCase(Notification.ObjectEvent.REPLY)){
                         holder.imgIcon.setImageResource(R.drawable.icn_reply);
                     }else{
                         holder.imgIcon.setImageResource(R.drawable.btn_comment);
                     }
                }else{
                    if(notification.getObject_event().equalsIgnoreCase(Notification.ObjectEvent.BREAKING)){
                        holder.imgIcon.setImageResource(R.drawable.icn_hot);
                    }else{
                        holder.imgIcon.setImageResource(R.drawable.icn_notification_news);
                    }
                }
            } catch (Exception e) {
                Logger.err("Error Binding RecyclerView", e);
            }
        }
    }

    /**
     * Binds an advert row: the image comes from image_url and the call-to-action text from the
     * object event, while content_type picks which ad object of the hosting screen the row is
     * registered with.
     */
    private void configureNativeAdViewHolder(NativeAdViewHolder holder, int position) {
        Notification notification = allItems.get(position);
        if(notification!=null){
            try {
                //Set data
                holder.object_id = notification.getObject_id();

               holder.setIcon(notification.getImage_url());
               holder.txtTitle.setText(notification.getTitle());
               holder.txtSummary.setText(notification.getContent());
               holder.txtCTA.setText(notification.getObject_event());
                // Register the item view with the matching native ad
                if(notification.getContent_type().equals("5facebook")){
                    ((NotificationScreen)mContext).facebookAd.registerView(holder.itemView);
                }
                else if(notification.getContent_type().equals("5flurry")){
                    ((NotificationScreen)mContext).flurryAd.registerView(holder.itemView);
                }

            } catch (Exception e) {
                // A content_type matching neither string registers nothing; a context that is not
                // a NotificationScreen fails the cast and ends here, with the error logged.
                Logger.err("Error Binding RecyclerView", e);
            }
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holder for ordinary rows; the whole row and each child view share one click handler, so a
     * tap anywhere on the row opens the story.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgIcon;
        TextView txtNotificationTitle;
        TextView txtNotificationBody;
        TextView txtTimeSince;
        String object_id = "";
        NotificationViewHolder(View itemView) {
            super(itemView);

            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtNotificationTitle = (TextView) itemView.findViewById(R.id.txtNotificationTitle);
            txtTimeSince = (TextView) itemView.findViewById(R.id.txtTimeSince);
            txtNotificationBody = (TextView) itemView.findViewById(R.id.txtNotificationBody);
            itemView.setOnClickListener(this);
            imgIcon.setOnClickListener(this);
            txtNotificationTitle.setOnClickListener(this);
            txtTimeSince.setOnClickListener(this);
            txtNotificationBody.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes object_id as the story_id extra, here a String; it is "" until the row is
            // first bound.
            Intent sIntent = new Intent(view.getContext(), StoryScreen.class);
            sIntent.putExtra("story_id",object_id);
            view.getContext().startActivity(sIntent);
        }

    }

    /**
     * Holder for advert rows; it keeps the ad layout's views for the binder to fill.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        String object_id = "";

        ImageView iconImage = null;
        LinearLayout adChoicesLayout = null;
        TextView txtSponsored = null;
        TextView txtTitle = null;
        TextView txtSummary = null;
        TextView txtCTA = null;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView)itemView.findViewById(R.id.iconImage);
            adChoicesLayout = (LinearLayout)itemView.findViewById(R.id.adChoicesLayout);
            txtSponsored = (TextView)itemView.findViewById(R.id.txtSponsored);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            txtSummary = (TextView)itemView.findViewById(R. id.txtSummary);
            txtCTA = (TextView)itemView.findViewById(R.id.txtCTA);
            // The listener set here has an empty onClick, so a tap on the ad-choices area runs no
            // code of this class.
            adChoicesLayout.setOnClickListener(this);

        }


        /**
         * Glide loads the URL into iconImage asynchronously; with a null URL nothing is loaded,
         * and the view keeps its current drawable.
         */
        public void setIcon(String imageUrl) {
            if (imageUrl != null) {
                Glide.with(iconImage.getContext()).load(imageUrl).into(iconImage);
            }
            iconImage.invalidate();
        }


        @Override
        public void onClick(View v) {
        }
    }

}
