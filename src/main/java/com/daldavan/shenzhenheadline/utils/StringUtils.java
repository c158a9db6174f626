/*
 * Static string helpers: title and image-URL rewriting, MD5 hex digests, a natural-order
 * comparison, splitting a char range into words, parsing an int from a char range, and emptiness
 * checks that also treat the literal text "null" as empty. compareNatural backs NSC and NFC, the
 * shared comparators for strings and files. isEmpty feeds replaceAllComma2Spacing and dismissNull,
 * so all three agree on what counts as empty.
 */
package com.daldavan.shenzhenheadline.utils;

import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * 字符串的工具类
 *
 */
public class StringUtils {


    /**
     * Cuts from the last '.' on, removes each shortest (...) or [...] group, turns underscores
     * into spaces, strips a trailing ".fb2" left by a double extension and trims, so "My_Book
     * (2001).epub" becomes "My Book". A null title throws NullPointerException.
     */
    public static String cleanupTitle(String title) {
        try {
            title = title.substring(0, title.lastIndexOf('.'));
            return title
                    .replaceAll("\\(.*?\\)|\\[.*?\\]", "")
                    .replaceAll("_", " ")
                    .replaceAll("\\.fb2$", "")
                    .trim();
        } catch (IndexOutOfBoundsException ioobe) {
            // With no '.', lastIndexOf gives -1 and substring throws, so the title comes back
            // untouched, brackets included.
            return title;
        }
    }

