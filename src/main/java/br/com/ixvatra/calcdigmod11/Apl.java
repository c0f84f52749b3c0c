/*
 * Application subclass holding a process-wide name-to-object map that any component can reach
 * through the application context; BuscaMensagens uses it as a run-once flag. The map exists only
 * after onCreate and lasts until the process ends.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Apl extends Application {
	HashMap<String, Object> global;

	@Override
	public void onCreate() {  
		super.onCreate();
		global = new HashMap<String, Object>();
	}

	public void setGlobal(String nomeVar, Object valorVar) {
		global.put(nomeVar, valorVar);
	}

	public Object getGlobal(String nomeVar) {
		return(global.get(nomeVar));
	}
	
	public void removeGlobal(String nomeVar) {
		global.remove(nomeVar);
	}	

	/**
	 * Returns the installed version name, or an empty string if the package info cannot be found.
	 */
	public static String getVersionName (Context context) {
		String packageName = context.getPackageName();
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
