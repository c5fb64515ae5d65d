/*
 * Callbacks an InterstitialAdvert sends on request success, failure, impression and click.
 */
package ng.amebo.ads;

public interface InterstitialAdRequestListener {
    public void onInterstitialRequestSuccess();
    public void onInterstitialRequestFailed();
    public void onInterstitialImpressionLogged();
    public void onInterstitialClick();
}
