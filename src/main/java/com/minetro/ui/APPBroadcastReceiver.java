/*
 * Reacts to system broadcasts: connectivity changes, boot completion, and package installs or
 * removals. Connectivity changes go to one static listener, but only when the state differs from
 * the last one seen. Connectivity with a nonzero state and boot completion may both relaunch the
 * app through startOnBoot, which limits itself with a timestamp kept in Prefs. Package events for
 * two fixed package names refresh the player or service manager, and any other package goes to
 * AppManager. Every failure is caught and logged, so no exception leaves onReceive.
 */
package com.minetro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.minetro.apps.AppManager;
import com.minetro.channel.partner.PlayerManager;
import com.minetro.channel.partner.ServiceManager;
import com.minetro.common.AppConfig;
import com.minetro.common.NetworkUtils;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;

public class APPBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts at -1 so the first connectivity broadcast is forwarded to the listener, unless
	 * NetworkUtils itself reports -1.
	 */
	public static int lastNetworkState = -1;

	/**
	 * Only one listener is held; assigning a new one replaces the previous one.
	 */
	public static NetworkStateListener stateListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			Logger.log("=====intent.getAction():" + intent.getAction());
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络变化
				int state = NetworkUtils.getNetworkState(context);
				Logger.log(intent.getAction() + ",+state:" + state);
				if (lastNetworkState != state) {
					lastNetworkState = state;
					if (stateListener != null) {
						stateListener.onStateChanged(lastNetworkState);
					}
				}

				// 网络状态不为0时，才尝试启动
				if (state != 0) {
					startOnBoot(context);
				}

				XFVoiceService.warmUp(context);
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				startOnBoot(context);

				XFVoiceService.warmUp(context);
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form package:<name>, and substring(8) drops the
				// 8-character prefix, so package:com.example.app becomes com.example.app.
				if (intent.getDataString() != null) {
					// 去掉 "package:" 前缀
					String pkName = intent.getDataString().substring(8);
					Logger.log("=====intent.getAction():" + intent.getAction()
							+ "," + pkName);
					if (pkName.equals("com.cloudmedia.videoplayer")) {
						PlayerManager.getInstance().refresh();
					} else if (pkName.equals("com.wingbon.tv")) {
						ServiceManager.getInstance().refresh();
					} else {
						AppManager.getInstance().onPackageAdded(pkName);
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (intent.getDataString() != null) {
					String pkName = intent.getDataString().substring(8);
					Logger.log("=====intent.getAction():" + intent.getAction()
							+ "," + pkName);
					if (pkName.equals("com.cloudmedia.videoplayer")) {
						PlayerManager.getInstance().refresh();
					} else if (pkName.equals("com.wingbon.tv")) {
						ServiceManager.getInstance().refresh();
					} else {
						AppManager.getInstance().onPackageRemoved(pkName);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
	}

	/**
	 * 监听网络变化
	 */
	public interface NetworkStateListener {
		void onStateChanged(int newState);
	}

	/**
	 * 开机启动程序
	 */
	private void startOnBoot(Context context) {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int lastTime = Prefs.getInstance().getInt("boot_time", 0);

		// Launches only when boot start is on in settings or startMode is 1, and more than 72000
		// seconds (20 hours) have passed since the last launch. With no stored boot_time the
		// default 0 makes the gap the whole epoch time, so the first check passes. The new time is
		// stored before launching, so repeated connectivity broadcasts inside the window do
		// nothing.
		if ((Prefs.getInstance().getBoolean("setting_BootStart", false) || AppConfig.startMode == 1)
				&& (currentTime - lastTime) > 20 * 3600) { // 至少间隔20小时
			// 开机自动启动
			Prefs.getInstance().putInt("boot_time", currentTime);
			Intent appStartIntent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			// NEW_TASK is needed because a receiver's context is not an activity.
			appStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(appStartIntent);
		}
	}

}
