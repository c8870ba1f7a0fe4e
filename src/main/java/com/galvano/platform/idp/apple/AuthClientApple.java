/*
 * Signs a user in with Apple through a web view activity launched by JoypleProxyActivity, then
 * runs the SDK's account flow on the result. idpLogin parses the returned "token:key" string and
 * fills three fields: the id token, the sns key, and the "sub" value from the token payload.
 * getAcountInfo, getToken and getEmail read those fields, so they only carry real data after a
 * successful idpLogin. authorizeByType chains idpLogin, a server account check, policy agreement
 * and joypleAuthorize, while linkService chains idpLogin into an account link. Several inherited
 * entry points are not supported and report -699.
 */
package com.galvano.platform.idp.apple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClientApple extends AuthClient {

    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientApple.class);

    private static final String JOYPLE_APPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.idp.apple.AppleWebViewActivity";
    /**
     * Extras read by the web view activity: the login URL to load and a flag marking this as an
     * Apple login.
     */
    private static final String JOYPLE_WEBVIEW_URL_PARAM_KEY = "joyple_webview_url";
    private static final String JOYPLE_WEBVIEW_APPLE_LOGIN = "joyple_webview_apple_login";

    /**
     * Filled by idpLogin and overwritten on every successful login; they stay empty until the
     * first one.
     */
    private String mAppleAccessToken = "";
    private String mAppleSnsKey = "";
    private String mAppleId = "";

    /**
     * Returns the single shared client, which the holder class creates on first use.
     */
    public static AuthClientApple GetInstance() {
        return AuthClientHolder.instance;
    }

    private static final class AuthClientHolder {
        public final static AuthClientApple instance = new AuthClientApple();
    }

    @Override
    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback) {
        if (callback != null) {
            callback.onResult(JoypleResult.GetSuccessResult(AuthClientApple.GetInstance()));
        }
    }

    @Override
    protected void authorizeByType(final Activity activity, final int loginType, final IJoypleResultCallback<Void> callback) {
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                checkAccount(HttpRequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (result.isSuccess() == false) {
                            handleError(result, callback);
                            return;
                        }

                        // optInt returns 0 when "policy" is missing, so only an explicit 1 is
                        // stored as agreed.
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, (result.getContent().optInt("policy") == 1));
                        // When the game ignores the EULA, the policy screen is skipped and
                        // authorization continues directly.
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
                            joypleAuthorize(activity, callback);
                            return;
                        }

                        JoyplePolicyManager.GetInstance().showPolicyUI(activity, new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                if (result.isSuccess() == false) {
                                    // The session is expired before the failure is reported, so
                                    // the caller never sees a half-authorized state.
                                    doExpiresSession();

                                    callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                                    return;
                                }

                                joypleAuthorize(activity, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void linkService(Activity activity, final IJoypleResultCallback<Void> callback) {
        // Set before the login starts, and it keeps this value even if the login then fails.
        _serviceType = 3;

        idpLogin(activity,new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }

                // Uses the account info just filled in by the successful idpLogin.
                thirdPartyAccountLink(getAcountInfo(), callback);
            }
        });

    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String id, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AP"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        Bundle bundle = new Bundle();
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, JoypleAccountAPI.APPLE_LOGIN_URI);
        bundle.putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true);

        Intent intent = new Intent(activity, AppleWebViewActivity.class);
        intent.putExtras(bundle);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The web view activity signals success by returning the APPLE login type as its
                // result code. Any other code, including a plain back press, is reported as a
                // cancel with -501.
                if (resultCode != AuthType.APPLE.getLoginType()) {
                    callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                    return;
                }

                String token = data.getStringExtra("Token");
                // A missing or empty token yields -522 without changing the stored fields.
                if (TextUtils.isEmpty(token) == true) {
                    callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
                    return;
                }

                // "<id_token>:<sns_key>" 형식
                String[] tokens = token.split(":");
                // Everything before the first colon becomes the id token and the second piece the
                // sns key, so "aaa.bbb.ccc:key" gives "aaa.bbb.ccc" and "key".
                mAppleAccessToken = tokens[0];
                mAppleSnsKey = tokens[1];

                // id_token 의 payload 에서 sub 값을 꺼낸다
                String payLoadEncode = tokens[0].split("\\.")[1];
                // The id token's segments are separated by dots, and the second one is the
                // payload, which is decoded here with Base64.URL_SAFE.
                byte[] bytes = Base64.decode(payLoadEncode, Base64.URL_SAFE);
                String payLoad = new String(bytes);
                // A flat parse: split on commas, strip quotes and braces, then split each piece on
                // colons, keeping the first part as the key and the second as the value. For
                // example, {"iss":"x","sub":"abc"} gives iss→x and sub→abc.
                String[] payLoadPairs = payLoad.split(",");
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < payLoadPairs.length; i++) {
                    payLoadPairs[i] = payLoadPairs[i].replace("\"", "");
                    payLoadPairs[i] = payLoadPairs[i].replace("{", "");
                    payLoadPairs[i] = payLoadPairs[i].replace("}", "");
                    String[] keyValue = payLoadPairs[i].split(":");
                    map.put(keyValue[0], keyValue[1]);
                }

                // This is null if the payload has no "sub" key.
                mAppleId = map.get("sub");

                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login_type", getAuthType().getLoginType());
        map.put("id", mAppleId);
        map.put("sns_access_token", getToken());
        map.put("sns_key", mAppleSnsKey);

        try {
            JSONObject data = new JSONObject();
            data.put("service_type", "web");

            map.put("extra_data", data.toString());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
        }

        return map;
    }

    @Override
    protected String getToken() {
        return mAppleAccessToken;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.APPLE;
    }

    @Override
    protected String getEmail() {
        return mAppleId;
    }

    @Override
    protected void notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    public void setExtraData(Bundle bundle) {

    }
}
