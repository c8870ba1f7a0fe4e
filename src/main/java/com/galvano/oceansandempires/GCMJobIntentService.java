/*
 * Turns each push or registration intent into a JSON snapshot of its extras, then branches on the
 * intent action. Registration results are passed to UnityGCMRegister and the registration id is
 * stored in private preferences. Received messages that carry the in-game flag become big-text or
 * big-picture notifications through UnityGCMNotificationManager. Deleted-message counts go to
 * Util.sendMessage, and retry intents unregister when a registration exists. Callers queue work
 * through enqueueWork, which puts every job under JOB_ID.
 */
package com.galvano.oceansandempires;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.android.image.ImageWorker;
import com.galvano.platform.ImageLoader;
import com.galvano.platform.common.utils.ObjectUtils;
import com.minoza.npushplugin.Util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMJobIntentService extends JobIntentService {
    
    private static final String TAG = "Unity";
    
    // 푸시 알림에 표기될 ID (특별한 경우 아닌 이상 이것만 사용하면 됩니다)
    // 같은 ID를 가질경우 동일한 푸쉬로 간주하여 푸시 알림이 여러개 표시되지 않습니다.
    private static final int GCMPushNotificationID = 1;
    
    // 서비스 식별자 (다른 JobIntentService 서비스 추가 시 반드시 달라야 함)
    static final int JOB_ID = 1000;
    
    private static final String ON_REGISTERED = "OnRegistered";
    private static final String ON_UNREGISTERED = "OnUnregistered";
    private static final String ON_ERROR = "OnError";
    private static final String ON_DELETE_MESSAGES = "OnDeleteMessages";
    private static final String ON_MESSAGE = "OnMessage";
    
    public static void enqueueWork(Context context, Intent work) {
        Log.d(TAG, "[GCMJobIntentService] enqueueWork");
        // Hands the intent to the support JobIntentService queue; onHandleWork later runs with
        // this same intent on a background thread.
        enqueueWork(context, GCMJobIntentService.class, JOB_ID, work);
    }
    
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "[GCMJobIntentService] onHandleWork");
        
        Bundle extras = intent.getExtras();
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String gcmMessageType = gcm.getMessageType(intent);
        
        
        Log.d(TAG, "[GCMJobIntentService] Extras = " + extras.toString() + ", messageType = " + gcmMessageType);
        
        // 번들을 전환하여 JSONObject를 전송
        Set<String> keys = extras.keySet();
        JSONObject jsonObject = new JSONObject();
        for (String key : keys) {
            try {
                // Each value goes through wrap first; when wrap returns null, org.json's put
                // removes the key, so unsupported values are left out of the JSON instead of
                // failing. A JSONException skips only that key.
                jsonObject.put(key, wrap(extras.get(key)));
            } catch (JSONException e) {
                Log.d(TAG, "[GCMJobIntentService] Bundle Convert To JsonString Error" + e.getMessage());
            }
        }
        
        // The snapshot is built before any branching and is passed unchanged to the notification
        // calls, so every extra, including msg and img, goes along with it.
        String jsonString = jsonObject.toString();
        // badge 존재 여부 - 백그라운드, 포그라운드 구분 용도
        boolean checkForeground = extras.containsKey("badge");
        
        for (String key : keys) {
            Log.d(TAG, key + ": " + extras.get(key));
        }
        
        String appName = "ONE";
        try {
            // If this lookup throws, the title stays "ONE".
            appName = Util.GetString(this, "push_name");
        } catch (Exception e) {
            Log.w(TAG, "[onHandleWork] appName Exception", e);
        }
        
        int notiID = GCMJobIntentService.GCMPushNotificationID;
        
        // SDK 23 이상 단말의 경우 푸시마다 새 ID 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is whole seconds since the epoch, so pushes in different seconds get different
            // ids and their notifications stack; for example 5,250 ms gives id 5. Two pushes in
            // the same second share an id.
            notiID = (int) (System.currentTimeMillis() / 1000);
        }
        
        final int notificationID = notiID;
        final String title = appName;
        final String message = extras.getString("msg", "");
        // captionUrl is null when there is no "img" extra. The emptiness check further down picks
        // big-text or big-picture from this value.
        final String captionUrl = extras.getString("img");
        // isMinoZaInGamePush 존재 유무 - minoza game 에서 데이터 푸쉬 용도
        final boolean isMinoZaInGamePush = extras.containsKey("isMinoZaInGamePush");
        
        // An intent with no extras falls through and does nothing, whatever its action.
        if (!extras.isEmpty()) // 메시지 응답 처리.
        {
            String action = intent.getAction();
            if (action != null && action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String unregistered = intent.getStringExtra("unregistered");
                
                Log.d(TAG, "[GCMJobIntentService] handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);
                
                // registration succeeded
                if (registrationId != null) {
                    Log.d(TAG, "ON_REGISTERED");
                    // Unity is told first, then the id is saved alongside the versionCode it was
                    // obtained under.
                    UnityGCMRegister.register(registrationId);
                    
                    SharedPreferences prefs = getGCMPreferences(this);
                    
                    // Save the regid - no need to register again.
                    int appVersion = getAppVersion(this);
                    Log.v(TAG, "[GCMJobIntentService] Saving regId on app version " + appVersion);
                    
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("regId", registrationId);
                    editor.putInt("appVersion", appVersion);
                    // commit() writes synchronously, so this background job waits until the
                    // preferences are on disk.
                    editor.commit();
                    
                }
                
                // unregistration succeeded
                else if (unregistered != null) {
                    Log.d(TAG, "ON_UNREGISTERED");
                    UnityGCMRegister.unregister();
                }
                
                // last operation (registration or unregistration) returned an error;
                else {
                    Log.d(TAG, "[GCMJobIntentService] Registration error: " + error);
                    
                    // This case and every other error are only logged. No retry is scheduled here.
                    if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                        Log.d(TAG, "[GCMJobIntentService] Not retrying failed operation");
                    }
                    
                }
            }
            else {
                // With extras present but no action, nothing is handled.
                if(action == null) return;
                
                if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                    
                    String messageType = intent.getStringExtra("message_type");
                    if(messageType != null) {
                        if (messageType.equals("deleted_messages")) {
                            String sTotal = intent.getStringExtra("total_deleted");
                            if (sTotal != null) {
                                try {
                                    // The count goes to Unity as an int turned back into text, so
                                    // "007" is sent as "7". A non-numeric value is only logged,
                                    // and a missing value sends nothing.
                                    int total = Integer.parseInt(sTotal);
                                    Log.v(TAG, "[GCMJobIntentService] Received deleted messages notification: " + total);
                                    
                                    Util.sendMessage(ON_DELETE_MESSAGES, Integer.toString(total));
                                }
                                catch (NumberFormatException e) {
                                    Log.w(TAG, "[GCMJobIntentService] GCM returned invalid number of deleted messages: " + sTotal, e);
                                }
                            }
                        } else {
                            // Any other message_type value is only logged.
                            Log.w(TAG, "[GCMJobIntentService] Received unknown special message: " + messageType);
                        }
                    } else {
                        Log.d(TAG, "[GCMJobIntentService] Post notification of the received message");
                        // Only pushes carrying the isMinoZaInGamePush key produce a notification;
                        // others are only logged.
                        if(isMinoZaInGamePush){
                            if(ObjectUtils.isEmpty(captionUrl)) {
                                UnityGCMNotificationManager.sendNotification_BigText(this, title, message, notificationID, checkForeground, jsonString);
                            } else {
                                // caption 이미지를 가져오기 위해 호출
                                final Context context = this;
                                
                                // The final copies made above are captured by the listener. The
                                // big-picture notification is posted only when the loader calls
                                // onLoadingComplete, with whatever bitmap it passes.
                                ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageWorker.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(Bitmap bitmap) {
                                        UnityGCMNotificationManager.sendNotification_BigPicture(context, title, message, bitmap, notificationID, checkForeground, jsonString);
                                    }
                                });
                            }
                        } else {
                            Log.d(TAG, "[GCMJobIntentService] Post notification of the received message but is not ingame push");
                        }
                    }
                    
                } else {
                    // Only when a registration exists does a retry unregister; any other action is
                    // ignored.
                    if (action.equals("com.google.android.gcm.intent.RETRY")) {
                        Log.d(TAG, "[GCMJobIntentService] action: " + action + " isRegistered: " + UnityGCMRegister.isRegistered());
                        
                        if(UnityGCMRegister.isRegistered()) {
                            
                            UnityGCMRegister.unregister();
                            
                        }
                        
                    }
                }
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private static SharedPreferences getGCMPreferences(Context context) {
        // Registration state is kept in a private preferences file named "com.google.android.gcm".
        return context.getSharedPreferences("com.google.android.gcm", MODE_PRIVATE);
    }
    
    /**
     * Returns the installed versionCode. Because the lookup is for this app's own package name, a
     * NameNotFoundException is rethrown unchecked and leaves onHandleWork.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }
    
    /**
     * Converts a Bundle value into something JSONObject accepts. Null becomes JSONObject.NULL, so
     * it stays in the JSON as an explicit null. JSON values, boxed primitives and Strings pass
     * through unchanged. Collections, arrays and Maps are converted, and arrays are converted
     * recursively. Any other class from a java.* package becomes its toString(); for example a
     * StringBuilder holding "ab" becomes "ab". Everything else, and any conversion that throws,
     * yields null, so the caller leaves that key out.
     */
    private static Object wrap(Object o)  {
        if (o == null) {
            o = JSONObject.NULL;
        }
        else if (o instanceof JSONArray || o instanceof JSONObject ||
                o.equals(JSONObject.NULL)) {
        } else {
            try {
                if (o instanceof Collection) {
                    o = new JSONArray((Collection) o);
                } else if (o.getClass().isArray()) {
                    o = toJsonArray(o);
                } else if (o instanceof Map) {
                    o = new JSONObject((Map) o);
                } else if (o instanceof Boolean ||
                        o instanceof Byte ||
                        o instanceof Character ||
                        o instanceof Double ||
                        o instanceof Float ||
                        o instanceof Integer ||
                        o instanceof Long ||
                        o instanceof Short ||
                        o instanceof String) {
                } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                    o = o.toString();
                } else {
                    o = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "[Object] Exception", e);
                o = null;
            }
        }
        
        return o;
    }
    
    private static JSONArray toJsonArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        // Array.get boxes primitive elements, so int[]{1,2} becomes [1,2]. Each element goes back
        // through wrap, which means nested arrays become nested JSONArrays.
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            result.put(wrap(Array.get(array, i)));
        }
        return result;
    }
}
