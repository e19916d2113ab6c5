package cn.dorvovan.protocol.iso8583.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of a field type text such as "N..19": its letter runs, its digit runs and its
 * dots.
 */
public class PatternUtil {

    /**
     * The number of '.' characters, so "N..19" gives 2 and "A4" gives 0.
     */
    public static int matcherDotNum(String text) {
        Matcher m = Pattern.compile("\\.").matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /**
     * The digit runs in order, or null when there are none.
     */
    public static String[] matcherNums(String text) {
        return matchAll("[0-9]+", text);
    }

    /**
     * The letter runs in order, or null when there are none.
     */
    public static String[] matcherLetters(String text) {
        return matchAll("[A-Za-z]+", text);
    }

    private static String[] matchAll(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        List<String> found = new ArrayList<>();
        while (m.find()) {
            found.add(m.group());
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }
}
