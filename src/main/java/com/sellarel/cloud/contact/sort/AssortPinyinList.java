/*
 * Groups contacts by the first character of their display name: getFirstChar turns that character
 * into a one-character key, and keySort supplies that key to the HashList for each ContactPerson.
 * By character code the keys order as ' ' (32), '!' (33), 'A'-'Z' (65-90), '[' (91) and '\\' (92).
 * Header and care entries therefore come first, other non-letters follow Z, and offline entries
 * come last.
 */
package com.sellarel.cloud.contact.sort;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <p>
 * 名字排序
 * <p>
 */
public class AssortPinyinList {

    /**
     * 汉字第一个跟拼音首字母的映射关系
     * @param firstChar
     * @return
     */
    public static String getFirstChar(String firstChar) {
        // ASCII 码
        int n = firstChar.charAt(0);
        // 汉语拼音,用来判断首字母是否是拼音
        String pinyin[] = PinyinHelper.toHanyuPinyinStringArray((char) n);
        String py = null;
        // 如果名字首字母为空格，就将该联系人排在最前
        if (n == HEADER_TAG) {
            py = " ";
            // 如果名字首字母是关爱标记
        } else if (n == CARE_TAG) {
            py = "!";
            // 如果名字首字母是线下联系人，就将该联系人名字排在字母Z后面
        } else if (n == OFFLINE_TAG) {
            py = "\\";
            // 如果名字首字母为非中文
        } else if (pinyin == null) {
            // 如果名字不是汉字或者字母汇集到“#”组
            if (n >= 'a' && n <= 'z') {
                // Shifts a lower-case Latin letter by 'A' - 'a' (-32), so 'b' (98) becomes 'B'
                // (66).
                n = n + ('A' - 'a');
            }
            if (n >= 'A' && n <= 'Z') {
                py = String.valueOf((char) n);
            } else {
                // Any other non-Chinese character, digits included, joins the '[' group, the same
                // char as SPEC_TAG.
                py = "[";
            }
            // 除了空格、关爱、线下和非中文外，其余情况为中文
        } else {
            // 取出该汉字全拼的第一个字母作为排序依据
            py = String.valueOf((char) (pinyin[0].charAt(0) + ('A' - 'a')));
        }
        if (py == null) {
            py = "[";
        }
        return py;
    }

    /**
     * Keys each ContactPerson by getFirstChar of its display name; an empty name makes charAt(0)
     * throw.
     */
    private KeySort<String, ContactPerson> keySort = new KeySort<String, ContactPerson>() {

        @Override
        public String getKey(final ContactPerson person) {
            String key = getFirstChar(person.getDisplayName());
            return key;
        }

    };

    /**
     * 首字母 ' '
     */
    public static final char HEADER_TAG = ' ';

    /**
     * 首字母 !
     */
    public static final char CARE_TAG = '!';

    /**
     * 首字母 \
     */
    public static final char OFFLINE_TAG = '\\';

    /**
     * 首字母 [
     */
    public static final char SPEC_TAG = '[';

    private HashList<String, ContactPerson> hashList = new HashList<String, ContactPerson>(keySort);

    public HashList<String, ContactPerson> getHashList() {
        return hashList;
    }

}
