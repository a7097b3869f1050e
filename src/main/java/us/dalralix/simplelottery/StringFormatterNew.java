package us.dalralix.simplelottery;

import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a chain of static strings mixed with dynamic strings.
 */
public class StringFormatterNew {
    private final String[] pieces;
    private final String[] placeholders;
    private final boolean[] isPlaceholder;
    private final int stringSize;
    private final int placeholderCount;

    /**
     * Create a StringFormatter with a format string. The format string should have placeholders to
     * splice strings in at format-time.
     *
     * @param format
     *         Format string
     * @param placeholders
     *         Placeholders to look for, in the order they appear in the format string
     *
     * @throws StringIndexOutOfBoundsException
     *         if a placeholder is missing or out of order
     * @throws NullPointerException
     *         if the format or a placeholder is null
     */
    public StringFormatterNew(String format, String... placeholders) {
        stringSize = format.length();
        List<String> pieceList = new ArrayList<>(placeholders.length + 1);
        List<Boolean> isPlaceholderList = new ArrayList<>(placeholders.length + 1);
        int formatStart = 0;
        for (String placeholder : placeholders) {
            // The search starts after the previous placeholder. A placeholder listed out of order,
            // or missing (index -1), makes substring throw.
            int start = format.indexOf(placeholder, formatStart); //Start and end of this placeholder in format string
            int end = start + placeholder.length();

            // A static piece is added even when it is empty, as when the format starts with a
            // placeholder or two placeholders touch. This keeps pieces and slots in step.
            isPlaceholderList.add(false); //The first portion of the string must be static text, so that goes in before placeholder.
            pieceList.add(format.substring(formatStart, start)); //Add the static text between last position and this placeholder

            formatStart = end;

            isPlaceholderList.add(true); //Then add placeholder
        }
        // A trailing piece is added only if it is non-empty.
        if (formatStart
                < format
                .length()) { //If some of the format string exists past the last index of a placeholder, add it
            isPlaceholderList.add(false);
            pieceList.add(format.substring(formatStart, format.length()));
        }

        //Copy to primitive array, and actual string array
        isPlaceholder = new boolean[isPlaceholderList.size()];
        for (int i = 0; i < isPlaceholderList.size(); i++) {
            isPlaceholder[i] = isPlaceholderList.get(i);
        }
        pieces = pieceList.toArray(new String[pieceList.size()]);
        // The array is cloned so later changes to the caller's array do not alter this formatter.
        this.placeholders = placeholders.clone();

        placeholderCount = this.placeholders.length;
    }


    /**
     * Example:
     * Format string is "hello %p1 and %p2"
     * pieces will contain {@code "hello "} and {@code " and "}
     * isPlaceholder will contain {@code [false, true, false, true]}
     * placeholders will contain {@code "%p1", "%p2"}
     * -------
     * Vars
     * -------
     * p = index in array of concrete placeholders
     * s = index in array of static text
     */
    public String format(String... values) {
        // Values must match the placeholder count and are spliced in the constructor's placeholder
        // order.
        if (values.length != placeholderCount) {
            throw new IllegalArgumentException();
        }

        // The format's own length is only the starting capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(stringSize);
        int p = 0, s = 0;
        for (boolean b : isPlaceholder) { //Loop through all booleans in isPlaceholder
            if (b) {
                System.out.println(placeholders[p] + ' ' + values[p]);
                sb.append(values[p]); //If placeholder[p] is a placeholder, append its actual value, provided in the params
                p++; //We want to check the next placeholder to splice
            } else {
                sb.append(pieces[s]); //If not a portion of the string is static text, retrieve it from static text array
                s++; //Similarly, start with the next static text part on next lookup
            }
        }
        return sb.toString();
    }

    public String format (Supplier<String>... suppliers) {
        if (suppliers.length != placeholderCount) {
            throw new IllegalArgumentException();
        }
        StringBuilder sb = new StringBuilder(stringSize);
        int p = 0, s = 0;
        for (boolean b : isPlaceholder) {
            if (b) {
                String value = suppliers[p].get();
                System.out.println(placeholders[p] + ": " + value);
                sb.append(value);
                p++;
            }else {
                sb.append(pieces[s]);
                s++;
            }
        }
        return sb.toString();
    }
}
