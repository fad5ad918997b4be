/*
 * Opens the package installer for a finished download, but only if the download id was recorded in
 * the "downLoadList" preferences with a file name.
 */
package com.welvidor.natives.ivp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.File;

/**
 * 下载完成广播接收器
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "DownloadCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// -1 is the fallback when the broadcast carries no id.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Logger2.debug(TAG, " download complete! id : " + downloadId);
			SharedPreferences sharedPreferences = context.getSharedPreferences("downLoadList",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String fileName = sharedPreferences.getString(String.valueOf(downloadId), "");
			if (TextUtils.isEmpty(fileName)) {
				// Downloads this app did not record are ignored.
				return;
			}
			// Removes the entry first, so a repeated broadcast for the same id finds no name and
			// returns early.
			editor.remove(String.valueOf(downloadId));
			editor.commit();
			File file = new File(SystemUtils.getDownloadPath(context), fileName);
			if (file != null && file.exists()) {
				Intent installIntent = new Intent();
				installIntent.setAction("android.intent.action.VIEW");
				// A receiver context is not an activity, so a new task is required to start one.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(installIntent);
			}
		}
	}
}
