package ng.amebo;

/**
 * Resource tables the components read: category icons by name and the custom view attributes.
 */
public class Attrs {

    /**
     * One field per bundled category icon name (icon_url / icon_pressed of res/raw/categories.json),
     * looked up by reflection.
     */
    public static class IconResources {
        public static int cat_news = R.drawable.cat_news;
        public static int cat_news_pressed = R.drawable.cat_news_pressed;
        public static int cat_sports = R.drawable.cat_sports;
        public static int cat_sports_pressed = R.drawable.cat_sports_pressed;
        public static int cat_entertainment = R.drawable.cat_entertainment;
        public static int cat_entertainment_pressed = R.drawable.cat_entertainment_pressed;
        public static int cat_business = R.drawable.cat_business;
        public static int cat_business_pressed = R.drawable.cat_business_pressed;
    }

    /**
     * Attribute arrays from res/values/attrs.xml; R.styleable names their indexes.
     */
    public static class Styleable {
        public static final int[] ProfileButtonItem = R.styleable.ProfileButtonItem;
        public static final int[] TextIcon = R.styleable.TextIcon;
        public static final int[] ToggleImageButton = R.styleable.ToggleImageButton;
    }
}
