/*
 * Decides what the back key does when AppManager allows exiting, choosing by AppConfig.exitMode.
 * The choices are a press-twice-to-exit toast, a confirm dialog in one of two layouts, or a popup
 * menu. Each route that ends in leaving sends message 2001 to the caller's Handler, which performs
 * the exit. One shared instance keeps the last press time and the toast between calls.
 */
package com.minetro.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.applib.R;
import com.minetro.apps.AppManager;
import com.minetro.common.AppConfig;
import com.minetro.ui.view.ConfirmDialog;
import com.minetro.ui.view.ExitPopupMenu;
import com.minetro.util.Logger;

/**
 * <p>
 * 退出控制
 * </p>
 * 
 */
public class ExitController {
    
    private Activity activity;
    private Handler handler;
    
    private long lastBackPressTime = 0L;
    private Toast toast;

    private static ExitController instance;
    
    /**
     * Creates the single instance on first use and rebinds activity and handler on every call.
     * Later dialogs, toasts and messages therefore use the most recent caller's pair.
     */
    public static ExitController getInstance(Activity activity, Handler handler) {
        if (instance == null) instance = new ExitController();
        instance.activity = activity;
        instance.handler = handler;
        return instance;
    }
    
    /**
     * When canExit is false, the key is ignored. Modes 1, 3, 4 and 5 use the double press, 2 and 8
     * the new dialog layout, and 6 and 9 the older one. Mode 7 opens the popup menu anchored at
     * anchorView. Any other value, including 0, exits at once.
     */
    public void handleBackKey(View anchorView) {
        if(AppManager.getInstance().canExit()) {
            switch(AppConfig.exitMode) {
            case 1:
            case 3:
            case 4:
            case 5:
                exitOnDoublePress();
                break;
            case 2:
            case 8:
                showExitDialog(R.layout.exit_app_view_new);
                break;
            case 6:
            case 9:
                showExitDialog(R.layout.exit_app_view);
                break;
            case 7:
                new ExitPopupMenu(activity, handler).show(anchorView);
                break;
            default:
                // 2001: 退出应用消息
                handler.sendEmptyMessage(2001);
            }
        }
    }
    
    /**
     * 显示退出对话框
     */
    protected void showExitDialog(int layout) {
        // The back button only dismisses the dialog; the exit button dismisses it and then sends
        // 2001. The back key can also cancel the dialog, but a touch outside cannot.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setNegativeButton(R.string.exitdialog_back,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                R.string.exitdialog_out,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(2001);
                    }
                });
        ConfirmDialog dialog = builder.create(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);//触摸对话框外不关闭对话框
        dialog.show();
    }
    
    /**
     * 按两次退出应用
     */
    protected void exitOnDoublePress() {
        // A press more than 3000 ms after the previous one shows the toast and records the time; a
        // press within 3000 ms exits. For example, with the field at 0, a press at 10000 shows the
        // toast. A press at 12000 then gives a gap of 2000 and sends 2001.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) > 3000L) {
            Logger.debug("再按一次");
            View v;
            // The toast and its custom view are built once and reused. Later calls take the view
            // back from the toast and refill its text and icon.
            if (toast == null) {
                toast = new Toast(this.activity);
                LayoutInflater inflater = LayoutInflater.from(this.activity);
                v = inflater.inflate(R.layout.tv_toast, null);
            } else {
                v = toast.getView();
            }

            TextView tv = (TextView) v.findViewById(R.id.tv_smtv_toast);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_smtv_toast);
            tv.setText(R.string.onbackpressed);
            iv.setBackgroundResource(R.drawable.toast_err);
            toast.setView(v);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = currentTime;
        } else {
            Logger.debug("finish()...");
            if (toast != null) toast.cancel();
            handler.sendEmptyMessage(2001);
        }
    }
}
