/*
 * Checks the StringUtils text helpers, using Robolectric so that Paint can measure text. It covers
 * literal splitting, relative times from epoch seconds, truncating and wrapping text to a width,
 * splitting text at spaces by size, comparing dotted versions and decoding HTML entities.
 */
package ng.amebo.library;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void splitsOnTheLiteralText() {
        // "." and "|" are regex metacharacters, yet split treats them as plain text.
        assertArrayEquals(new String[] {"1500000000", "25"}, StringUtils.split("1500000000.25", "."));
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split("a|b", "|"));
    }

    @Test
    public void timeStringsFromEpochSeconds() {
        // Times are in seconds. The extra 5 seconds moves each case away from a unit boundary, so
        // now - 305 reads "5 mins ago".
        long now = System.currentTimeMillis() / 1000;
        assertEquals("just now", StringUtils.getTimeString(now - 10));
        assertEquals("5 mins ago", StringUtils.getTimeString(now - 5 * 60 - 5));
        assertEquals("1 hour ago", StringUtils.getTimeString(now - 3600 - 5));
        assertEquals("2 hours ago", StringUtils.getTimeString(now - 2 * 3600 - 5));
        assertEquals("3 days ago", StringUtils.getTimeString(now - 3 * 86400 - 5));
        // A time this old is shown as a day, month and year instead of a relative time.
        assertEquals("1 Jan 2001", StringUtils.getTimeString(978350400L));
    }

    @Test
    public void cutTextFitsTheWidth() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        String text = "Lagos traffic eases as the new bridge opens to commuters on Monday";
        // A third of the full text width forces at least three lines.
        int width = (int) (paint.measureText(text) / 3);

        String cut = StringUtils.truncate(text, paint, width);
        // The cut text ends in "..." and, with the dots, still fits the width; text that already
        // fits comes back unchanged.
        assertTrue(cut.endsWith("...") && paint.measureText(cut) <= width);
        assertEquals("short", StringUtils.truncate("short", paint, 1000));

        Vector<String> lines = StringUtils.splitToLines(text, paint, width);
        assertTrue(lines.size() >= 3);
        for (String line : lines) {
            assertTrue(line, paint.measureText(line) <= width);
        }
        // Joining the lines with single spaces rebuilds the text, so wrapping breaks only at
        // spaces and drops no word.
        assertEquals(text, String.join(" ", lines));

        assertEquals("the quick", StringUtils.truncateWord("the quick bro"));
    }

    @Test
    public void splitTextBySizeKeepsEveryCharacter() {
        String text = "One two three four five six";
        String[] parts = StringUtils.splitTextBySize(text, 9);
        // The cut goes at the first space at or after 9 characters, which is 13 here, and the
        // space starts the second part. Text shorter than the size, or text with no space, stays
        // whole.
        assertArrayEquals(new String[] {"One two three", " four five six"}, parts);
        assertEquals(1, StringUtils.splitTextBySize(text, 100).length);
        assertEquals(1, StringUtils.splitTextBySize("nospaceshere", 3).length);
    }

    @Test
    public void comparesDottedVersions() {
        assertEquals(0, StringUtils.compareVersions("2.3.2", "2.3.2"));
        // Parts compare as numbers, so 10 beats 9. A shorter version that matches the start of a
        // longer one is lower, and an empty string is lower too.
        assertTrue(StringUtils.compareVersions("2.10", "2.9") > 0);
        assertTrue(StringUtils.compareVersions("2.3", "2.3.1") < 0);
        assertTrue(StringUtils.compareVersions("", "2.3.2") < 0);
    }

    @Test
    public void decodesEntities() {
        // Named entities are decoded, and so are decimal and hex numeric ones. An unknown name is
        // left as it is.
        assertEquals("Tom & Jerry's \"<b>\" A", StringUtils.decodeEntities("Tom &amp; Jerry&#39;s &quot;&lt;b&gt;&quot; &#x41;"));
        assertEquals("&unknown;", StringUtils.decodeEntities("&unknown;"));
    }
}
