/*
 * Carries the four texts a native ad shows. Each network adapter fills them once through the
 * constructor, and they are read through getters only, since there are no setters.
 */
package ng.amebo.data;

/**
 * A native ad's content, as NativeAdViewItem shows it.
 */
public class NativeAdvert {
    String title;
    String description;
    String image_url;
    String cta_text;

    /**
     * Arguments are stored exactly as given; a null stays null.
     */
    public NativeAdvert(String title, String description, String image_url, String cta_text) {
        this.title = title;
        this.description = description;
        this.image_url = image_url;
        this.cta_text = cta_text;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCta_text() {
        return cta_text;
    }
}
