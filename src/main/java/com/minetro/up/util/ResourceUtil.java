/*
 * Looks up a resource id by type and name in the app's own package, returning 0 when no match
 * exists or the lookup throws.
 */
package com.minetro.up.util;

import android.content.Context;

import com.minetro.util.Logger;

public class ResourceUtil {
	public static int getResourceId(Context mContext,String path, String name) {
		String packageName = mContext.getPackageName();
		try {
			return mContext.getResources().getIdentifier(name, path, packageName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("EX:" + e.getMessage());
			return 0;
		}
	}
}
