/*
 * Reads the app's version name and turns a picked image Uri into a file path through the
 * MediaStore.
 */
package com.galmeto.bang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class AppUtils {

	/**
	 * Returns an empty string when the version name is missing or empty, or when the package
	 * lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getPathFromUri(Context context, Uri uri) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// A media document id reads type:id; a document id without a type is queried as it is
		if (sdkVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
				&& DocumentsContract.getDocumentId(uri).contains(":")) {
			// A media document id such as image:42 splits into type and id. The id 42 is then
			// looked up in external images by _ID to read its DATA path.
			String uriId = DocumentsContract.getDocumentId(uri);

			String[] split = uriId.split(":");
			String imageId = split[1];
			String[] projection = {MediaStore.Images.Media.DATA};
			String selection = MediaStore.Images.Media._ID + "=?";
			String[] selectionArgs = new String[]{imageId};

			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
					selectionArgs, null);
			String path;
			int columnIndex = cursor.getColumnIndex(projection[0]);
			// Only the first matching row is read; no row gives null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			} else {
				path = null;
			}
			cursor.close();
			return path;
		} else {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Other Uris are queried directly for the DATA column. A null cursor falls back to the
			// Uri's own path, and a missing column gives null.
			Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
			String picturePath;

			if (cursor != null) {
				int indexPic = cursor.getColumnIndex(filePathColumn[0]);
				if (indexPic < 0) {
					cursor.close();
					return null;
				} else {
					cursor.moveToFirst();
					picturePath = cursor.getString(indexPic);
					cursor.close();
					return picturePath;
				}
			} else {
				return uri.getPath();
			}
		}
	}
}
