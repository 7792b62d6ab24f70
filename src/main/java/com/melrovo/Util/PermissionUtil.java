/*
 * Wraps Android runtime permission checks and requests, builds a localized toast naming storage or
 * camera permissions the user refused, and checks whether a network is connected. Before Android
 * 6.0 (API 23), permissions are granted at install. There, isPermissionValid reports true and
 * requestPermissions does nothing.
 */
package com.melrovo.Util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.melrovo.ldmap.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
	/**
	 * 6.0 以上系统
	 * @return boolean true >= 6.0, otherwise < 6.0
	 */
	public static final boolean isOverMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public static final boolean isPermissionValid(final Activity pActivity, final String pPermissionName) {
		// Below API 23 the result stays true. From API 23 on, it is true only when the permission
		// is granted, and any exception from the check gives false.
		boolean i = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int mPermissionCode = pActivity.checkSelfPermission(pPermissionName);
				if ( mPermissionCode != PackageManager.PERMISSION_GRANTED) {
					i = false;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			i = false;
		}	
		return i;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public static final List<String> findDeniedPermissions(final Activity pActivity, final List<String> pListPermission) {
		// Returns null for a null or empty list. Otherwise it returns the denied names, which is
		// an empty list when all are granted. A permission whose check throws is left out.
		List<String> mListDeniedPermission = null;
		if (pListPermission != null && pListPermission.size() != 0) {
			mListDeniedPermission = new ArrayList<String>();
			for (String permission: pListPermission) {
				try {
					if (pActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						mListDeniedPermission.add(permission);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mListDeniedPermission;
	}
	
	public static final void requestPermissions( final Activity pActivity, final int pRequestCode, final String[] mListPermissions) {
		if (mListPermissions != null && mListPermissions.length != 0) {
			 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					// The user's answer arrives later in the Activity's
					// onRequestPermissionsResult, tagged with pRequestCode.
					pActivity.requestPermissions(mListPermissions, pRequestCode);
				} catch(Exception e) {
					Log.e("Per", ""+e.toString());
				}
			}
		}
	}
	/**
	 * 未允许权限提示信息
	 * 
	 */
	public static void permissionNotAllowToast(Context context, String[] strPermissions, int[] grantResults)
	{
		ArrayList<String> listPermissions = new ArrayList<>();
		// strPermissions and grantResults are parallel arrays, as passed to
		// onRequestPermissionsResult. Below API 23 nothing is collected and no toast is shown.
		for (int i=0; i<grantResults.length; i++)
		{
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED && PermissionUtil.isOverMarshmallow())
			{
				listPermissions.add(strPermissions[i]);
			}
		}
		
		if (listPermissions.size() <= 0)
		{
			return;
		}
		
		StringBuilder permissionsString = new StringBuilder();
		for (int m=0; m<listPermissions.size(); m++)
		{
			String permission = listPermissions.get(m);
			// Both storage permissions map to the same label S. Denying both gives ",S,S", which
			// becomes "S,S" in the message.
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
			{
				permissionsString.append("," + context.getString(R.string.permission_storage));
			}
			else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
			{
				permissionsString.append("," + context.getString(R.string.permission_storage));
			}
			else if (Manifest.permission.CAMERA.equals(permission))
			{
				permissionsString.append("," + context.getString(R.string.permission_camera));
			}
		}
		// substring(1) strips the leading comma; denied permissions outside the three named ones
		// have no label and give no toast.
		if (permissionsString.length() == 0)
		{
			return;
		}
		String strMessage = "请允许使用\"" + permissionsString.substring(1).toString()
				+ "\"权限, 以正常使用APP的所有功能."; //去掉开头的","
		Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 判断网络是否可用
	 * 需要网络权限
	 * @param context
	 * @return true / false
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager)
				context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null)
		{
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			if (info != null)
			{
				if (info.isAvailable())
				{
					isAvailable = true;
				}
			}
		}
		return isAvailable;
	}
}