    /**
     * 字符串MD5
     *
     * @param str 待处理字符串
     * @return 返回MD5字符串
     */
    public static String md5(String str) {
        // Hashes str.getBytes(), which uses the platform default charset; a null str throws
        // NullPointerException.
        try {
            //实例化一个指定摘要算法为 MD5 的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //先清除摘要值
            md.reset();
            //用指定的字节更新来自该 byte 数组的摘要。
            md.update(str.getBytes());
            //此调用是以生成摘要的计算表示以 byte 数组形式返回的哈希值
            byte[] b = md.digest();
            // Both nibbles of every byte are written, so a byte such as 0x0a keeps its leading
            // zero and the 16-byte digest always gives 32 lowercase hex characters.
            StringBuilder buf = new StringBuilder(b.length << 1);
            for (byte digital : b) {
                //每个字节输出高、低两个十六进制位
                buf.append(Character.forDigit((digital & 0xf0) >> 4, 16));
                buf.append(Character.forDigit(digital & 0xf, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers must accept null.
        return null;
    }

    /**
     * Digit runs compare by numeric value and the text between them by the default-locale
     * Collator, so "file9" sorts before "file10". Only the sign matters; the size may be a raw
     * char difference. Equal numbers order by leading-zero count, "a2" before "a02". A string that
     * runs out while the other has text left sorts first; null arguments throw.
     */
    public static final int compareNatural(final String one, final String two) {
        final Collator col = Collator.getInstance();

        int i_one = 0;
        int i_two = 0;

        outer:
        while (i_one != one.length() || i_two != two.length()) {
            if (i_one == one.length())
                return -1;
            if (i_two == two.length())
                return 1;

            final char one_ch = one.charAt(i_one);
            final char two_ch = two.charAt(i_two);

            if (Character.isDigit(one_ch) && Character.isDigit(two_ch)) { // Both Numbers
                // count the number of leading zeros

                int zeros_one = 0;
                // Leading zeros are skipped and counted. When both runs are all zeros, the counts
                // are ignored and scanning continues after them, so "a0b" and "a00b" compare
                // equal.
                while (one.charAt(i_one) == '0') {
                    zeros_one++;
                    i_one++;
                    if (i_one == one.length())
                        break;
                }

                int zeros_two = 0;
                while (two.charAt(i_two) == '0') {
                    zeros_two++;
                    i_two++;
                    if (i_two == two.length())
                        break;
                }

                // Entered only when at least one run has a nonzero digit; a run of only zeros is
                // the value zero and sorts first.
                if ((i_one != one.length() && Character
                        .isDigit(one.charAt(i_one)))
                        || (i_two != two.length() && Character.isDigit(two
                        .charAt(i_two)))) {
                    if (!(i_one != one.length() && Character.isDigit(one
                            .charAt(i_one))))
                        return -1;
                    else if (!(i_two != two.length() && Character.isDigit(two
                            .charAt(i_two))))
                        return 1;

                    // Walks both runs in step, keeping the first digit difference in gap; the
                    // longer run wins, and equal lengths are ordered by gap. For "file9" vs
                    // "file10", gap is '9' - '1' = 8, then "file9" runs out while the other still
                    // has a digit, giving -1.
                    int gap = 0;
                    do {
                        if (gap == 0)
                            gap = one.charAt(i_one) - two.charAt(i_two);

                        i_one++;
                        i_two++;

                        if (i_one == one.length() && i_two == two.length())
                            return gap == 0 ? zeros_one - zeros_two : gap;

                        if (i_one == one.length()) {
                            if (gap == 0)
                                return -1;

                            return Character.isDigit(two.charAt(i_two)) ? -1
                                    : gap;
                        } else if (i_two == two.length()) {
                            if (gap == 0)
                                return 1;

                            return Character.isDigit(one.charAt(i_one)) ? 1
                                    : gap;
                        }

                        // Both runs ended together mid-string: a digit difference decides,
                        // otherwise comparison resumes with the following text.
                        if (!Character.isDigit(one.charAt(i_one))
                                && !Character.isDigit(two.charAt(i_two))) {
                            if (gap != 0)
                                return gap;
                            continue outer;
                        }

                        if (!Character.isDigit(one.charAt(i_one)))
                            return -1;
                    } while (Character.isDigit(two.charAt(i_two)));

                    // The second run ended while the first still has a digit, so the first number
                    // is longer and larger.
                    return 1;
                }
            } else {
                // One or perhaps none is not a number

                {
                    // Secondary collation

                    int i_one_l = i_one + 1;
                    // Each slice runs from the current position up to the next digit and is at
                    // least one character long, so a digit facing a letter becomes the first
                    // character of its slice.
                    while (i_one_l < one.length()
                            && !Character.isDigit(one.charAt(i_one_l)))
                        i_one_l++;

                    int i_two_l = i_two + 1;
                    while (i_two_l < two.length()
                            && !Character.isDigit(two.charAt(i_two_l)))
                        i_two_l++;

                    final String one_ss = one.substring(i_one, i_one_l);
                    final String two_ss = two.substring(i_two, i_two_l);

                    final int cmp = col.compare(one_ss, two_ss);
                    if (cmp != 0)
                        return cmp;

                    i_one = i_one_l;
                    i_two = i_two_l;
                }
            }
        }
        return 0;
    }


    /**
     * Nulls sort first and two nulls are equal; otherwise absolute paths are compared naturally.
     */
    public final static class NaturalFileComparator implements Comparator<File> {
        @Override
        public int compare(File one, File two) {
            if (one == null)
                return two == null ? 0 : -1;
            if (two == null)
                return 1;

            return compareNatural(one.getAbsolutePath(), two.getAbsolutePath());
        }
    }

    public final static class NaturalStringComparator implements Comparator<String> {
        @Override
        public int compare(String one, String two) {
            return compareNatural(one, two);
        }
    }

    /**
     * Neither comparator holds state, so these single instances can be reused for every sort.
     */
    public final static NaturalStringComparator NSC = new NaturalStringComparator();

    public final static NaturalFileComparator NFC = new NaturalFileComparator();

    private StringUtils() {
    }

    @Deprecated
    public static Comparator<? super File> getNaturalFileComparator() {
        return NFC;
    }

    /**
     * Writes each word's start, as an index into the whole array rather than relative to offset,
     * and its length into startRet and countRet, and returns the word count. Separators are space,
     * tab, CR and LF, or only CR and LF when lineBreakOnly is set. Runs of separators make no
     * empty words: "ab  c" gives starts {0, 4}, lengths {2, 1} and returns 2. The caller must size
     * both arrays for the most words the range can hold.
     */
    public static int split(char[] characters, int offset, int count, int[] startRet, int[] countRet, boolean lineBreakOnly) {
        if (characters == null)
            return 0;

        if (count == 0)
            return 0;

        int work_i = offset;
        int start_i = work_i;
        boolean in_word = false;
        int words = 0;
        while (work_i < offset + count) {
            if ((lineBreakOnly && (characters[work_i] == '\r' || characters[work_i] == '\n')) ||
                    (!lineBreakOnly && (characters[work_i] == ' ' || characters[work_i] == '\r' || characters[work_i] == '\n'
                            || characters[work_i] == '\t'))) {
                if (in_word) {
                    startRet[words] = start_i;
                    countRet[words] = work_i - start_i;
                    words++;

                    in_word = false;
                }
                start_i = work_i + 1;
                work_i = start_i;
            } else {
                work_i++;
                in_word = true;
            }
        }

        // Closes a word that reaches the end of the range, since no separator follows it.
        if (in_word) {
            startRet[words] = start_i;
            countRet[words] = work_i - start_i;
            words++;

        }
        return words;
    }

    /**
     * @param mss 剩余的毫秒数
     * @return 返回倒计时
     */
    public static String getCountDownString(long mss) {
        // Hours are not wrapped at 24 and leftover milliseconds are dropped: 3725000 ms is 3725 s,
        // giving "01:02:05".
        long totalSeconds = mss / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = totalSeconds / 60L % 60L;
        long hours = totalSeconds / 3600L;
        DecimalFormat format = new DecimalFormat("00");
        return TextUtils.concat(format.format(hours), ":", format.format(minutes), ":", format.format(seconds)).toString();
    }

    /**
     * Accepts a leading '-' but not '+'; an empty range, a lone '-', a non-digit or a value
     * outside the int range throws NumberFormatException.
     */
    public static int parseInt(char[] characters, int offset, int length, int radix) throws NumberFormatException {
        if (radix < 2 || radix > 36) {
            throw new NumberFormatException("Invalid radix: " + radix);
        }

        if (characters == null) {
            // characters is null here, so the message cannot be built from it.
            throw new NumberFormatException("null");
        }

        int i = 0;

        if (length == 0) {
            throw new NumberFormatException(new String(characters, offset, length));
        }

        boolean negative = characters[offset + i] == '-';

        if (negative && ++i == length) {
            throw new NumberFormatException(new String(characters, offset, length));
        }
        return parse(characters, offset, length, i, radix, negative);
    }

    /**
     * Builds the value as a negative number so that Integer.MIN_VALUE fits. max is the lowest
     * result that can still be multiplied by radix, and next > result catches a wrap from
     * subtracting the digit. "-2147483648" returns MIN_VALUE; "2147483648" reaches the same value,
     * stays negative after negation and throws.
     */
    private static int parse(char[] chars, int offset, int length, int i, int radix, boolean negative) throws NumberFormatException {
        int max = Integer.MIN_VALUE / radix;
        int result = 0, next_digit;

        while (i < length) {
            next_digit = Character.digit(chars[i++ + offset], radix);
            if (next_digit == -1) {
                throw new NumberFormatException(new String(chars, offset, length));
            }
            if (max > result) {
                throw new NumberFormatException(new String(chars, offset, length));
            }
            int next = result * radix - next_digit;
            if (next > result) {
                throw new NumberFormatException(new String(chars, offset, length));
            }
            result = next;
        }
        if (!negative) {
            result = -result;
            if (result < 0) {
                throw new NumberFormatException(new String(chars, offset, length));
            }
        }
        return result;
    }

    /**
     * True for null, "", "null", "NULL" and any text that trim() reduces to nothing; every other
     * string is false.
     */
    public static boolean isEmpty(String str) {
        try {
            if (TextUtils.isEmpty(str) || "null".equals(str) || "NULL".equals(str)
                    || str.equals(" ") || str.trim().equals("")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A whitespace-only string yields "" here, not null, although isEmpty treats it as empty.
     */
    public static String trim(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str) || "NULL".equals(str)) {
            return null;
        } else {
            if (str.equals(" ") || str.trim().equals("")) {
                str.trim();
            }
            return str.trim();
        }
    }

    /**
     * 判断是否是中文
     */
    public static boolean isChinese(String str) {
        // True only if every char lies from U+4E00 up to but not including U+9FA5; an empty string
        // gives true.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4E00' && c < '\u9FA5')
                continue;
            else
                return false;
        }
        return true;
    }

    /**
     * 把字符串中的逗号转换为空格
     */
    public static String replaceAllComma2Spacing(String str) {
        if (!isEmpty(str)) {
            return str.replaceAll(",", " ");
        }
        return "";
    }

    /**
     * 字符串长度
     */
    public static int String_length(String value) {
        // For example "ab中" gives 4. Counting is per UTF-16 char, so a supplementary character
        // counts as two units of 1.
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String temp = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // 中文字符长度为2
                valueLength += 2;
            } else {
                // 其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /***
     *
     * 判断字符是否为null 是则返回""
     */
    public static String dismissNull(String mString) {
        // Because isEmpty also matches "null", "NULL" and whitespace-only text, all of these
        // become "".
        return isEmpty(mString) ? "" : mString;
    }

    /**
     * 获取缩放后图片url
     */
    public static String convertScaleImageUrl(String url) {
        int width = 324;

        if (TextUtils.isEmpty(url) || !url.contains("image.huajiao.com"))
            return url;

        int lastDotPos = url.lastIndexOf(".");
        // A URL whose last path segment has no dot is returned unchanged; anything after the last
        // dot, a query string included, follows the inserted size.
        if (lastDotPos > url.lastIndexOf('/')) {
            String pre = url.substring(0, lastDotPos);
            String nextDot = url.substring(lastDotPos);

            StringBuilder result = new StringBuilder(pre);
            // Inserts "-324_324" before the final dot-suffix, so "x.jpg" becomes "x-324_324.jpg".
            // A dot that appears only in the host is ignored.
            result.append("-").append(String.valueOf(width)).append("_")
                    .append(String.valueOf(width)).append(nextDot);
            return result.toString();
        }

        return url;
    }
}
