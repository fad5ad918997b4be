package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensitive-word filter for chat text and red-packet commands. The words come from the string
 * array imi_sensitive_words and are read once.
 */
public class GiftNameResolver {

    private static List<String> words;

    private static synchronized List<String> getWords(Context context) {
        if (words == null) {
            List<String> list = new ArrayList<String>();
            for (String word : context.getResources().getStringArray(R.array.imi_sensitive_words)) {
                if (!TextUtils.isEmpty(word)) {
                    list.add(word);
                }
            }
            words = list;
        }
        return words;
    }

    /**
     * Replaces every occurrence of a sensitive word with replacement; "" removes them.
     */
    public static String resolve(Context context, String text, String replacement) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = text;
        for (String word : getWords(context)) {
            result = result.replace(word, replacement);
        }
        return result;
    }

    /**
     * Counts the occurrences of sensitive words in text.
     */
    public static int countSensitiveWords(Context context, String text) {
        int count = 0;
        if (TextUtils.isEmpty(text)) {
            return count;
        }
        for (String word : getWords(context)) {
            int index = text.indexOf(word);
            while (index >= 0) {
                count++;
                index = text.indexOf(word, index + word.length());
            }
        }
        return count;
    }
}
