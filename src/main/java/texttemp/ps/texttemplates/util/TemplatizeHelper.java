/*
 * Finds and substitutes delimiter-wrapped placeholders in template text. findAll locates
 * non-overlapping delimiter positions, and both placeholder methods pair them in order, first with
 * second and third with fourth, so a trailing unmatched delimiter is ignored. getPlaceholders
 * returns the distinct wrapped placeholders, getPlaceholderInfo maps bare names to their spans,
 * and replaceMap applies literal replacements.
 */
package texttemp.ps.texttemplates.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import texttemp.ps.texttemplates.modelv3.PlaceholderInfo;

public class TemplatizeHelper {

    /**
     * Keys keep their delimiters and first-seen order, and duplicates are dropped. With delimiter
     * # the text Hi #name#, #day#! has delimiters at 3, 8, 11 and 15, giving #name# then #day#.
     */
    public static Set<String> getPlaceholders(String content, String delimiter) {

        Set<String> placeholders = new LinkedHashSet<>();
        if (content == null || delimiter == null ||
                delimiter.trim().equals("") || content.trim().equals("")) {
            return placeholders;
        }

        List<Integer> delimIndices = findAll(content, delimiter);
        int index = 0;
        for (int i = 1; i < delimIndices.size(); i += 2) {
            int startIndex = delimIndices.get(index);
            int endIndex = delimIndices.get(i);

            String placeholder = delimiter +
                    content.substring(startIndex + delimiter.length(), endIndex) + delimiter;

            placeholders.add(placeholder);
            index += 2;
        }

        return placeholders;
    }

    /**
     * Keys are bare names without delimiters, and each PlaceholderInfo gets the opening
     * delimiter's start and the index just past the closing one. The example above maps name to
     * (3, 9) and day to (11, 16), with repeats appended in text order.
     */
    public static Map<String, List<PlaceholderInfo>> getPlaceholderInfo(String text, String delimiter) {

        Map<String, List<PlaceholderInfo>> info = new HashMap<>();

        // Whitespace-only text or delimiter passes this check, but findAll then returns no
        // indices, so the map stays empty.
        if (text == null || delimiter == null || delimiter.equals("") || text.equals("")) {
            return info;
        }

        List<Integer> delimIndices = findAll(text, delimiter);
        int index = 0;
        for (int i = 1; i < delimIndices.size(); i += 2) {
            int startIndex = delimIndices.get(index);
            int endIndex = delimIndices.get(i);

            String placeholder = text.substring(startIndex + delimiter.length(), endIndex);

            PlaceholderInfo placeholderInfo =
                    new PlaceholderInfo(startIndex, endIndex + delimiter.length());

            if (info.containsKey(placeholder)) {
                info.get(placeholder).add(placeholderInfo);
            } else {
                List<PlaceholderInfo> list = new ArrayList<>();
                list.add(placeholderInfo);
                info.put(placeholder, list);
            }

            index += 2;
        }

        return info;
    }

    public static String replaceMap(String content, Map<String, String> replacements) {

        // Replacements run in the map's iteration order on the already-changed string, so
        // replacement text that contains another key can be replaced again.
        for (String key : replacements.keySet()) {
            content = content.replace(key, replacements.get(key));
        }

        return content;
    }

    /**
     * Matches never overlap because each search resumes just past the previous match: finding aa
     * in aaaa gives 0 and 2.
     */
    public static List<Integer> findAll(String content, String find) {

        List<Integer> list = new ArrayList<>();

        if (content == null || find == null || content.trim().equals("") || find.trim().equals("")) {
            return list;
        }

        int index = 0;
        while (index != -1 && index < content.length()) {
            index = content.indexOf(find, index);

            if (index != -1) {
                list.add(index);
                index += find.length();
            }
        }
        return list;
    }
}
