/*
 * Builds storage directory paths for a given package name, based either on the app's OBB directory
 * or on a fixed OBB folder under external storage.
 */
package com.mimeno.api.promotesdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StoragePaths {

	public static String obbPathFor(Context context,String packageName) {
		File obbDir = context.getObbDir();
		if (obbDir == null || !obbDir.canRead() || !obbDir.canWrite()) {
			return null;
		}
		String base = obbDir.getAbsolutePath();
		// The path is cut just after the first match of the package name. For example, with base
		// "/a/obb/com.x.game" and packageName "com.x", the result is "/a/obb/com.x".
		if (base.contains(packageName)) {
			int i = base.indexOf(packageName);
			int j = i + packageName.length();
			return base.substring(0, j);
		} else {
			return obbDir + File.separator + packageName;
		}
	}

	public static String externalObbPath(Context context,String packageName) {
		File ext = Environment.getExternalStorageDirectory();
		// If there is no external storage directory, the prefix is empty, so the result starts at
		// the root, as in "/OBB/…".
		String extPath = ext == null ? "" : ext.getAbsolutePath();
		String strLocal = extPath + File.separator + "OBB" + File.separator +
				context.getPackageName() + File.separator + packageName;
		try{
			if(!TextUtils.isEmpty(strLocal)){
				File file = new File(strLocal,".sdk_version");
				// A failed write is swallowed, and the path is still returned.
				TextFileWriter.write(file.getAbsolutePath(),"114");
			}
			}catch (Exception e){

		}
		return strLocal;
	}

}
