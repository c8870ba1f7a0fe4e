/*
 * Collects crash, error and info logs for the app and hands them to a LogRepository built from a
 * network and a local data source. initialize must run first. It builds the repository and a base
 * builder holding app package and version data. It also installs a default uncaught-exception
 * handler that reports the crash before passing it on. Every log is built by copying that base
 * builder, adding log code, game, user, market, device and stage fields, and then checking it
 * against mLogLevel before it is sent. startWithLogLevel sets the level and, on a worker thread,
 * resends the entries the repository returns from getLogInfos one at a time, deleting each one the
 * send accepts.
 */
package com.galvano.platform.common.log.collection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvano.platform.Galvano;
import com.galvano.platform.JoypleThreadManager;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class JoypleLogManager {

    private static JoypleLogManager INSTANCE;
    private LogRepository mLogRepository;
    /**
     * Threshold compared with each log's LogType value. With the default 1 only crash logs (value
     * 1) pass; 2 adds error logs and 3 adds the info logs built by setInfo.
     */
    private int mLogLevel = 1;
    /**
     * Holds the app package and version fields; getBuilder copies it for every log, so any change
     * made to it would show up in every later log.
     */
    private LogInfo.Builder mBaseLogInfoBuilder;

    /**
     * A handler class name with this prefix is taken to mean the crash handler is already in
     * place, so initialize does not wrap it again.
     */
    private static final String JOYPLE_CRASH_HANDLER_PACKAGE_NAME = "com.galvano.platform";
    /**
     * Seeing this prefix only produces a debug warning; the existing handler is still wrapped and
     * later called.
     */
    private static final String DEFAULT_CRASH_HANDLER_PACKAGE_NAME = "com.android.internal.os";

    /**
     * Recreated for each cached entry in startWithLogLevel; the worker waits on it until the send,
     * or the send plus the delete, reports back.
     */
    private CountDownLatch latch;
    /**
     * True while a cached-log resend pass runs; a second startWithLogLevel call during that pass
     * only updates mLogLevel.
     */
    private boolean IS_WORKING = false;


    private static final String TAG = "[JoypleLogManager]";

    public static JoypleLogManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new JoypleLogManager();
        }
        return INSTANCE;
    }

    private JoypleLogManager() {

    }

    /**
     * Must run before any send or startWithLogLevel, since those read mLogRepository and
     * mBaseLogInfoBuilder. A null context logs an error and leaves both unset.
     */
    public void initialize(final Context context) {

        if (context == null) {
            JoypleLogger.eWithForce("Failed to initialize JoypleLogManager ( \"Context is null\" )");
            return;
        }

        mLogRepository = LogRepository.getInstance(LogNetworkDataSource.getInstance(), LogLocalDataSource.getInstance(context));
        mBaseLogInfoBuilder = getBaseLogInfoBuilder(context);

        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler != null && oldHandler.getClass().getName().startsWith(JOYPLE_CRASH_HANDLER_PACKAGE_NAME))
            JoypleLogger.d("UncaughtExceptionHandler was already installed, doing nothing!");
        else {
            if (oldHandler != null
                    && oldHandler.getClass().getName().startsWith(DEFAULT_CRASH_HANDLER_PACKAGE_NAME))
                JoypleLogger.d("IMPORTANT WARNING! You already have an UncaughtExceptionHandler, are you sure this is correct? If you use a custom UncaughtExceptionHandler, you must initialize it AFTER JoypleSDK Installing anyway, but your original handler will not be called!");

            // The new handler keeps oldHandler in its closure and calls it only from the send
            // callback. The original handler therefore runs after the crash log's send reports a
            // result, whether success or failure; with no previous handler nothing further is
            // called.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread t, final Throwable e) {

                    JoypleLogger.e(e, "%s App has crashed", TAG);

                    sendCrashLog(e, new JoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if (oldHandler != null) {
                                oldHandler.uncaughtException(t, e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The level is stored before the busy check, so a call during a running pass still changes
     * filtering for new logs but starts no second pass.
     */
    public void startWithLogLevel(int joypleLogLevel) {
        mLogLevel = joypleLogLevel;
        if (IS_WORKING) {
            JoypleLogger.d("JoypleLogManager is already started!");
            return;
        }

        IS_WORKING = true;

        JoypleLogger.d("JoypleLogManager Start to Send Cached LogInfo!");
        // Runs on the shared thread manager so the blocking waits and sleeps below stay off the
        // caller's thread.
        JoypleThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //Logger를 처음 앱에서 구동할때 이전 로그 정보를 전달한다.
                mLogRepository.getLogInfos(new JoypleResultCallback<List<LogInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<LogInfo>> result) {

                        // A failed lookup or an empty list goes straight to clearing IS_WORKING.
                        if (result.isSuccess() && result.getContent().size() > 0) {
                            JoypleLogger.d("JoypleLogManager Cached LogInfo Size : " + result.getContent().size());

                            List<LogInfo> logInfoList = result.getContent();

                            for (final LogInfo logInfo : logInfoList) {
                                try {
                                    //for Join Thread
                                    latch = new CountDownLatch(1);
                                    // local_date doubles as the entry's id for deleteLogInfo. If
                                    // it is missing, getString throws and the catch moves on to
                                    // the next entry without sending.
                                    final String localDate = logInfo.getInfoJson().getString("local_date");


                                    // Cached entries skip the mLogLevel check and go straight to
                                    // the repository.
                                    mLogRepository.sendLogInfo(logInfo, new JoypleResultCallback<Void>() {
                                        @Override
                                        public void onResult(JoypleResult<Void> result) {
                                            JoypleLogger.d("JoypleLogManager : " + result.toString());

                                            // A failed send counts the latch down without
                                            // deleting, so the entry stays for a later pass. A
                                            // successful send deletes the entry first and counts
                                            // down only when the delete reports back.
                                            if (!result.isSuccess()) {
                                                latch.countDown();
                                            } else {
                                                mLogRepository.deleteLogInfo(localDate, logInfo, new JoypleResultCallback<Void>() {
                                                    @Override
                                                    public void onResult(JoypleResult<Void> result) {
                                                        latch.countDown();
                                                    }
                                                });
                                            }
                                        }
                                    });


                                    //for Join Thread
                                    latch.await();

                                    //for Send Message
                                    Thread.sleep(1500);


                                } catch (Exception e) {
                                }
                            }

                        }
                        // Reached after every entry has been tried, so a later startWithLogLevel
                        // call can begin a new pass.
                        IS_WORKING = false;
                        JoypleLogger.d("JoypleLogManager Finish to Send Cached LogInfo!");
                    }
                });
            }
        });
    }

    /**
     * Info logs carry LogType INFO_BILLING (value 3), so with the default level 1 they are built
     * and then dropped by sendLogInfo; no callback is passed.
     */
    public void sendInfoLog(LogInfo.LogSubType logSubType, int logCode, String dataStr) {
        final LogInfo.Builder logInfoBuilder = getBuilder(logSubType, logCode);
        logInfoBuilder.setInfo(dataStr);
        sendLogInfo(logInfoBuilder.build(), null);

    }

    /**
     * Error logs have value 2 and pass when mLogLevel is 2 or more; any extras end up nested under
     * the error data.
     */
    public void sendErrorLog(LogInfo.LogSubType logSubType, int logCode, int errorCode, String errorDetail, ExtraLogInfo... extraLogInfos) {
        final LogInfo.Builder logInfoBuilder = getBuilder(logSubType, logCode);
        logInfoBuilder.setError(errorCode, errorDetail, extraLogInfos);
        sendLogInfo(logInfoBuilder.build(), null);
    }

    /**
     * Crash logs use log code 99999 and value 1, so any level of 1 or more sends them; the
     * callback lets the crash handler wait for the result.
     */
    private void sendCrashLog(Throwable e, JoypleResultCallback<Void> callback) {
        final LogInfo.Builder logInfoBuilder = getBuilder(99999);
        logInfoBuilder.setCrash(e);
        sendLogInfo(logInfoBuilder.build(), callback);
    }

    private void sendLogInfo(LogInfo logInfo, final JoypleResultCallback<Void> callback) {
        // A filtered log still reports success to the callback. The crash handler relies on this,
        // because it passes the crash on only once it gets a result.
        if (!logInfo.enableSendLog(mLogLevel)) {
            if (callback != null)
                callback.onResult(JoypleResult.<Void>getSuccessResult());
            return;
        }

        mLogRepository.sendLogInfo(logInfo, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLogger.d(result.toString());
                if (callback != null)
                    callback.onResult(result);
            }
        });
    }

    /**
     * Copies the base builder, which also refreshes sdk, device_os_type and local_date. It then
     * reads the user, market, device, ADID and stage values anew on every call, so each log
     * reflects the state at the moment it is built.
     */
    private LogInfo.Builder getBuilder(int logCode) {
        LogInfo.Builder logInfoBuilder = new LogInfo.Builder(mBaseLogInfoBuilder);
        logInfoBuilder.setLogCode(logCode);

        logInfoBuilder.setJoypleGameCode(Galvano.getGameCode())
                .setJoypleSdkVersion("2.8.2")
                .setJoypleUserKey(Profile.getLocalUser())
                .setMarketType(Galvano.getMarket());

        logInfoBuilder.setDeviceUDID(DeviceUtilsManager.getInstance().getDeviceId())
                .setDeviceCarrier(DeviceUtilsManager.getInstance().getVendor())
                .setDeviceMCC(DeviceUtilsManager.getInstance().getMcc())
                .setDeviceMNC(DeviceUtilsManager.getInstance().getMnc())
                .setDeviceModelName(android.os.Build.MODEL)
                .setDeviceOsVersion(android.os.Build.VERSION.SDK)
                .setDeviceCodeName(android.os.Build.DEVICE)
                .setDeviceManufacturer(android.os.Build.MANUFACTURER)
                .setDeviceBrand(android.os.Build.BRAND)
                .setDeviceApHardware(android.os.Build.HARDWARE)
                .setDeviceApBoard(android.os.Build.BOARD)
                .setDeviceFingerPrint(android.os.Build.FINGERPRINT)
                .setDeviceRooting(DeviceUtilsManager.getInstance().isRooted())
                .setDeviceADID(Joyple.getInstance().getADID());
        // Stage comes from matching the current branch URL against the StageType keywords; see
        // getStageTypeByBranchUrl.
        logInfoBuilder.setStageType(LogInfo.StageType.getStageTypeByBranchUrl(JoypleServer.getInstance().getBranchUrl()));
        return logInfoBuilder;
    }

    private LogInfo.Builder getBuilder(LogInfo.LogSubType logSubType, int logCode) {
        LogInfo.Builder logInfoBuilder = getBuilder(logCode);
        logInfoBuilder.setLogSubType(logSubType);
        return logInfoBuilder;
    }

    /**
     * If the package lookup throws NameNotFoundException, the builder keeps only its default
     * fields and the app fields are left out of every log.
     */
    private LogInfo.Builder getBaseLogInfoBuilder(Context context) {
        LogInfo.Builder logInfoBuilder = new LogInfo.Builder();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            String versionName = pInfo.versionName;

            logInfoBuilder.setAppPackageName(context.getPackageName())
                    .setAppVersionCode(versionNumber)
                    .setAppVersionName(versionName);

        } catch (PackageManager.NameNotFoundException e) {
        }

        return logInfoBuilder;
    }
}
