/*
 * Stores log records on the device in SharedPreferences, as a string set of JSON texts under one
 * key, mirrored by an in-memory ConcurrentHashMap keyed by each record's local_date. The map is
 * loaded from preferences on the first call of any operation. After that, each store or delete
 * changes the map and then rewrites the whole set with a blocking commit. sendLogInfo here means
 * save locally, not transmit.
 */
package com.galvano.platform.common.log.collection;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LogLocalDataSource implements LogDataSource {

    private static LogLocalDataSource INSTANCE;

    private SharedPreferences mSharedPreferences;
    /**
     * Null until first use, when setCachedMap fills it from preferences. Keys are local_date
     * strings, so a record with the same local_date replaces the earlier one.
     */
    private Map<String, JSONObject> mCachedMap;

    private static final String LOG_INFO_KEY = "LOG_INFO_KEY";
    private static final String PREF_KEY = "LogLocalDataSource";
    private static final String ID_KEY = "local_date";

    private LogLocalDataSource(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    public static LogLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogLocalDataSource(context);
        }
        return INSTANCE;
    }

    @Override
    public void sendLogInfo(LogInfo logInfo, final JoypleResultCallback<Void> callback) {
        if (mCachedMap == null) {
            setCachedMap();
        }
        final String id;
        try {
            // A record without local_date makes getString throw, which reports failure -500 with
            // the exception message and stores nothing.
            id = logInfo.getInfoJson().getString(ID_KEY);
            mCachedMap.put(id, logInfo.getInfoJson());
            saveCachedLogInfoInLocal();
            callback.onResult(JoypleResult.<Void>getSuccessResult());
        } catch (Exception e) {
            callback.onResult(JoypleResult.<Void>getFailResult(-500, e.getMessage()));
        }
    }

    @Override
    public void getLogInfos(final JoypleResultCallback<List<LogInfo>> callback) {
        if (mCachedMap == null) {
            setCachedMap();
        }
        List<LogInfo> logInfoList = new LinkedList<>();
        // Follows the map's iteration order, so records come back in no fixed order, each rebuilt
        // without a LogType.
        for (Map.Entry<String, JSONObject> entry : mCachedMap.entrySet()) {
            logInfoList.add(new LogInfo(entry.getValue()));
        }
        callback.onResult(JoypleResult.getSuccessResult(logInfoList));
    }

    @Override
    public void deleteLogInfo(String id, LogInfo logInfo, JoypleResultCallback<Void> callback) {
        if (mCachedMap == null)
            setCachedMap();

        try {
            // An id that is not in the map reports NOT_FOUND_CACHED_LOGINFO and writes nothing.
            if (mCachedMap.containsKey(id)) {
                mCachedMap.remove(id);
                saveCachedLogInfoInLocal();
                callback.onResult(JoypleResult.<Void>getSuccessResult());
            } else {
                callback.onResult(JoypleResult.<Void>getFailResult(-500, "NOT_FOUND_CACHED_LOGINFO"));
            }
        } catch (Exception e) {
            callback.onResult(JoypleResult.<Void>getFailResult(-500, e.getMessage()));
        }
    }

    private void setCachedMap() {
        if (mCachedMap == null) {
            mCachedMap = new ConcurrentHashMap<>();
        }

        Set<String> cacheInfos = mSharedPreferences.getStringSet(LOG_INFO_KEY, new HashSet<String>());
        // Entries that fail to parse or lack local_date are skipped. They disappear from
        // preferences at the next save, since a save writes only what is in the map.
        for (String cache : cacheInfos) {
            try {
                JSONObject jsonObject = new JSONObject(cache);
                String id = jsonObject.getString(ID_KEY);
                mCachedMap.put(id, jsonObject);
            } catch (Exception e) {
            }
        }
    }

    private void saveCachedLogInfoInLocal() {
        // Builds a new set rather than editing the one getStringSet returned. commit writes
        // synchronously, so the data is stored before the caller's callback runs.
        Set<String> logInfoStringSet = new HashSet<>();

        for (Map.Entry<String, JSONObject> entry : mCachedMap.entrySet()) {
            logInfoStringSet.add(entry.getValue().toString());
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(LOG_INFO_KEY, logInfoStringSet);
        editor.commit();
    }
}
