package com.galvano.platform.common.database;

import android.database.Cursor;

import com.galvano.platform.Galvano;
import com.galvano.platform.common.database.model.JoypleLanguage;

import java.util.HashMap;
import java.util.Map;

public class LanguageDataAdapter {

    private static final String DB_NAME = "joyple_sdk.db";
    private static final String TAG = "[LanguageDataAdapter]";

    private SQLiteHelper mDbHelper;
    /**
     * Static, so the loaded table is shared by every instance, not only the singleton.
     */
    private static Map<String, JoypleLanguage> languageMap;

    private static final class LanguageDataAdapterHolder {
        public static final LanguageDataAdapter instance = new LanguageDataAdapter();
    }

    public static LanguageDataAdapter getInstance() {
        return LanguageDataAdapterHolder.instance;
    }

    public LanguageDataAdapter() {
        mDbHelper = new SQLiteHelper(Galvano.getStaticContext(), DB_NAME);
    }

    public void initialize() {
        mDbHelper.initialize();
        languageMap = getLanguageMap();
    }

    /**
     * Keyed by the name column, so a later row with the same name replaces an earlier one. The
     * cursor and the helper are closed once the rows are read, or when reading fails.
     */
    private Map<String, JoypleLanguage> getLanguageMap() {
        String sql = "SELECT * FROM Language";
        Cursor cursor = mDbHelper.rawQuery(sql, null);

        Map<String, JoypleLanguage> languageMap = new HashMap<String, JoypleLanguage>();

        try {
            while (cursor.moveToNext()) {

                JoypleLanguage joypleLanguage = new JoypleLanguage(cursor);
                languageMap.put(cursor.getString(cursor.getColumnIndex(JoypleLanguage.NAME_COLUMN)), joypleLanguage);
            }
        } finally {
            cursor.close();
            mDbHelper.close();
        }

        return languageMap;
    }

    /**
     * Returns an empty string for a key with no row. A null or empty map reloads from the database
     * and then looks the key up again, unless the table is still empty.
     */
    public String getLocalizeString(String key) {
        String localeStr = "";

        if (languageMap != null && languageMap.size() > 0) {
            JoypleLanguage joypleLanguage = languageMap.get(key);

            if (joypleLanguage == null) {
                return localeStr;
            } else {
                // Uses the language currently set on Galvano. An empty value for it falls back to
                // English inside JoypleLanguage.
                String countryCode = Galvano.getInstance().getJoypleLanguage();
                localeStr = joypleLanguage.getLanguageValue(countryCode);
            }
        } else {
            initialize();
            if (languageMap.size() > 0) {
                localeStr = getLocalizeString(key);
            }
        }

        return localeStr;
    }
}
