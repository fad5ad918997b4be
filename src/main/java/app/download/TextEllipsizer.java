/*
 * Shortens text to a display width in which a code point taking more than one byte in the platform
 * default charset counts 2 and any other counts 1, adding "..." when it cuts.
 */
package app.download;

public class TextEllipsizer {

    public static String ellipsize(String text, int maxLength) {
        // Text shorter than half the limit is returned unchanged. Example with a UTF-8 default,
        // limit 4 and "你好世界": 你 brings the width to 2 and 好 to 4, so the result is "你好...".
        if (text.length() >= maxLength / 2) {
            StringBuffer sb = new StringBuffer();
            String[] array = splitCodePoints(text);
            int length = 0;
            for (int i = 0; i < array.length; i++) {
                length += (array[i].getBytes().length > 1 ? 2 : 1);

                sb.append(array[i]);
                if (length >= maxLength) {
                    break;
                }
            }
            if (sb.toString().length() < text.length()) {
                text = sb.append("...").toString();
            }
        }
        return text;
    }

    /**
     * Splits by code point so a surrogate pair is counted and appended as one unit.
     */
    private static String[] splitCodePoints(String text) {
        String[] result = new String[text.codePointCount(0, text.length())];
        for (int i = 0, offset = 0; offset < text.length(); i++) {
            int end = text.offsetByCodePoints(offset, 1);
            result[i] = text.substring(offset, end);
            offset = end;
        }
        return result;
    }


}
