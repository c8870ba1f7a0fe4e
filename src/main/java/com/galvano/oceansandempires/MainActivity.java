/*
 * Runs an optional device check after the Unity activity is created, and only when a
 * CheckDeviceStatus bool resource exists and is true. In that case it reads a RAM threshold in
 * megabytes and a required OpenGL ES version from integer resources. It then measures total RAM
 * and the GL ES version the device reports. If either falls short, it shows a one-button warning
 * dialog whose texts come from string resources, with English defaults for any that are missing.
 * The dialog does not stop the game: its button only closes it.
 */
package com.galvano.oceansandempires;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galvano.platform.unity.JoypleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MainActivity extends JoypleUnityActivity {
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getIdentifier returns 0 for a resource that does not exist, and the zero checks below
        // depend on that.
        int checkDeviceStatusID = getResources().getIdentifier("CheckDeviceStatus", "bool", getPackageName());
        int checkDeviceRamSizeID = getResources().getIdentifier("CheckDeviceRamSize", "integer", getPackageName());
        int checkDeviceOpenGLVersionID = getResources().getIdentifier("CheckDeviceOpenGLVersion", "integer", getPackageName());
        
        Log.d("Unity", "checkDeviceStatusID: " + checkDeviceStatusID
                + " checkDeviceRamSizeID: " + checkDeviceRamSizeID
                + " checkDeviceOpenGLVersionID: " + checkDeviceOpenGLVersionID);
        
        // 리소스에 CheckDeviceStatus가 true로 정의된 경우에만 단말 사양을 검사
        boolean isCheckDeviceStatus = checkDeviceStatusID != 0 && getResources().getBoolean(checkDeviceStatusID);
        
        if(isCheckDeviceStatus) {
            // Once CheckDeviceStatus is true, these two integer resources must exist, because
            // their ids are used without a zero check.
            int checkDeviceRamSize = getResources().getInteger(checkDeviceRamSizeID);
            int checkDeviceOpenGLVersion = getResources().getInteger(checkDeviceOpenGLVersionID);
            
            Log.d("Unity", "checkDeviceRamSize: " + checkDeviceRamSize + " checkDeviceOpenGLVersion: " + checkDeviceOpenGLVersion);
            
            int		titleID 		= getResources().getIdentifier("CheckDeviceDialogTitle", "string", getPackageName());
            int		messageID 		= getResources().getIdentifier("CheckDeviceDialogMsg", "string", getPackageName());
            int		buttonTextID 	= getResources().getIdentifier("CheckDeviceDialogButtonText", "string", getPackageName());
            
            String sTitle 		= "Notifications";
            String sMessage 	= "The application may not be supported on your current device.\n(Recommended: Graphics API OpenGL 3.0 or above, 2GB or more RAM)";
            String sButtonText 	= "Confirm";
            
            if(titleID != 0) {
                sTitle 			= getResources().getString(titleID);
            }
            
            if(messageID != 0) {
                sMessage 		= getResources().getString(messageID);
            }
            
            if(buttonTextID != 0) {
                sButtonText 	= getResources().getString(buttonTextID);
            }
            
            // Total RAM in megabytes. If it cannot be read it stays 0, and for any threshold of
            // zero or more the warning is then shown.
            long rm = 0;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // android 4.1.x 이상일 경우
                
                ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (mgr != null) {
                    ActivityManager.MemoryInfo	memInfo = new ActivityManager.MemoryInfo();
                    
                    //get memory info
                    mgr.getMemoryInfo(memInfo);
                    
                    long totalMem = memInfo.totalMem; // get total memory
                    // 1048576 is 1024*1024 bytes per megabyte; for example 3,221,225,472 bytes
                    // gives 3072.
                    rm = (totalMem / 1048576L);
                }
            } else {
                // android jellybean 보다 낮을 경우
                
                String strTotalMemory[] = null;
                try {
                    RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r" );
                    // The first line looks like "MemTotal:        2048000 kB". Cutting at "kB" and
                    // splitting on spaces leaves the number as the last element, since split drops
                    // trailing empty strings.
                    strTotalMemory = reader.readLine().split("kB")[0].split(" "); // 마지막 요소에 값이 있음.
                    reader.close();
                } catch (FileNotFoundException e) {
                    Log.w("Unity", "onCreate_RamCheck FileNotFoundException", e);
                } catch (IOException e) {
                    Log.w("Unity", "onCreate_RamCheck IOException", e);
                }
                
                
                if (strTotalMemory != null && strTotalMemory.length > 0) {
                    int sizeKb = Integer.parseInt(strTotalMemory[strTotalMemory.length-1]);
                    // sizeKb/1024 is integer division, so the value is already whole before
                    // Math.round; 2048000 kB gives 2000.
                    rm = Math.round(sizeKb/1024);
                }
            }
            
            boolean isPossibleOpenGL3 = false;
            int reqGlEsVersion = 0;
            
            ActivityManager am =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            
            if (am != null) {
                ConfigurationInfo info = am.getDeviceConfigurationInfo();
                reqGlEsVersion = info.reqGlEsVersion;
                // reqGlEsVersion keeps the major version in the upper 16 bits and the minor
                // version in the lower 16. The resource must use the same encoding, so ES 3.0 is
                // 0x30000, which is 196608.
                if(reqGlEsVersion >= checkDeviceOpenGLVersion) {
                    isPossibleOpenGL3 = true;
                }
            }
            
            Log.d("Unity", "TotalMemory: " + rm + ", reqGlESVersion: " + reqGlEsVersion + " PossibleOpenGL3.0: " + (isPossibleOpenGL3 ? "True" : "False"));
            
            // The RAM test is inclusive: with a threshold of 2048, a device reporting exactly 2048
            // MB still gets the warning.
            if(rm <= checkDeviceRamSize || !isPossibleOpenGL3) {
                // 설정된 RAM 크기 이하이거나 요구 OpenGL ES 버전이 지원되지 않는 경우 표기.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
                
                alertDialog.setTitle(sTitle);
                alertDialog.setMessage(sMessage);
                alertDialog.setPositiveButton(sButtonText, new DialogInterface.OnClickListener() {
                    // The listener is empty, so the button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
            }
        }
    }
}
