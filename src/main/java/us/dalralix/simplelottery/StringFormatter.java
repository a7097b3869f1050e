package us.dalralix.simplelottery;

import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a chain of static strings mixed with dynamic strings.
 */
public class StringFormatter {
    private final String[] pieces;
    private boolean [] pieceType;
    private int placeCount;

    /**
     * Create a StringFormatter with a format string. The format string should have placeholders to splice
     * strings in at format-time.
     *
     * @param format Format string
     * @param placeholders Placeholders to look for
     * @throws IllegalArgumentException if missing placeholder or multiple instances of placeholder
     * @throws NullPointerException if the format or a placeholder is null
     */
    public StringFormatter(String format, String... placeholders) {
        // Each placeholder may be given only once. A repeat throws before its search.
        Set<String> alreadyAdded = new HashSet<String>(placeholders.length);
        List<String> pieceTemp = new ArrayList<String>(placeholders.length + 1);
        int sIndex = 0;
        List<Boolean> pieceTypeTemp = new ArrayList<Boolean>(placeholders.length);
        for (int i = 0; i < placeholders.length; i++) {
            String p = placeholders[i];
            if (!alreadyAdded.add(p)) {
                throw new IllegalArgumentException("Cannot have multiple placeholders with same text!");
            }
            // Each search starts after the previous placeholder, so placeholders must appear in the
            // format in argument order; one that does not is reported missing.
            int placeholderIndex = format.indexOf(p, sIndex);
            if (placeholderIndex == -1) {
                throw new IllegalArgumentException("Missing placeholder " + p);
            }
            // For example, "a %x b" with "%x" stores the piece "a " and moves sIndex to 4.
            String substring = format.substring(sIndex , placeholderIndex);
            System.out.println('\'' + substring + '\'');
            System.out.println("sindex " + sIndex + " placeholderindex " + placeholderIndex);
            pieceTypeTemp.add(false);
            pieceTemp.add(substring);
            pieceTypeTemp.add(true);
            sIndex = placeholderIndex + p.length();
            placeCount = placeholders.length;
        }
        if (sIndex < format.length()) {
            pieceTypeTemp.add(false);
            pieceTemp.add(format.substring(sIndex));
        }
        pieceType = new boolean[pieceTypeTemp.size()];
        for (int i = 0; i < pieceTypeTemp.size(); i++) {
            pieceType[i] = pieceTypeTemp.get(i);
        }
        pieces = pieceTemp.toArray(new String[pieceTemp.size()]);
    }
    public String format (String... places) {
        // The number of values must equal the number of placeholders given to the constructor.
        if (places.length != placeCount) throw new IllegalArgumentException("Wrong number of placeholders!");
        StringBuilder sb = new StringBuilder();
        int pieceIndex = 0, placeholderIndex = 0;
        for (boolean b : pieceType) {
            if (b) {
                sb.append(places[placeholderIndex]);
                placeholderIndex++;
            }else {
                sb.append(pieces[pieceIndex]);
                pieceIndex++;
            }
        }
        return sb.toString();
    }
    public String format (Supplier<String>... places) {
        return null;
    }
}
