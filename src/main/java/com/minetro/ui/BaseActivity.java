/*
 * Base activity that puts itself into AppConfig's static context fields when created and asks for
 * storage and Wi-Fi state permissions on Android M and later. It keeps ActivityTracker informed of
 * each create, pause and resume. Request code 10012 is shared by the permission request and by
 * onActivityResult, where it leads to a pending APK install. Destroying any subclass ends the
 * whole process, after it saves channel state, resets the pending voice channel selection and
 * releases app resources.
 */
package com.minetro.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.minetro.apps.AppManager;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.ChannelRecorder;
import com.minetro.common.AppConfig;
import com.minetro.media.playback.PlaybackController;
import com.minetro.player.PlayerListener;
import com.minetro.up.util.InstallUtil;
import com.minetro.up.view.UpdateDialog;
import com.minetro.util.ActivityTracker;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;
import com.minetro.util.TaskExecutor;
import com.minetro.up.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 所有Activity的基类
 * </p>
 * 
 */
public class BaseActivity extends Activity {

	// 上下文
	public Context appContext = null;
	public Activity activity = null;
	
	/**
	 * Set by subclasses; onResume releases it before finishing when AppManager asks the activity
	 * to finish.
	 */
	public PlayerListener playerCallback = null;
	
    /**
     * Puts only the permissions not yet granted into the list and asks for them in one request. If
     * all are already granted, nothing is requested. The answer arrives in
     * onRequestPermissionsResult with code 10012.
     */
    @TargetApi(Build.VERSION_CODES.M)  
    private void requestStoragePermissions() {  
		List<String> permissions = new ArrayList<String>();
		
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {  
        	permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }  
         
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);  
        }  
         
		if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
		}
		
		if(permissions.size() > 0) {
			String[] p = new String[permissions.size()];
			permissions.toArray(p);
			requestPermissions(p, 10012);
		}
    }  

    /**
     * Walks grantResults in step with permissions through index i, so both arrays must be the same
     * length. Returns false at the first denial, after logging that permission's name. Returns
     * true when nothing is denied or the array is empty.
     */
    private boolean checkPermissionResults(String[] permissions, int[] grantResults) {
        int i = 0;
        for(int result:grantResults) {
            if(result == PackageManager.PERMISSION_DENIED) {
                //申请失败
            	Logger.log(permissions[i]);  
                return false;
            }
            i++;
        }
        return true;
    }
	
	@Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {  
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
		if (requestCode == 10012) {
            checkPermissionResults(permissions,grantResults);  
        }  
    }  
	
	/**
	 * On request code 10012, a downloaded apkFile is installed if there is one; otherwise
	 * UpdateManager's pending update is resumed. With neither set, nothing happens.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		Logger.log("requestCode3:" + requestCode);  
		if (requestCode == 10012) {  
			if(UpdateDialog.apkFile != null) {
				InstallUtil.install(this, UpdateDialog.apkFile);  
			} else if(UpdateManager.pendingUpdate != null) {
				UpdateManager.getInstance().resumeInstall(this, UpdateManager.pendingUpdate);
			}
		} 
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		try {
			super.onCreate(savedInstanceState);

			// 设置不能锁屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// 设置音量键调节音乐音量
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// 设置上下文
			appContext = this;
			activity = this;
			// These statics let code without its own context reach an activity. Each new
			// BaseActivity overwrites them, so they hold the most recently created one.
			AppConfig.currentContext = this;
			AppConfig.appContext = getApplication();
			AppConfig.activity = this;
			AppConfig.context = this;

			AppConfig.currentActivity = this;
			ActivityTracker.getInstance().onActivityCreated();
			
            // Runtime permission requests exist only from API 23 (M); earlier versions grant
            // permissions at install time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                this.requestStoragePermissions(); 
            }

			XFVoiceService.warmUp(this);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
		}
		Logger.log("onCreate!!");
	}

	public void stopPlaying() {
		try {
			PlaybackController.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		Logger.log("ONLowMemory!!");
	}

	@Override
	protected void onPause() {
		ActivityTracker.getInstance().onActivityPaused();
		Logger.log("onPause!!");
		super.onPause();
	}

	/**
	 * The tracker is told before the finish check. super.onResume still runs after finish(),
	 * because finish only schedules the end of the activity.
	 */
	@Override
	protected void onResume() {
		ActivityTracker.getInstance().onActivityResumed();		
		if(AppManager.getInstance().shouldFinish()) {
			if(playerCallback != null) {
				playerCallback.release();
			}
			finish();
		}
		
		Logger.log("onResume!!");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Logger.log("onBackPressed!!");
		super.onBackPressed();
	}

	/**
	 * Runs its steps in this order. It tells the voice assistant to return, then resets cname to *
	 * and cnum to 0, the same cleared values XFVoiceService writes. It saves the channel list,
	 * releases AppManager, notifies analytics, shuts down the task executor and finally kills its
	 * own process.
	 */
	@Override
	protected void onDestroy() {

		try {
			super.onDestroy();
			notifyXiriReturn();

			// 还原初始点播
			Prefs.getInstance().putString("cname", "*");
			Prefs.getInstance().putInt("cnum", 0);

			ChannelRecorder.getInstance().save(ChannelManager.getInstance().getAllChannels());
			
			AppManager.getInstance().release();
			
			MobclickAgent.onKillProcess(appContext);
			TaskExecutor.getInstance().shutdown();
			int pid = android.os.Process.myPid();
			Logger.log("PID:" + pid);
			Logger.log("Exit1");
			android.os.Process.killProcess(pid);
			Logger.log("Exit2");
			System.exit(0);
			Logger.log("onDestroy!!");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
		}

	}

	/**
	 * 创建Intent通知讯飞返回
	 */
	public void notifyXiriReturn() {
		try {
			// 创建Intent对象
			Intent intent = new Intent("com.iflytek.xiri2.app.CALL");
			// The explicit package limits this service intent to the assistant's app. The _action
			// extra RETURN is the only data sent, and a failure to start the service is only
			// logged.
			intent.setPackage("com.iflytek.xiri");
			intent.putExtra("_action", "RETURN");
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
		}
	}
	
}
