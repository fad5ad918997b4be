/*
 * Checks that a name is non-null, non-empty and made only of characters from U+4E00 to U+9FBF.
 */
package app.support;

import java.util.regex.Pattern;

public class RealNameValidator {
    public static boolean isChineseOnly(String name) {
        if (name == null) {
            return false;
        }
        String regEx = "[\\u4E00-\\u9FBF]+";
        return Pattern.compile(regEx).matcher(name).matches();
    }
}
