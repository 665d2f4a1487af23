/*
 * Finds a keyword in searchable items, ignoring case, and returns the first hit. It tries the
 * primary text, then the item text, then a prefix match spread over consecutive tokens. The text
 * tiers report character offsets, while the token tier reports token indexes. findAllMatches runs
 * findMatch on each item and keeps the hits.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供多语种的文本搜索与匹配工具
 */
public final class TextMatcher {

    /**
     * 分词不短于关键字时，检查关键字是否为该分词的前缀，如：对于分词列表[hello, world] 且 关键字为 hel，则匹配起始于 0 结束于 1。
     * 分词较短时，检查分词是否为关键字的前缀，再以剩余部分递归匹配下一个分词，如：关键字 hellowo 匹配 hello 之后剩余 wo ，以 world 继续匹配剩余的 wo。
     *
     * @param tokens  分词列表
     * @param keyword 待匹配关键字
     * @param index   当前匹配的位置
     * @return 返回匹配结束的位置（不含），否则返回-1
     */
    public static int matchPrefixTokens(String[] tokens, String keyword, int index) {
        // Running past the last token while keyword text is still left ends in -1.
        if (index < tokens.length) {
            String token = tokens[index];  // 分词
            if (token.length() >= keyword.length()) {  // 分词较长时检查关键字是否为其前缀
                Matcher innerMatcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(token);
                // find returns the leftmost match, so start == 0 holds only when the token begins
                // with the keyword, ignoring case.
                if (innerMatcher.find() && innerMatcher.start() == 0) { // 必须从开头匹配
                    return index + 1;
                }
            } else {
                // 如果小于则减去当前的分词，以及尝试递归子分词，keyword必然不为空
                Matcher matcher = Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE).matcher(keyword);
                if (matcher.find() && matcher.start() == 0) {
                    // Because the match starts at 0, replaceFirst drops exactly the token's
                    // prefix; the rest is non-empty, since this branch needs a shorter token.
                    String subKeyword = matcher.replaceFirst("");
                    return matchPrefixTokens(tokens, subKeyword, index + 1);
                }
            }
        }
        return -1;
    }

    /**
     * 依次尝试首要文本匹配、文本匹配与分词匹配；关键字含中文时只做首要文本匹配。
     *
     * @param item    待搜索的项目
     * @param keyword 待搜索的关键字
     * @param <T>     待搜索项嵌入的实体
     * @return 返回首次匹配的 {@link SearchResult2}，分词匹配时起止为分词的下标，无匹配时返回 null
     */
    public static <T extends SearchableBase> SearchResult2<T> findMatch(SearchableItem<T> item,
                                                                        String keyword) {
        // TextUtils.isEmpty treats null and the empty string alike, so both give no result.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        // Quoting makes characters such as . or * literal, and this one quoted pattern is shared
        // by all three tiers.
        String pattern = Pattern.quote(keyword);
        SearchResult2<T> result = matchPrimary(item, keyword, pattern);
        if (containsChinese(keyword)) {   // 含中文时只做首要文本匹配
            return result;
        }
        if (result == null) {  // 直接在文本中匹配
            result = matchSecondary(item, keyword, pattern);
        }
        if (result == null) {   // 分词匹配
            result = matchTokens(item, keyword, pattern);
        }
        return result;
    }

    /**
     * 列表搜索
     */
    public static <T extends SearchableBase> ArrayList<SearchResult2<T>> findAllMatches(
            List<SearchableItem<T>> list, String keyword) {
        // Bad input gives null, while a valid list with no hits gives an empty list.
        if (TextUtils.isEmpty(keyword) || list == null || list.isEmpty()) {
            return null;
        }
        ArrayList<SearchResult2<T>> results = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SearchResult2<T> searchResult = findMatch(list.get(i), keyword);
            if (searchResult != null) {
                results.add(searchResult);
            }
        }
        return results;
    }

    /**
     * 判断字符串中是否包含中文
     * 特别注意，此方法存在一定的局限性：仅仅针对汉字，对于中文的标点符号区分不开。
     */
    public static boolean containsChinese(String text) {
        // Matches any single character from U+4E00 to U+9FA5; one such character is enough for
        // true.
        String pattern = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        return m.find();
    }

    // using direct match first for quick lookup
    public static <T extends SearchableBase> SearchResult2<T> matchPrimary(SearchableItem<T> item,
                                                                           String keyword, String pattern) {
        // A keyword longer than the text cannot match, so the regex work is skipped.
        if (keyword.length() > item.primary.getText().length()) {
            return null;
        }
        // The result bounds are character offsets into the primary text, with the end exclusive.
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(item.primary.getText());
        if (matcher.find()) {
            return new SearchResult2<>(item, matcher.start(), matcher.end());
        }
        return null;
    }

    // using direct match second for quick lookup
    public static <T extends SearchableBase> SearchResult2<T> matchSecondary(SearchableItem<T> item,
                                                                             String keyword, String pattern) {
        if (keyword.length() > item.text.length()) {
            return null;
        }
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(item.text);
        if (matcher.find()) {
            return new SearchResult2<>(item, matcher.start(), matcher.end());
        }
        return null;
    }

    // using token first for character based match
    public static <T extends SearchableBase> SearchResult2<T> matchTokens(SearchableItem<T> item,
                                                                          String keyword, String pattern) {
        // Keywords longer than item.maxLength return null before any token is examined.
        if (keyword.length() > item.maxLength) {
            return null;
        }
        int lb = -1, rb = -1;
        // The loop stops at the first token where a match can begin, even if the rest then fails,
        // so later tokens are not tried.
        for (int i = 0; i < item.tokens.length; i++) {
            String token = item.tokens[i]; // 分词
            if (token.length() >= keyword.length()) {  // 分词较长时检查关键字是否为其前缀
                Matcher innerMatcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(token);
                if (innerMatcher.find() && innerMatcher.start() == 0) { // 必须从开头匹配
                    lb = i;
                    rb = i + 1;
                    break;
                }
            } else {
                // 如果小于则减去当前的分词，以及尝试递归子分词，keyword必然不为空
                Matcher matcher = Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE).matcher(keyword);
                if (matcher.find() && matcher.start() == 0) {
                    String subKeyword = matcher.replaceFirst("");
                    lb = i;
                    // Example: with tokens [ab, cd] and keyword abc, ab is shorter and a prefix,
                    // which leaves c; cd starts with c, so rb is 2 and the result spans tokens 0
                    // to 2.
                    rb = matchPrefixTokens(item.tokens, subKeyword, i + 1);
                    break;
                }
            }
        }
        // rb is -1 when the rest of the match fails, which rb < lb rejects; lb stays -1 when no
        // token started a match.
        if (lb < 0 || rb < lb) {
            return null;
        }
        return new SearchResult2<>(item, lb, rb);
    }
}
