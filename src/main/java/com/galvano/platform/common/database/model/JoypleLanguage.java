/*
 * Reads one database row into a map from language code to text, with one entry for each
 * LanguageType, and answers lookups with English as the fallback.
 */
package com.galvano.platform.common.database.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class JoypleLanguage {
    public static final String NAME_COLUMN = "name";

    private Map<String, String> _languageValueMap = new HashMap<String, String>();

    /**
     * A null cursor leaves the map empty, so every lookup returns null. Otherwise the cursor must
     * already sit on a row, and each LanguageType code is read from the column of the same name.
     */
    public JoypleLanguage(Cursor cursor) {
        if (cursor != null) {
            LanguageType[] languageTypes = LanguageType.values();
            for (int i = 0; i < languageTypes.length; i++) {
                String languageCode = languageTypes[i].getLanguageCode();
                _languageValueMap.put(languageCode, cursor.getString(cursor.getColumnIndex(languageCode)));
            }
        }
    }

    /**
     * A missing or empty value for the requested code, including a null code, falls back to the en
     * entry, which can itself be null. For example, "ko" with an empty ko column returns the en
     * text.
     */
    public String getLanguageValue(String language) {
        String languageValue = _languageValueMap.get(language);

        if (TextUtils.isEmpty(languageValue)) {
            languageValue = _languageValueMap.get(LanguageType.EN.getLanguageCode());
        }

        return languageValue;
    }

    enum LanguageType {
        EN("en"),
        KO("ko"),
        JA("ja"),
        ZH("zh"),
        ZT("zt"),
        DE("de"),
        FR("fr"),
        ID("id"),
        TH("th"),
        ES("es"),
        IT("it"),
        PT("pt"),
        RU("ru"),
        TR("tr"),
        VN("vn");

        private String languageCode;

        private LanguageType(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }
    }
}
