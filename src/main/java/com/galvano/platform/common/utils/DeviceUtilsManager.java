/*
 * Collects device, network and carrier details for the SDK and joins them into one request string.
 * The singleton's initialize reads the Android ID, IP address, language, SIM operator codes,
 * carrier name, network country and package name into instance fields once. The instance getters
 * then only return those cached values. getEntireDeviceInfo combines them with build constants, a
 * fresh rooting check, game-level values from JoypleGameInfoManager, and the Unity version and
 * test MCC given through their setters. The static helpers can also be called on their own with
 * any Context; until initialize runs, the cached fields stay empty strings and the device type
 * stays "1".
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtilsManager
{
    private static final String TAG = JoypleUtil.GetClassTagName( DeviceUtilsManager.class );
    private static final String MDN_KEY = "addr_mdn";
    private static final String FRIENDS_NAME_KEY = "addr_name";
    private static final String LOCAL_SAVE_JDID_KEY = "local_save_jdid_check";

    /**
     * Sentinel values that isDeviceId rejects; an ID equal to any of these counts as no ID at all.
     */
    private static final String EMPTY_DEVICE_ID = "-1";
    /**
     * Any ID of this length or shorter is rejected, so a one-character value never counts as an
     * ID.
     */
    private static final int BAD_DEVICE_ID_LENGTH = 1;
    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";
    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";
    private static final String EMPTY_PHONE_NUMBER = "-1";
    /**
     * Numeric flags written as the rooting= value in getEntireDeviceInfo.
     */
    private static final int NOT_ROOTED = 0;
    private static final int ROOTED = 1;
    /**
     * Appended after every key=value pair except the last one.
     */
    private static final String DEVICE_VALUE_MID_FIX = "; ";

    public static final String OS_TYPE = "Android";
    /**
     * These are read once, when the class is initialized, from the running OS build.
     */
    public static final int ANDROID_API_LEVEL = Build.VERSION.SDK_INT;
    public static final String ANDROID_SDK_VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE_MODEL = Build.MODEL;

    /**
     * Returns the one shared instance; the holder class creates it on the first call, so callers
     * never construct their own.
     */
    public static DeviceUtilsManager GetInstance(){
        return DeviceUtilsManagerHolder.instance;
    }

    /**
     * Files whose presence isRooted takes as a sign of root access; checkRootingFiles looks for
     * each one at its absolute path.
     */
    static final String ROOTING_PATHS[] =
            {
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/data/local/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/system/app/SuperUser.apk",
                    "/data/data/com.noshufou.android.su"
            };

    /**
     * Cached results of initialize; each starts as an empty string, so a caller reading before
     * initialize gets "" rather than null.
     */
    private String phoneNumber = "";
    private String deviceId = "";
    private String joypleDeviceId = "";
    private String vendor = "";
    private String locale = "";
    private String deviceLanguage = "";
    private String mcc = "";
    private String mnc = "";
    private String ipAddress = "";
    /**
     * Sent as platform-device-type; it stays "1" unless initialize finds the Google Play Games PC
     * check true and switches it to "2".
     */
    private String platformDeviceType = "1";
    private String packageName = "";
    private String unityVersion = "";

    /**
     * When non-empty, this replaces the SIM-derived MCC only in getEntireDeviceInfo; getMcc keeps
     * returning the real value.
     */
    private String testMcc = "";

    /**
     * The JVM initializes this class, and so creates the instance, only once, on its first access
     * from GetInstance.
     */
    private static final class DeviceUtilsManagerHolder{
        public final static DeviceUtilsManager instance = new DeviceUtilsManager();
    }

    /**
     * Device Information Manager
     * @param applicationContext
     */
    public void initialize(Context applicationContext) {
        deviceId = DeviceUtilsManager.getJoypleDeviceId(applicationContext);
        joypleDeviceId = DeviceUtilsManager.getJoypleDeviceId(applicationContext);
        ipAddress = DeviceUtilsManager.getIpAddress();
        deviceLanguage = DeviceUtilsManager.getDeviceLanguage(applicationContext);
        mcc = DeviceUtilsManager.getMcc(applicationContext);
        mnc = DeviceUtilsManager.getMnc(applicationContext);
        vendor = DeviceUtilsManager.getVendor(applicationContext);
        locale = DeviceUtilsManager.getLocale(applicationContext);
        packageName = applicationContext.getPackageName();
        JoypleLogger.i(TAG + "%s", "has been initialized.");

        /// PC 환경이면 플랫폼에 platform-device-type 을 2로 전달
        if(JoypleGooglePlayGameService.GetInstance().isGooglePC(applicationContext) == true) {
            platformDeviceType = "2";
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID when isDeviceId accepts it, and "" otherwise, for
     * example for a null, empty, one-character or sentinel value.
     */
    public static String getJoypleDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (GetInstance().isDeviceId(androidId) == true) {
            return androidId;
        }

        return "";
    }

    /**
     * Only stored here; it is sent as the final unity-version pair of getEntireDeviceInfo, which
     * stays empty until this is called.
     */
    public void setUnityVersion(String unityVersion) {
        this.unityVersion = unityVersion;
    }

    public void setTestMcc(String testMcc) {
        this.testMcc = testMcc;
    }

    public static String getVendor(Context context) {
        /**
         * 통신사 이름을 가져옵니다.
         */
        TelephonyManager tMgr;

        // Any exception from getSystemService is rethrown as a RuntimeException carrying only its
        // message, so initialize stops at this point instead of continuing.
        try {
            tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        // Name of the registered network operator, as reported by TelephonyManager.
        return tMgr.getNetworkOperatorName();
    }

    public static String getLocale(Context context) {
        /**
         * 국가 코드를 가져옵니다.
         */
        TelephonyManager tMgr;

        try {
            tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        // The network's ISO country code in lower case, so "US" becomes "us".
        return tMgr.getNetworkCountryIso().toLowerCase();
    }

    /**
     * Maps Chinese variants onto two codes and passes every other language through. With a
     * configuration language of "zh", the default locale's full string is checked instead. So
     * "zh_CN" or a Hans script gives "zh", while "zh_TW", "zh_HK" or a Hant script gives "zt";
     * "en" comes back as "en".
     */
    public static String getDeviceLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if(language.equals("zh") == true) {
            language = Locale.getDefault().toString();
        }

        if(language.contains("CN") == true || language.contains("Hans") == true || language.contains("hans") == true) {
            return "zh";
        } else if(language.contains("TW") == true || language.contains("HK") == true || language.contains("Hant") == true|| language.contains("hant") == true) {
            return "zt";
        } else {
            return language;
        }
    }

    /**
     * Takes the first three characters of the SIM operator code, so "12345" gives "123". A code
     * shorter than three characters makes substring throw; the exception is swallowed and "" is
     * returned.
     */
    public static String getMcc(Context context) {
        String mcc = "";
        try {
            String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (networkOperator != null) {
                mcc = networkOperator.substring(0, 3);
            }
        } catch(Exception e) {
        }

        return mcc;
    }

    /**
     * Counterpart of getMcc: takes everything after the third character, so "12345" gives "45".
     * Shorter codes fail inside the try and give "".
     */
    public static String getMnc(Context context) {
        String mnc = "";
        try {
            String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (networkOperator != null) {
                mnc = networkOperator.substring(3);
            }
        } catch(Exception e) {
        }

        return mnc;
    }

    /**
     * Walks every interface and address, skipping loopback. The first IPv4 address found is kept.
     * After that, any address on an interface whose name starts with "eth" replaces it, so the
     * last such address wins. "N/A" is returned when nothing qualifies or when enumeration throws
     * SocketException.
     */
    public static String getIpAddress() {
        String ipAddress = "N/A";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();

                    // localhost 의 주소 제외
                    if (address.isLoopbackAddress()) {
                        continue;
                    }

                    if(ipAddress.equals("N/A") == true) {
                        if(address instanceof Inet4Address) {
                            ipAddress = address.getHostAddress();
                        }
                    } else {
                        if(networkInterface.getName().startsWith("eth") == true) {
                            ipAddress = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {

        }

        return ipAddress;
    }

    /**
     * True only when the context exists and the calling process or this app holds the permission.
     */
    public static boolean isValidPermission(Context JoypleSDKContext, String Permission) {
        if (JoypleSDKContext == null) {
            return false;
        }

        return (JoypleSDKContext.checkCallingOrSelfPermission(Permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only if every listed permission is granted. A null context, a null list or an empty
     * list gives false, and the loop stops at the first denied permission.
     */
    public static boolean isValidPermissions(Context context, List<String> list) {
        if (context == null) {
            return false;
        }

        if (list == null || list.isEmpty() == true) {
            return false;
        }

        boolean isValid = true;
        Iterator<String> permissionIter = list.iterator();
        while (permissionIter.hasNext() == true) {

            String permission = permissionIter.next();
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                isValid = false;
                break;
            }
        } /* while */

        return isValid;
    }

    /**
     * Permission 지정 유무
     */
    public static boolean isExistPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] permissions = pi.requestedPermissions;
            for (String per : permissions) {
                if (per.compareTo(permission) == 0)
                    return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getJoypleDeviceId() {
        return joypleDeviceId;
    }

    /**
     * True when the cached ID is non-empty, which after initialize means the Android ID passed
     * isDeviceId.
     */
    public boolean hasDeviceId() {
        return (deviceId != null && deviceId.length() > 0);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean hasPhoneNumber() {
        return (phoneNumber != null && phoneNumber.length() > 0);
    }

    public String getVendor() {
        return vendor;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getLocalIpAddress() {
        return ipAddress;
    }

    /**
     * Recomputed on every call by probing the file system; nothing is cached.
     */
    public boolean isRooted() {
        return checkRootingFiles(ROOTING_PATHS);
    }

    /* "key=value; " 형식으로 이어 붙인 기기 정보 */
    public String getEntireDeviceInfo() {
        // Values are URL-encoded as UTF-8 first, so a model such as "Pixel 7" is sent as "Pixel+7"
        // and a ';' inside a value cannot split a pair. platform-device-type, rooting,
        // language-device, app-store, package-name and unity-version are appended as they are.
        StringBuilder stringBuilder = new StringBuilder();

        String deviceId = getDeviceId();

        String joypleDeviceId = getJoypleDeviceId();

        String phoneNumber = getPhoneNumber();

        String sdkVersion = "2.53.0";
        String os = OS_TYPE;
        String osVersion = ANDROID_SDK_VERSION;
        String device = DEVICE_MODEL;
        int rooting = isRooted() ? ROOTED : NOT_ROOTED;
        String vendor = getVendor();
        String locale = getLocale();
        // The language comes from JoypleGameInfoManager, not from the device, and is written
        // twice, as language and as language-joyple; the device's own value goes to
        // language-device.
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        String mcc = getMcc();
        // A test MCC set through setTestMcc takes priority over the SIM value for this string
        // only.
        if(testMcc.isEmpty() == false) {
            mcc = testMcc;
        }

        // Every Java platform supports UTF-8, so the empty catch is not expected to run.
        try {
            sdkVersion = URLEncoder.encode(sdkVersion, "UTF-8");
            deviceId = URLEncoder.encode(deviceId, "UTF-8");
            joypleDeviceId = URLEncoder.encode(joypleDeviceId, "UTF-8");
            phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
            os = URLEncoder.encode(os, "UTF-8");
            osVersion = URLEncoder.encode(osVersion, "UTF-8");
            device = URLEncoder.encode(device, "UTF-8");
            vendor = URLEncoder.encode(vendor, "UTF-8");
            locale = URLEncoder.encode(locale, "UTF-8");
            language = URLEncoder.encode(language, "UTF-8");
            mcc = URLEncoder.encode(mcc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }

        stringBuilder.append("sdk-version=").append(sdkVersion).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("platform-device-type=").append(platformDeviceType).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("udid=").append(deviceId).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("jdid=").append(joypleDeviceId).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("mdn=").append(phoneNumber).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("os=").append(os).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("os-version=").append(osVersion).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("device=").append(device).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("rooting=").append(rooting).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("carrier=").append(vendor).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("locale=").append(locale).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("language=").append(language).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("language-device=").append(deviceLanguage).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("language-joyple=").append(language).append(DEVICE_VALUE_MID_FIX);
        stringBuilder.append("mcc=").append(mcc).append(DEVICE_VALUE_MID_FIX);
        Market market = JoypleGameInfoManager.GetInstance().getMarket();
        // The app-store pair is included only when a market is set, using getMarketCode(false).
        if(market != null) {
            stringBuilder.append("app-store=").append(market.getMarketCode(false)).append(DEVICE_VALUE_MID_FIX);
        }
        stringBuilder.append("package-name=").append(packageName).append(DEVICE_VALUE_MID_FIX);
        // The last pair gets no separator, so the string ends with the Unity version, possibly
        // empty, rather than "; ".
        stringBuilder.append("unity-version=").append(unityVersion);

        return stringBuilder.toString();
    }

    private String getDeviceSerialNumber() {
        String deviceSerial = null;
        try {
            deviceSerial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception e) {
        }

        return deviceSerial;
    }

    /**
     * Rejects what ObjectUtils.isEmpty reports as empty, anything of one character or less, and
     * the three sentinel values. Every other string is accepted as an ID without further format
     * checks.
     */
    private boolean isDeviceId(String deviceId) {
        if (ObjectUtils.isEmpty(deviceId) == true) {
            return false;
        }

        if (deviceId.length() <= BAD_DEVICE_ID_LENGTH) {
            return false;
        }

        if (deviceId.equals(BAD_DEVICE_ID_PATTERN) == true) {
            return false;
        }

        if (deviceId.equals(EMPTY_DEVICE_ID) == true) {
            return false;
        }

        if (deviceId.equals(BAD_ANDROID_ID_PATTERN) == true) {
            return false;
        }

        return true;
    }

    /**
     * True is returned at the first path that exists as a regular file. Directories do not
     * count, and false means none of the paths matched.
     */
    private boolean checkRootingFiles(String paths[]) {
        for (String filePath : paths) {
            File rootingFile = new File(filePath);
            if (rootingFile.exists() == true &&
                    rootingFile.isFile() == true) {
                return true;
            }
        }

        return false;
    }

    private boolean isPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        String pattern = "^01(?:0|1|[6-9])(\\d{7}|\\d{8})";

        return Pattern.matches(pattern, phoneNumber);
    }
}
