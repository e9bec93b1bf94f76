/*
 * Caches device identity at startup and answers connectivity checks. init must run first: it
 * stores the context that hasNetwork uses and fills the values returned by the two getters. The
 * device name joins brand, device, model, manufacturer, product and the channel meta-data with
 * hyphens after "Android: ".
 */
package velvitix.onesixfun.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import velvitix.onesixfun.utils.Utility;

public class Sys
{
	private static Context context;
	private static String DeviceId;
	private static String DeviceName;
	
	public static void init(Context c)
	{
		context = c;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// If the meta-data lookup throws, CHANNEL stays empty. If the key is simply absent,
		// getString returns null and the name ends in "null".
		String CHANNEL = "";
		try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        	Utility.HandleExp(e);
        }
		
		DeviceId = tm.getDeviceId();
		DeviceName = "Android: " + Build.BRAND + "-" + Build.DEVICE + "-" + Build.MODEL  + "-" + Build.MANUFACTURER + "-" 
		+ Build.PRODUCT + "-" + CHANNEL;
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service is
	 * missing, the list is null or none is connected.
	 */
	public static boolean hasNetwork()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return false;
		}
		else
		{
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null)
			{
				for (int i=0; i<infos.length; ++i)
				{
					if (infos[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static String GetDeviceId()
	{
		return DeviceId;
	}
	public static String GetDeviceName()
	{
		return DeviceName;
	}
	
}
