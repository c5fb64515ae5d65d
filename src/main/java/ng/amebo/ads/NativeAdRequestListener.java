/*
 * Callbacks reporting a native ad request's failure, success, impression and click.
 */
package ng.amebo.ads;

public interface NativeAdRequestListener {

	public void onNativeRequestFailed();
	public void onNativeRequestSuccess();
	public void onNativeImpressionLogged();
	public void onNativeClick();
}
