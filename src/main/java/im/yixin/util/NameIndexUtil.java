package im.yixin.util;

/**
 * Index letters and ordering for names in lettered lists.
 */
public class NameIndexUtil {

    /**
     * The upper-case first letter of a name (of its pinyin, for a Chinese name) when that is a
     * letter from A to Z, otherwise "#".
     */
    public static String getIndexLetter(String name) {
        if (name.length() > 0) {
            char c = Character.toUpperCase(PinyinUtil.toPinyin(name.substring(0, 1)).charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /**
     * Orders names alphabetically by their pinyin, ignoring case.
     */
    public static int compare(String left, String right) {
        return PinyinUtil.toPinyin(left).compareToIgnoreCase(PinyinUtil.toPinyin(right));
    }
}
