/*
 * Static helpers for a Unity Android plugin: they look up app resources by name with fallbacks,
 * forward strings to a Unity object, send all logging through one gate, and hold two process-wide
 * flags for logging and wake lock. The setters change the in-memory flag and can also save it to
 * SharedPreferences named after the package, through the current Unity activity. GetPrefsBoolean
 * reads that same preferences file through any given Context.
 */
package com.minoza.npushplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util 
{
	private final static String TAG 							= "Unity";
	
	public static final String LOG_ENABLE_PARAM					= "IsEnablePushLog";
	/**
	 * In-memory only and starts true; it changes only through SetLogEnable.
	 */
	private static boolean bIsLogEnabled						= true;
	
	public static final String WAKELOCK_USE_PARAM				= "IsUseWakeLock";
	private static boolean bIsUseWakeLock						= false;
	
	public static boolean notificationsEnabled					= true;
	
	public enum eLogType
	{
		LOG_DEBUG,
		LOG_INFORMATION,
		LOG_VERBOSE,
		LOG_WARNING,
		LOG_ERROR,
	}
	
	/**
	 * Toasts must be shown on the UI thread, so the call is posted there;
	 * UnityPlayer.currentActivity must be non-null.
	 */
	static void showToast(final String message){
		UnityPlayer.currentActivity.runOnUiThread( new Runnable(){
    		@Override
    		public void run()
    		{  
    			Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
    		}  
    	});
    }
	
	public static String GetString(Context context, String key)
	{
		return GetString(context, key, "");
	}

	public static String GetString(Context context, String key, String defaultValue)
	{
		// getIdentifier returns 0 when no resource of that name and type exists, so a missing key
		// yields defaultValue; the lookup runs twice on a hit.
		return context.getResources().getIdentifier(key, "string", context.getPackageName()) >= 1
				? context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()))
				: defaultValue;
	}

	public static int GetInteger(Context context, String key)
	{
		return GetInteger(context, key, -1);
	}

	public static int GetInteger(Context context, String key, int defaultValue)
	{
		// As with strings, a missing "integer" resource gives index 0 and the caller's default,
		// which is -1 in the two-argument form.
		int index = context.getResources().getIdentifier(key, "integer", context.getPackageName());
		return index >= 1 ? context.getResources().getInteger(index) : defaultValue;
	}

	public static boolean GetBoolean(Context context, String key) {return GetBoolean(context, key, false);}
	public static boolean GetBoolean(Context context, String key, boolean defaultValue)
	{
		int index = context.getResources().getIdentifier(key, "bool", context.getPackageName());
		return index >= 1 ? context.getResources().getBoolean(index) : defaultValue;
	}

	/**
	 * Sends a message to the Unity object "MainFramework".
	 */
	public static void sendMessage(String method, String message)
	{
		UnityPlayer.UnitySendMessage("MainFramework", method, message);
	}

	/*
	 *  LOG
	 */
	public static void LogD(String strMsg){Log(eLogType.LOG_DEBUG, strMsg);}
	public static void LogI(String strMsg){Log(eLogType.LOG_INFORMATION, strMsg);}
	public static void LogV(String strMsg){Log(eLogType.LOG_VERBOSE, strMsg);}
	public static void LogW(String strMsg){Log(eLogType.LOG_WARNING, strMsg);}
	public static void LogE(String strMsg){Log(eLogType.LOG_ERROR, strMsg);}
	
	private static void Log(eLogType eType, String strMsg)
	{
		boolean bEnable = bIsLogEnabled;
		// Warnings and errors pass even when logging is off: with the flag false, LogD is dropped
		// but LogE still prints.
		if( bEnable == false && (eType == eLogType.LOG_WARNING || eType == eLogType.LOG_ERROR) )
		{
			bEnable = true;
		}
		
		if( bEnable )
		{
			// Empty messages are skipped, and a null message throws here.
			if( strMsg.isEmpty() )
			{
				return;
			}
			
			switch(eType)
			{
			case LOG_DEBUG:
				Log.d(TAG, strMsg);
				break;
				
			case LOG_INFORMATION:
				Log.i(TAG, strMsg);
				break;
				
			case LOG_VERBOSE:
				Log.v(TAG, strMsg);
				break;
				
			case LOG_WARNING:
				Log.w(TAG, strMsg);
				break;
				
			case LOG_ERROR:
				Log.e(TAG, strMsg);
				break;
				
			default:
				break;
			}
		}
	}
	
	/*
	 * Log Enable
	 */
	static void SetLogEnable(boolean bEnable, boolean bSavePrefs)
	{
		// The flag changes in memory even if saving is skipped or fails.
		bIsLogEnabled = bEnable;
		
		if( bSavePrefs )
		{
			SetPrefsBoolean(LOG_ENABLE_PARAM, bEnable);
		}
	}
	static boolean IsLogEnabled(){return bIsLogEnabled;}
	
	/*
	 * Use WakeLock
	 */
	static void SetUseWakeLock(boolean bUsed, boolean bSavePrefs)
	{
		bIsUseWakeLock = bUsed;
		
		if( bSavePrefs )
		{
			SetPrefsBoolean(WAKELOCK_USE_PARAM, bUsed);
		}
	}
	static boolean IsUseWakeLock(){return bIsUseWakeLock;}
	
	private static void SetPrefsBoolean(String key, boolean b)
	{
		// Without a current Unity activity the write is skipped, leaving only the in-memory value.
		if( UnityPlayer.currentActivity != null )
    	{
    		SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), 0);
    		// commit() writes synchronously before returning.
    		prefs.edit().putBoolean(key, b).commit();
    	}
	}
	
	public static boolean GetPrefsBoolean(Context context, String key, boolean bDefaultValue)
	{
		boolean ret = bDefaultValue;
		
		// A null context or empty package name returns bDefaultValue without touching preferences.
		if( context == null || context.getPackageName().isEmpty() )
		{
			Log.d(TAG, "[NPushPlugin]GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
		}
		else
		{
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
			ret = prefs.getBoolean(key, bDefaultValue);
		}
		
		return ret;
	}
}
