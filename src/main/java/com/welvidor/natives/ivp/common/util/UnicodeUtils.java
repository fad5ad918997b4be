package com.welvidor.natives.ivp.common.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe:Unicode编码转换
 */
public class UnicodeUtils {
    
    /**
     * 将unicode字符串解析成中文字符串
     */
    public static String decodeUnicodeEscapes(String ori) {
    	String result = ori;
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(ori);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			result = result.replace(matcher.group(1), ch + "");
		}
		return result;
	}
    
    /**
     * Unescapes a string that contains standard Java escape sequences.
     * @param str string
     * @return unescaped string
     */
    public static String unescapeJava(String str) {
        int length = str.length();
        StringBuffer out = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            int chHex=0;
            char ch = str.charAt(i++);
            // A lone backslash at the very end is kept as-is, because no character follows it.
            if (ch == '\\' && i < length) {
                ch = str.charAt(i++);
                
                if (ch == 'u') {
                    // Reads exactly four characters. Fewer than four left throws
                    // StringIndexOutOfBoundsException, and any non-hex character throws
                    // IllegalArgumentException.
                    for (int j = 0; j < 4; j++) {
                        ch = str.charAt(i++);
                        switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                    	chHex = (chHex << 4) + (ch - '0');
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                    	chHex = (chHex << 4) + 10 + (ch - 'a');
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                    	chHex = (chHex << 4) + 10 + (ch - 'A');
                            break;
                        default:
                    	throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    ch=(char)chHex;
                    out.append(ch);
                    continue;
                } else if (ch == 't')
                    ch = '\t';
                else if (ch == 'r')
                    ch = '\r';
                else if (ch == 'n')
                    ch = '\n';
                else if (ch == 'f')
                    ch = '\f';
            }
            // After a backslash, any other character (for example \\, \" or \q) is appended
            // without the backslash.
            out.append(ch);
        }
        return out.toString();
    }

	/**
	 * 将s字符串左补成位数为len的字符串
	 */
	public static String padLeft(String s, int len, char c) {
		// Requires s.length() <= len; a longer s gives a negative copy offset and System.arraycopy
		// throws. Example: padLeft("e9", 4, '0') gives "00e9".
		if (s.length() == len) {
			return s;
		}
		char[] cs = new char[len];
		Arrays.fill(cs, c);
		System.arraycopy(s.toCharArray(), 0, cs, len - s.length(), s.length());
		return new String(cs);
	}
	
	public static String encodeUnicodeEscapes(String s) {
		StringBuffer sb = new StringBuffer();
		char ar[] = s.toCharArray();
		for (char c : ar) {
			sb.append("\\u" + padLeft(Integer.toHexString(c), 4, '0'));
		}
		return sb.toString();
	}
}
