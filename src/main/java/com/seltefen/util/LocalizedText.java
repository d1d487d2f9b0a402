/*
 * Holds one string per language, and getText falls back to the English text and then to an empty
 * string.
 */
package com.seltefen.util;

import java.util.EnumMap;

public class LocalizedText {
    private EnumMap<Languages.Language, String> texts;

    public LocalizedText() {
        texts = new EnumMap<>(Languages.Language.class);
    }

    public String getText(Languages.Language language) {
        // FIRST and LAST are keys of their own here, not the same keys as ENGLISH or SWEDISH.
        String text = texts.get(language);
        if (null == text) {
            text = texts.get(Languages.Language.ENGLISH);
            if (null == text) {
                text = "";
            }
        }
        return text;
    }

    public void setText(Languages.Language language, String text) {
        texts.put(language, text);
    }
}
