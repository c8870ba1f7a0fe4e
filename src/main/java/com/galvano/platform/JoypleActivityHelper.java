/*
 * Receives an activity's lifecycle callbacks through one shared instance, created on the first
 * getInstance call, and passes them on. onDestroy hides the progress display and stops both the
 * shared thread pool and the billing service. onActivityResult and onRequestPermissionsResult hand
 * their arguments to helpers, while resume, pause and focus changes are only logged.
 */
package com.galvano.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.billing.GalvanoIabService;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionHelper;

/**
 * 액티비티의 생명주기를 전달받는 클래스입니다.
 */
public class JoypleActivityHelper {
    private static final String TAG = "[JoypleActivityHelper] ";

    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;
    }

    public void onResume(Activity activity) {
        JoypleLogger.d(TAG + "%s", "onResume()");
    }

    public void onPause() {
        JoypleLogger.d(TAG + "%s", "onPause()");
    }

    /**
     * JoypleThreadManager.shutdown sets its pool to null, so a later execute call builds a new
     * pool instead of failing.
     */
    public void onDestroy() {
        Log.d("Test", "onDestroy : shutdown");
        JoypleLogger.d(TAG + "%s", "onDestroy()");
        Joyple.getInstance().hideProgress();
        JoypleThreadManager.getInstance().shutdown();
        GalvanoIabService.getInstance().stopService();
    }

    /**
     * Returns true when ActivityResultHelper claimed the result, and only an unclaimed result is
     * passed on to Joyple.onActivityResult.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean isOk = false;
        JoypleLogger.d("[JoypleActivityHelper] onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);

        // Request code 15002 clears Application.mainFlag before either handler runs, whether or
        // not the result is then claimed.
        if (requestCode == 15002) {
            Application.mainFlag = false;
        }
        isOk = ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data);

        if (!isOk) {
            Joyple.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }

        return isOk;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        JoyplePermissionHelper.OnRequestPermissionsResult(activity, requestCode, permissions, grantResults);

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        JoypleLogger.d(TAG + "%s", "onWindowFocusChanged()");
    }

    private static final class JoypleActivityHelperHolder {
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }
}
