/*
 * Holds fixed request URLs and small text helpers. The helpers count regex matches in a
 * StringBuilder, strip whitespace in front of matches when that count is even, and parse integers
 * with a fallback value.
 */
package com.netease.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTextUtil
{
    /**
     * currentTimeMillis is appended once, when the class initializes, so the suffix stays the same
     * for the life of the process.
     */
    public static final String noticeUrl = "http://m.portal.example/special/newsclient/android_ics_notice.html?"
            + System.currentTimeMillis();

    public static String voteInitUrl = "http://c.3g.portal.example/nc/vote/init/all.html";
    public static String voteResultUrl = "http://c.3g.portal.example/nc/vote/result/";
    public static String mobileVoteUrl = "http://vote.3g.portal.example/vote2/mobileVote.do?vote";
    public static String imageBaseUrl = "http://s.cimg.portal.example/i/";

    public static int countMatches(StringBuilder postValue, String regex)
    {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(postValue);
        int count = 0;
        while (matcher.find())
            count++;
        // Stripping runs only for an even count, zero included, and edits postValue in place; two
        // matches of "<p>" lose their leading blanks, three are left as they are. Counting ignores
        // case, but removeBlankBefore compiles the regex without that flag.
        if (count % 2 == 0)
            removeBlankBefore(postValue, regex);
        return count;
    }

    // Removes the whitespace directly in front of each match of the regex.
    public static void removeBlankBefore(StringBuilder postValue, String regex)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(postValue);
        while (matcher.find())
        {
            int startIndex = 0;
            try
            {
                startIndex = matcher.start();
            }
            catch (Exception e)
            {
                return;
            }
            try
            {
                // Walks left, deleting one whitespace character at a time. After each deletion the
                // matcher is rebuilt over the shorter text, so the outer find restarts from the
                // beginning and matches already stripped stop at once. With regex "<b>", "a  <b>"
                // becomes "a<b>".
                for (int i = startIndex - 1; i >= 0; i--)
                {
                    if (!isWhitespace(postValue.charAt(i)))
                        break;
                    postValue.replace(i, i + 1, "");
                    pattern = Pattern.compile(regex);
                    matcher = pattern.matcher(postValue);
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    private static boolean isWhitespace(char c)
    {
        // Java \s without the Unicode flag matches only space, tab, newline, vertical tab, form
        // feed and carriage return, so a non-breaking space does not count.
        String whitespaceRegex = "^\\s*$";
        Pattern pattern = Pattern.compile(whitespaceRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(String.valueOf(c));
        return matcher.find();
    };

    public static int parseInt(String value)
    {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrDefault(String value, int defaultValue)
    {
        try
        {
            // Null, empty, padded, non-numeric or out-of-range text such as "2147483648" throws
            // NumberFormatException and yields defaultValue.
            return Integer.valueOf(value).intValue();
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
