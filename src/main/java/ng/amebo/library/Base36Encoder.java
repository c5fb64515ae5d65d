package ng.amebo.library;

/**
 * Short ids for story links: digits then lower-case letters.
 */
public class Base36Encoder {

    public static String encode(long value) {
        return Long.toString(value, 36);
    }
}
