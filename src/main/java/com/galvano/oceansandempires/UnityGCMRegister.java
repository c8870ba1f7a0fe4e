/*
 * Static entry points that let the Unity side drive GCM registration through GCMRegistrar, with
 * UnityPlayer.currentActivity as the context. Each call first runs checkDevice and checkManifest,
 * then the requested operation. Most catch and log any exception and return a default of false or
 * an empty string, but the two lifespan methods let exceptions reach the caller.
 * setNotificationsEnabled only stores a flag in Util.
 */
package com.galvano.oceansandempires;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.minoza.npushplugin.Util;
import com.unity3d.player.UnityPlayer;

public class UnityGCMRegister {	
	/**
	 * Does nothing for a null or empty string. Otherwise it splits on commas without trimming, so
	 * "a, b" registers the sender ids "a" and " b".
	 */
	public static void register(String senderIds)
	{
		try
		{
			if(!TextUtils.isEmpty(senderIds))
			{
				Log.d("Unity", "[UnityGCMRegister] register");

				Activity activity			= UnityPlayer.currentActivity;
				
				GCMRegistrar.checkDevice(activity);
				GCMRegistrar.checkManifest(activity);
				
		        String[] senderIdArray = senderIds.split(",");
		        GCMRegistrar.register(activity, senderIdArray);
	        }
		}
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] register Exception", e);
		}
	}
	
	/**
	 * Any failure in the checks or the unregister call is logged, not thrown.
	 */
	public static void unregister()
	{
		try
		{
			Log.d("Unity", "[UnityGCMRegister] unregister");
			
			Activity activity = UnityPlayer.currentActivity;
			
	        GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
	        GCMRegistrar.unregister(activity);
		}
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] unregister Exception", e);
		}
	}

	/**
	 * Returns false both when the device is not registered and when a check throws.
	 */
	public static boolean isRegistered()
	{
		boolean ret = false;
		try
		{
			Log.d("Unity", "[UnityGCMRegister] isRegistered");
			
			Activity activity = UnityPlayer.currentActivity;
			
	        GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
			ret = GCMRegistrar.isRegistered(activity);
		}
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] isRegistered Exception", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns an empty string if a check throws; otherwise returns and logs the id that
	 * GCMRegistrar holds.
	 */
	public static String getRegistrationId()
    {
        String ret = "";
        
        try
        {
        	Activity activity = UnityPlayer.currentActivity;
        	
	        GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
        	ret = GCMRegistrar.getRegistrationId(activity);

        	Log.d("Unity", "[UnityGCMRegister] RegistrationID: " + ret);
        }
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] getRegistrationId Exception", e);
		}
        
        return ret;
    }
    
    
	/**
	 * Stores the server-side registration flag through GCMRegistrar; failures are only logged.
	 */
	public static void setRegisteredOnServer(boolean flag)
    {
    	try
    	{
    		Activity activity = UnityPlayer.currentActivity;
        	GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
	        GCMRegistrar.setRegisteredOnServer(activity, flag);
        }
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] setRegisteredOnServer Exception", e);
		}
    }
    
    
	/**
	 * False both when the flag is unset and when a check throws.
	 */
	public static boolean isRegisteredOnServer()
    {
        boolean ret = false;
    	
        try
        {
        	Activity activity = UnityPlayer.currentActivity;
        	GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
        	ret = GCMRegistrar.isRegisteredOnServer(activity);
        }
		catch(Exception e)
		{
			Log.w("Unity", "[UnityGCMRegister] isRegisteredOnServer Exception", e);
		}
        
        return ret;
    }

	/**
	 * Unlike the methods above, these two have no try/catch, so a failed device or manifest check
	 * throws to the caller.
	 */
	public static void setRegisterOnServerLifespan(long lifespan)
	{
		Activity activity = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		GCMRegistrar.setRegisterOnServerLifespan(activity, lifespan);
	}
	
	public static long getRegisterOnServerLifespan()
	{
		Activity activity = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		return GCMRegistrar.getRegisterOnServerLifespan(activity);
	}
	
	/**
	 * Only writes the static Util.notificationsEnabled field; reading and acting on it happens
	 * elsewhere.
	 */
	public static void setNotificationsEnabled(boolean enabled)
	{
		Log.v("Unity", "[UnityGCMRegister] setNotificationsEnabled: " + enabled);
		
		Util.notificationsEnabled = enabled;
	}
}
