/*
 * Checks a remote endpoint for a newer build of the running app and, when one is found, opens
 * UpdateDialog with the parsed UpdateInfo. checkUpdate stores the app id, makes this object the
 * one getInstance returns, and runs the request inside a TaskExecutor task. The check result
 * reaches the UpdateCheckListener from inside that task. Installation outcomes come back from
 * InstallUtil through getInstance() and are passed on to the InstallListener. The constructor
 * reads AppConfig.appContext and AppConfig.currentActivity, so those must be set before the first
 * instance is created.
 */
package com.minetro.up;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.minetro.util.Logger;
import com.minetro.util.TaskExecutor;
import com.minetro.common.AppConfig;
import com.minetro.common.FileDownloader;
import com.minetro.up.model.UpdateInfo;
import com.minetro.up.util.DisplayUtil;
import com.minetro.up.util.InstallUtil;
import com.minetro.up.view.UpdateDialog;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UpdateManager {

    /**
     * Created lazily by getInstance, and replaced by whichever object last called checkUpdate;
     * InstallUtil reaches the listeners through it.
     */
    private static UpdateManager instance;

    /** The package InstallUtil could not install yet, waiting for the permission to install. */
    public static File pendingUpdate;

    public Application appContext;
    public WeakReference<Activity> activityRef;

    /**
     * Replaced in the constructor by the installed version code, or by -1 if the lookup fails; a
     * remote version is offered only when it is strictly greater.
     */
    private int currentVersion = 9999;
    /**
     * Set by checkUpdate and appended to the request URL as the id parameter.
     */
    private int targetAppId = 9999;

    private InstallListener installListener;
    private UpdateCheckListener checkListener;

    /**
     * Creates an instance on the first call unless checkUpdate has already stored one.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public UpdateManager() {
        appContext = AppConfig.appContext;
        activityRef = new WeakReference<>(AppConfig.currentActivity);

        // If the lookup fails this is -1, so any remote code of 0 or more counts as newer.
        currentVersion = InstallUtil.getVersionCode(appContext, appContext.getPackageName());

        // Initialised here because UpdateDialog sizes every view through DisplayUtil.
        DisplayUtil.init(appContext);
    }

    public void checkUpdate(int appid) {
        // Makes getInstance return this object, so InstallUtil's notifications reach the listeners
        // set on it.
        instance = this;
        this.targetAppId = appid;
        // Returns at once; the request and the listener callbacks happen inside the submitted
        // task.
        requestUpdateInfo();
        Logger.log("vCode:" + currentVersion);
        Logger.log("SDK_INT:" + Build.VERSION.SDK_INT);
        Logger.log("targetSdkVersion:" + appContext.getApplicationInfo().targetSdkVersion);
    }

    private void requestUpdateInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://api.znds.com/openapi/view.php?id=" + targetAppId;
                    String content = FileDownloader.fetchString(url, null);
                    // A null body counts as no update.
                    if (content != null) {
                        UpdateInfo update = new UpdateInfo();
                        JSONObject jsonObj = new JSONObject(content);
                        // Missing keys become empty strings (optString) or 0 (optInt) rather than
                        // throwing.
                        update.setNew_version(jsonObj.optString("appcode"));
                        update.setApk_url(jsonObj.optString("downurl"));
                        update.setSize(jsonObj.optString("appsize"));
                        update.setUpdate_log(jsonObj.optString("upinfo"));
                        update.setAppid(jsonObj.optString("appid"));
                        update.setContent_length(jsonObj.optInt("bit"));
                        // Numeric comparison: an appcode of "105" against installed 104 shows the
                        // dialog. An empty or non-numeric appcode makes parseInt throw, and the
                        // catch turns that into onChecked(false).
                        if (Integer.parseInt(update.getNew_version()) > currentVersion) {
                            showUpdateDialog(update);
                        } else if (checkListener != null) {
                            checkListener.onChecked(false);
                        }
                    } else if (checkListener != null) {
                        checkListener.onChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                    if (checkListener != null) {
                        checkListener.onChecked(false);
                    }
                }

            }
        });
    }

    /**
     * Starts UpdateDialog from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set. The UpdateInfo travels serialized under "apkMessage", the key UpdateDialog reads.
     * onChecked(true) fires as soon as the dialog is started, not when the user accepts.
     */
    public void showUpdateDialog(UpdateInfo update) {
        Intent intent = new Intent(appContext, UpdateDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("apkMessage", update);
        intent.putExtras(bundle);
        appContext.startActivity(intent);
        if (checkListener != null) {
            checkListener.onChecked(true);
        }
    }

    /**
     * Clears pendingUpdate before retrying; InstallUtil.install sets it again if the permission is
     * still missing.
     */
    public void resumeInstall(Activity activity, File apk) {
        pendingUpdate = null;
        InstallUtil.install(activity, apk);
    }

    /**
     * Called by InstallUtil after an installer activity has been launched; with no listener set,
     * nothing happens.
     */
    public void notifyInstallSuccess() {
        if (installListener != null) {
            installListener.onSuccess();
        }
    }

    public void notifyInstallFailure() {
        if (installListener != null) {
            installListener.onFailure();
        }
    }

    public void setCheckListener(UpdateCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    public interface UpdateCheckListener {
        void onChecked(boolean success);
    }

    public interface InstallListener {
        void onSuccess();
        void onFailure();
    }
}
