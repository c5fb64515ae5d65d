/*
 * Callbacks a banner reports to its owner; AdManager implements them.
 */
package ng.amebo.ads;

public interface BannerAdRequestListener {
    public void onBannerRequestSuccess();
    public void onBannerRequestFailed();
    public void onBannerImpressionLogged();
    public void onBannerClick();

}
