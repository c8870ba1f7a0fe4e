/*
 * Models one log record as a JSON object, plus a LogType that decides whether it is sent and a
 * flag that marks it for local saving. Builder fills the JSON through small setters that ignore
 * JSON errors. setInfo, setError and setCrash each set log_type, data and the LogType. Records
 * reloaded from storage are wrapped through the JSONObject constructor and carry no LogType. Each
 * builder stamps local_date with the current time in microseconds, and that value later serves as
 * the record's id.
 */
package com.galvano.platform.common.log.collection;

import com.galvano.platform.GameInfoManager;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogInfo {
    private JSONObject mInfoJson;
    private LogType mLogType;
    /**
     * Only setCrash sets this; records built from JSON always leave it false.
     */
    private boolean mIsSaveLocalData = false;

    private LogInfo(Builder builder) {
        // Takes the builder's JSONObject reference, not a copy.
        mInfoJson = builder.infoJson;
        mLogType = builder.logType;
        mIsSaveLocalData = builder.isSaveLocalData;

    }

    /**
     * Wraps stored JSON; mLogType stays null, so enableSendLog accepts the record at any level.
     */
    public LogInfo(JSONObject jsonObject) {
        mInfoJson = jsonObject;
    }

    /**
     * Sends when the type's value is at or below the level. With level 2, CRASH (1) and ERROR (2)
     * pass but INFO_BILLING (3) does not; a null type always passes.
     */
    public boolean enableSendLog(int logLevel) {
        return mLogType == null || mLogType.getValue() <= logLevel;
    }

    public boolean IsSaveLocalData() {
        return mIsSaveLocalData;
    }

    public JSONObject getInfoJson() {
        return mInfoJson;
    }

    public enum LogSubType {
        JOYPLE("joyple"), SYSTEM("system");

        private String typeStr;

        LogSubType(String typeStr) {
            this.typeStr = typeStr;
        }

        public String getTypeName() {
            return typeStr;
        }
    }

    /**
     * value ranks the type for enableSendLog; typeStr is what goes into log_type, so both info
     * kinds report as info.
     */
    enum LogType {
        CRASH(1, "crash"), ERROR(2, "error"), INFO_BILLING(3, "info"), INFO_ACCOUNT(4, "info");

        private int value;
        private String typeStr;


        LogType(int value, String typeStr) {
            this.value = value;
            this.typeStr = typeStr;
        }

        public String getTypeName() {
            return typeStr;
        }

        public int getValue() {
            return value;
        }
    }

    enum StageType {
        QA("qa", "joyple-qa"), REVIEW("review", "gbranchrev"), LIVE("live", "gbranch.joycityglobal"), NONE("", "");

        private String typeStr;
        private String branchKeyword;

        StageType(String typeStr, String branchKeyword) {
            this.typeStr = typeStr;
            this.branchKeyword = branchKeyword;
        }

        public String getTypeName() {
            return typeStr;
        }

        /**
         * Checks the constants in declaration order and returns the first whose keyword the url
         * contains, so QA wins over later matches. NONE's keyword is empty and every string
         * contains it, so a non-empty url that matches none of the others still ends at NONE
         * inside the loop. An empty url returns NONE at once.
         */
        public static StageType getStageTypeByBranchUrl(String url) {
            if (!ObjectUtils.isEmpty(url)) {
                for (StageType stageType : StageType.values()) {
                    if (url.contains(stageType.branchKeyword))
                        return stageType;
                }
            } else {
                return StageType.NONE;
            }

            return StageType.NONE;
        }
    }

    /**
     * Each setter writes one key into infoJson and returns this for chaining. build wraps the same
     * JSONObject, so setters called after build also change the built record.
     */
    static class Builder {
        private JSONObject infoJson;
        private LogType logType;
        private boolean isSaveLocalData;


        Builder() {
            infoJson = new JSONObject();
            put("sdk", "joyple");
            put("device_os_type", "Android");
            // Milliseconds times 1000, e.g. 1,700 ms becomes the string "1700000"; two builds in
            // the same millisecond get the same value.
            long epochTime = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
            put("local_date", String.valueOf(epochTime));
        }

        /**
         * Copies the base through a string round trip so this log's setters leave the base
         * untouched, then overwrites the defaults with a fresh local_date. logType and the save
         * flag are not carried over.
         */
        Builder(Builder builder) {
            try {
                infoJson = new JSONObject(builder.infoJson.toString());
            } catch (Exception e) {
                // If the round trip fails, the log starts from an empty object holding only the
                // three default keys.
                infoJson = new JSONObject();
            }
            put("sdk", "joyple");
            put("device_os_type", "Android");
            long epochTime = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
            put("local_date", String.valueOf(epochTime));
        }

        LogInfo build() {
            return new LogInfo(this);
        }

        Builder setStageType(StageType stageType) {
            put("stage", stageType.getTypeName());
            return this;
        }

        Builder setLogSubType(LogSubType logSubType) {
            put("log_sub_type", logSubType.getTypeName());
            return this;
        }

        Builder setLogCode(int logCode) {
            put("log_code", logCode);
            return this;
        }

        Builder setDeviceModelName(String modelName) {
            put("device_model", modelName);
            return this;
        }

        Builder setDeviceOsVersion(String osVersion) {
            put("device_os_version", osVersion);
            return this;
        }

        Builder setDeviceCodeName(String deviceName) {
            put("device_codename", deviceName);
            return this;
        }

        Builder setDeviceManufacturer(String manufacturer) {
            put("device_manufacturer", manufacturer);
            return this;
        }

        Builder setDeviceBrand(String brand) {
            put("device_brand", brand);
            return this;
        }

        Builder setDeviceApHardware(String hardware) {
            put("device_ap_hardware", hardware);
            return this;
        }

        Builder setDeviceApBoard(String board) {
            put("device_ap_board", board);
            return this;
        }

        Builder setDeviceFingerPrint(String fingerPrint) {
            put("device_fingerprint", fingerPrint);
            return this;
        }

        Builder setDeviceRooting(boolean isRooting) {
            // Stored as the string "1" or "0" rather than as a boolean.
            put("device_rooting", isRooting ? "1" : "0");
            return this;
        }

        Builder setDeviceADID(String ADID) {
            put("device_adid", ADID);
            return this;
        }

        Builder setDeviceUDID(String UDID) {
            put("device_udid", UDID);
            return this;
        }

        Builder setDeviceMCC(String MCC) {
            put("device_mcc", MCC);
            return this;
        }

        Builder setDeviceMNC(String MNC) {
            put("device_mnc", MNC);
            return this;
        }

        Builder setDeviceCarrier(String Carrier) {
            put("device_carrier", Carrier);
            return this;
        }

        Builder setAppPackageName(String packageName) {
            put("app_package_name", packageName);
            return this;
        }

        Builder setAppVersionName(String appVersion) {
            put("app_version", appVersion);
            return this;
        }

        Builder setAppVersionCode(int appVersionCode) {
            put("app_build_version", appVersionCode);
            return this;
        }

        Builder setJoypleGameCode(int gameCode) {
            put("joyple_game_code", gameCode);
            return this;
        }

        Builder setJoypleSdkVersion(String sdkVersion) {
            put("joyple_sdk_version", sdkVersion);
            return this;
        }


        /**
         * With no local user the userkey key is left out.
         */
        Builder setJoypleUserKey(JoypleUser joypleUser) {
            if (joypleUser != null)
                put("joyple_userkey", joypleUser.getUserKey());
            return this;
        }

        /**
         * A null market throws inside the try and leaves market_type unset; every value other than
         * 2 is passed through unchanged.
         */
        Builder setMarketType(GameInfoManager.Market market) {
            try {
                // market value 2 is reported as market type 5
                if (market.getValue() == 2) {
                    put("market_type", 5);
                } else {
                    put("market_type", market.getValue());
                }
            } catch (Exception e) {
            }
            return this;
        }

        Builder setInfo(String data) {
            // Info logs always use INFO_BILLING, which gives level value 3 and log_type info; data
            // holds the raw string.
            logType = LogType.INFO_BILLING;
            put("log_type", LogType.INFO_BILLING.getTypeName());
            put("data", data);
            return this;
        }

        /**
         * Builds data as an object with error_code and error_message, adding error_extra only when
         * at least one extra is given. Extras that share a key keep the last value, since
         * JSONObject.put replaces it.
         */
        Builder setError(int errorCode, String errorMessage, ExtraLogInfo... errorExtraDataArray) {
            logType = LogType.ERROR;
            put("log_type", LogType.ERROR.getTypeName());
            JSONObject errorJsonData = new JSONObject();
            putWithJSONObject(errorJsonData, "error_code", errorCode);
            putWithJSONObject(errorJsonData, "error_message", errorMessage);
            if (errorExtraDataArray.length > 0) {
                JSONObject errorExtraJsonData = new JSONObject();
                for (ExtraLogInfo extraLogInfo : errorExtraDataArray) {
                    putWithJSONObject(errorExtraJsonData, extraLogInfo.getKey(), extraLogInfo.getValue());
                }
                putWithJSONObject(errorJsonData, "error_extra", errorExtraJsonData);
            }
            put("data", errorJsonData);

            return this;
        }

        /**
         * Marks the record for local saving with type CRASH. call_stack lists each frame of e on
         * its own line, then, for each cause along the getCause chain, a "Caused by: " line
         * followed by that cause's frames, until getCause returns null.
         */
        Builder setCrash(Throwable e) {
            isSaveLocalData = true;
            logType = LogType.CRASH;
            put("log_type", LogType.CRASH.getTypeName());
            JSONObject jsonObject = new JSONObject();
            putWithJSONObject(jsonObject, "reason", e.toString());

            StackTraceElement[] elements = e.getStackTrace();
            StringBuilder callStacks = new StringBuilder();
            for (StackTraceElement element : elements) {
                callStacks.append(element.toString()).append("\n");
            }

            Throwable throwable = e.getCause();
            while (throwable != null) {
                callStacks.append("Caused by: ").append(throwable.toString()).append("\n");
                StackTraceElement[] causeElements = throwable.getStackTrace();
                for (StackTraceElement element : causeElements) {
                    callStacks.append(element.toString()).append("\n");
                }

                throwable = throwable.getCause();
            }


            putWithJSONObject(jsonObject, "call_stack", callStacks.toString());
            put("data", jsonObject);
            return this;
        }

        /**
         * Errors from JSONObject.put, such as a non-finite number, are ignored and the key is
         * simply absent. A null value also leaves the key absent, since put removes the name.
         */
        private void put(String key, Object value) {
            try {
                infoJson.put(key, value);
            } catch (Exception e) {
                // Do Nothing
            }
        }

        /**
         * Like put, but targets a nested object being assembled before it is attached under data.
         */
        private void putWithJSONObject(JSONObject jsonObject, String key, Object o) {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(key, o);
            } catch (Exception e) {
                // Do Nothing
            }
        }

        @Override
        public String toString() {
            // Prints the JSON built so far, for logging.
            return infoJson != null ? infoJson.toString() : super.toString();
        }
    }

}
