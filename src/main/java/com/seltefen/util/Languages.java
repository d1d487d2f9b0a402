/*
 * Maps numeric language codes and English display names to the Language enum, with NONE as the
 * fallback when nothing matches.
 */
package com.seltefen.util;

public class Languages {

    public enum Language {
        NONE(0),
        ENGLISH(1),
        DUTCH(2),
        GERMAN(3),
        FRENCH(4),
        SPANISH(5),
        ITALIAN(6),
        DANISH(7),
        SWEDISH(8),
        /**
         * FIRST and LAST are separate constants that carry the values 1 and 8. values() lists
         * constants in declaration order, so fromValue(1) finds ENGLISH before FIRST.
         */
        FIRST(ENGLISH),
        LAST(SWEDISH);

        private int value;
        private static Language[] _cachedValues = null;
        private Language (int value) {
            this.value = value;
        }
        private Language (Language other) {
            this.value = other.getValue();
        }

        public static Language fromValue(int value) {
            Language foundLanguage = NONE;
            // values() builds a new array on each call, so it is cached here.
            if (null == Language._cachedValues) {
                Language._cachedValues = Language.values();
            }
            for (Language language : Language._cachedValues) {
                if (language.getValue() == value) {
                    foundLanguage = language;
                    break;
                }
            }
            return foundLanguage;
        }

        public int getValue() {
            return value;
        }
    }

    private static String languages[] = {
            "English",
            "Dutch",
            "German",
            "French",
            "Spanish",
            "Italian",
            "Danish",
            "Swedish" };

    public static Language fromName(String name) {

        // Scans from the last code down, where languages[i - 1] is the name of code i. For example
        // "German" stops at i = 3 and gives values()[3], GERMAN, while an unknown name ends at i =
        // 0, NONE. This relies on each ordinal from 0 to 8 equalling its value.
        int i = Language.LAST.getValue();
        Language[] languages = Language.values();
        while (i > Language.NONE.getValue() && !name.equals(Languages.languages[i - 1]))
            --i;
        return languages[i];
    }
}
