/*
 * Adds no members of its own; every field and method comes from AdNetwork.
 */
package ng.amebo.data;

public class BannerAdNetwork extends AdNetwork{
}
