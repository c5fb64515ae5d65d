/*
 * A compound view that inflates an icon and a count label into itself and switches between a
 * normal and a clicked look on each tap. Attributes are first read into fields, then initViews
 * pushes them into the inflated children. setClicked swaps the icon drawable and the label color,
 * and setCount updates the label and hides it when it is empty.
 */
package ng.amebo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.Attrs;
import ng.amebo.R;

public class TopTextIconButton extends LinearLayout implements View.OnClickListener {

    /**
     * Toggle state shown by the icon; it starts false and is not read from attributes.
     */
    boolean clicked = false;
    Drawable icon;
    Drawable checkedIcon;
    int defaultColor = 0;
    int clickedColor = 0;
    private TextView countView ;
    String text = "";

    private LinearLayout root;
    private ImageView iconView;

    public TopTextIconButton(Context context) {
        super(context);
        initViews(context);
    }

    public TopTextIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initViews, which applies the loaded icon, color and text; with the
        // one-argument constructor these stay null, 0 and the empty string.
        loadAttributes(attrs);
        initViews(context);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, Attrs.Styleable.TextIcon);
        defaultColor = attrArray.getColor(R.styleable.TextIcon_tiColor,Color.GRAY);
        clickedColor = attrArray.getColor(R.styleable.TextIcon_tiColorClicked,Color.RED);
        icon = attrArray.getDrawable(R.styleable.TextIcon_tiSrc);
        checkedIcon = attrArray.getDrawable(R.styleable.TextIcon_tiSrcClicked);
        // getString gives null when the attribute is absent, and initViews then hides the count.
        text = attrArray.getString(R.styleable.TextIcon_tiCount);
        attrArray.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.toptext_icon_button_item, this);
        root = this;
        iconView = (ImageView)findViewById(R.id.imgIcon);
        countView = (TextView)findViewById(R.id.txtCount);
        iconView.setImageDrawable(icon);
        countView.setTextColor(defaultColor);
        countView.setText(text);

        //If no text hide the count
        if(text == null || text.length() == 0){
            countView.setVisibility(View.GONE);
        }
        setFocusable(false);
        // The view handles its own clicks, so each tap runs onClick and toggles the look; a later
        // setOnClickListener call replaces this handler, because a View holds only one.
        this.setOnClickListener(TopTextIconButton.this);
        setClickable(true);
    }

    public TextView getCount() {
        return countView;
    }

    public void setCount(String count) {
        this.countView.setText(count);
        // Null or empty hides the label and anything else shows it, so "3" shows 3.
        this.countView.setVisibility(count == null || count.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
        if(clicked){
            // Only the icon and the label color change; the label's text and visibility are left
            // as they are.
            if(iconView!=null){
                iconView.setImageDrawable(checkedIcon);
                countView.setTextColor(clickedColor);
            }
        }else {
           if(iconView!=null){
               iconView.setImageDrawable(icon);
               countView.setTextColor(defaultColor);
           }
        }
    }

    @Override
    public void onClick(View v) {
        //Toggle clicked state
        if(clicked){
            clicked = false;
        }else {
           clicked = true;
        }

        //Show icon appropriately
        setClicked(clicked);
    }

}
