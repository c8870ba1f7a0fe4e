package com.galvano.gnss.resources;

public final class R
{
	public static final class style
	{
		public static final int AppFullScreenTheme=0x7f0d0005;
		public static final int AppTheme=0x7f0d0006;
		public static final int UnityThemeSelector=0x7f0d0130;
		public static final int UnityThemeSelector_Translucent=0x7f0d0131;
	}
	
	public static final class string
	{
		public static final int CheckDeviceDialogButtonText=0x7f0c0000;
		public static final int CheckDeviceDialogMsg=0x7f0c0001;
		public static final int CheckDeviceDialogTitle=0x7f0c0002;
		public static final int OBBAlertDialogButtonText=0x7f0c0003;
		public static final int OBBAlertDialogMsg=0x7f0c0004;
		public static final int OBBAlertDialogTitle=0x7f0c0005;
		public static final int app_id=0x7f0c0023;
		public static final int app_name=0x7f0c0024;
		public static final int galvano_gcm_sender_id=0x7f0c004f;
		public static final int joyple_facebook_application_id=0x7f0c0050;
		public static final int package_name=0x7f0c0052;
		public static final int push_name=0x7f0c0053;
	}
	
	public static final class integer
	{
		public static final int CheckDeviceOpenGLVersion=0x7f080000;
		public static final int CheckDeviceRamSize=0x7f080001;
	}
	
	public static final class drawable
	{
		public static final int ic_noti=0x7f060097;
		public static final int ic_noti_large=0x7f060098;
		public static final int ic_launcher=0x7f060099;
	}
	
	public static final class bool
	{
		public static final int CheckDeviceStatus=0x7f030000;
	}
}
