package ng.amebo.library;

import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers: splitting, wrapping to a width, relative times, entities and versions.
 */
public class StringUtils {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * Splits on the literal text, not a regular expression: split("1.5", ".") gives "1", "5".
     */
    public static String[] split(String text, String literal) {
        return text.split(Pattern.quote(literal));
    }

    /**
     * Time since epochSeconds: "just now", "5 mins ago", "2 hours ago", "3 days ago", or the date
     * after a week.
     */
    public static String getTimeString(long epochSeconds) {
        long seconds = System.currentTimeMillis() / 1000 - epochSeconds;
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return plural(seconds / 60, "min");
        } else if (seconds < 86400) {
            return plural(seconds / 3600, "hour");
        } else if (seconds < 7 * 86400) {
            return plural(seconds / 86400, "day");
        }
        return new SimpleDateFormat("d MMM yyyy").format(new Date(epochSeconds * 1000));
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * The text as is when it fits width, otherwise cut and ended with "..." so that it fits.
     */
    public static String truncate(String text, Paint paint, int width) {
        if (paint.measureText(text) <= width) {
            return text;
        }
        int end = text.length();
        while (end > 0 && paint.measureText(text.substring(0, end) + "...") > width) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    /**
     * Drops the last, possibly cut, word: "the quick bro" gives "the quick".
     */
    public static String truncateWord(String text) {
        String trimmed = text.trim();
        int space = trimmed.lastIndexOf(' ');
        return space > 0 ? trimmed.substring(0, space).trim() : trimmed;
    }

    /**
     * Wraps the text at spaces into lines no wider than width; a word wider than width is cut.
     */
    public static Vector<String> splitToLines(String text, Paint paint, int width) {
        Vector<String> lines = new Vector<>();
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (paint.measureText(candidate) <= width) {
                line = candidate;
                continue;
            }
            if (line.length() > 0) {
                lines.add(line);
            }
            while (word.length() > 1 && paint.measureText(word) > width) {
                int end = word.length() - 1;
                while (end > 1 && paint.measureText(word.substring(0, end)) > width) {
                    end--;
                }
                lines.add(word.substring(0, end));
                word = word.substring(end);
            }
            line = word;
        }
        if (line.length() > 0) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Cuts the text at the first whitespace at or after size: two parts that join back to the text,
     * or the whole text alone when it is not longer than size or has no whitespace there.
     */
    public static String[] splitTextBySize(String text, int size) {
        if (text.length() > size) {
            for (int i = size; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return new String[] {text.substring(0, i), text.substring(i)};
                }
            }
        }
        return new String[] {text};
    }

    /**
     * Replaces HTML character references (&amp;amp; &amp;#39; &amp;#x27; ...) with their characters;
     * unknown names stay as written.
     */
    public static String decodeEntities(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else if (name.equals("amp")) {
                value = "&";
            } else if (name.equals("lt")) {
                value = "<";
            } else if (name.equals("gt")) {
                value = ">";
            } else if (name.equals("quot")) {
                value = "\"";
            } else if (name.equals("apos")) {
                value = "'";
            } else if (name.equals("nbsp")) {
                value = " ";
            } else {
                value = matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Compares dotted version numbers part by part ("2.10" is after "2.9"; missing or empty parts
     * count as 0): negative, 0 or positive.
     */
    public static int compareVersions(String a, String b) {
        String[] partsA = split(a, ".");
        String[] partsB = split(b, ".");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        return i < parts.length && parts[i].trim().length() > 0 ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
