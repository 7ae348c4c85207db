/*
 * Activity started by UpdateManager.showUpdateDialog that shows the update details from the
 * "apkMessage" extra, downloads the APK and hands it to InstallUtil. Layout, views and strings are
 * all found by name through ResourceUtil and sized through DisplayUtil from a 1920x1080 design.
 * The left button starts the download, or installs once downloadFinished is set; the right button,
 * the hidden button and Back close the activity. Download callbacks post messages to handler,
 * which switches the buttons and progress bar, and a completed download goes through installApk.
 * If install permission is missing, the settings result comes back to onActivityResult, which
 * retries with the static apkFile.
 */
package com.minetro.up.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.download.DownloadListener;
import com.minetro.download.DownloadManager;
import com.minetro.util.Logger;
import com.minetro.common.StorageUtil;
import com.minetro.up.model.UpdateInfo;
import com.minetro.up.util.DisplayUtil;
import com.minetro.up.util.InstallUtil;
import com.minetro.up.util.LayoutUtil;
import com.minetro.up.util.ResourceUtil;

import java.io.File;

public class UpdateDialog extends Activity implements View.OnClickListener, OnFocusChangeListener {
	/**
	 * Message codes for handler; because they are finals with constant values, they can serve as
	 * case labels in its switch.
	 */
	private final int downloadStartMsg = 1;
	private final int downloadFinishMsg = 2;
	private final int downloadErrorMsg = 3;
	private final int progressMsg = 4;
	private TextView contentView;
	private UpdateProgressBar progressBar;
	private Button hideButton;
	private Button leftButton;
	private Button rightButton;
	/**
	 * When false, the left button is hidden and initial focus goes to the right button instead.
	 */
	private Boolean showLeftButton = true;
	/**
	 * Set by installApk; after that, a left click installs apkFile instead of downloading again.
	 */
	private boolean downloadFinished;
	/**
	 * Written by onProgress and read when handler processes progressMsg, so the bar shows the
	 * latest value at handling time rather than at posting time.
	 */
	private int progress = 0;
	/**
	 * Replaced in initWindow by the intent extra; initViews reads it, so initWindow must run
	 * first.
	 */
	private UpdateInfo updateInfo = new UpdateInfo();
	/**
	 * Static, so it outlives this instance; set when a download completes and read by
	 * onActivityResult for the retry.
	 */
	public static File apkFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views exist only after this call, so initViews must follow it.
		setContentView(ResourceUtil.getResourceId(getApplicationContext(), "layout", "db_update_dialog_update"));
		downloadFinished = false;
		// initWindow loads updateInfo, which initViews needs for the version, size and log texts.
		initWindow();
		initViews();
		// requestStoragePermissions is available only from Android 6.0, hence the guard.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			InstallUtil.requestStoragePermissions(this);
		}
	}

	/* 接收Activity执行结果 */
	@TargetApi(android.os.Build.VERSION_CODES.O)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("requestCode2:" + requestCode + "," + resultCode);
		// Only the settings request from InstallUtil (code 10012), returning RESULT_OK, with a
		// downloaded file leads to a retry.
		if (resultCode == RESULT_OK && requestCode == 10012 && apkFile != null) {
			// Checked again because coming back from settings does not mean the permission was
			// granted.
			if (getPackageManager().canRequestPackageInstalls()) {
				InstallUtil.install(this, apkFile);
			}
		}
	}

	/* 自定义窗口样式 */
	private void initWindow() {
		// Window size from the 672x730 design; on 1280x720 it becomes 448x486.
		getWindow().setLayout(DisplayUtil.scaleWidth(672), DisplayUtil.scaleHeight(730));
		//获取从activity中传过来的数即更新信息
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra("apkMessage");
	}

	/* 填充数据 */
	@SuppressLint("SetTextI18n")
	private void initViews() {
		// Ids are resolved from names at run time, so the layout must define every one of these
		// names.
		RelativeLayout rl_top = (RelativeLayout) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "rl_top"));
		LinearLayout rl_bottom = (LinearLayout) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "rl_bottom"));
		LinearLayout tv_divider = (LinearLayout) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_divider"));
		TextView tv_title = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_title"));
		TextView tv_content_title = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "content_title"));
		contentView = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_content"));
		TextView tv_version = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_version"));
		TextView tv_size = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_size"));
		TextView tv_ts = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "tv_ts"));
		hideButton = (Button) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_gone"));
		leftButton = (Button) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_left"));
		rightButton = (Button) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_right"));
		progressBar = (UpdateProgressBar) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "id", "update_progress_bar"));

		// Top block spans the full width and is 596 design pixels tall.
		RelativeLayout.LayoutParams layout_rl_top = LayoutUtil.createLayoutParams(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, 596);
		rl_top.setLayoutParams(layout_rl_top);

		// The bottom row is placed BELOW the top block by id, so rl_top needs an id in the layout.
		RelativeLayout.LayoutParams layout_rl_bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.scaleHeight(163));
		layout_rl_bottom.addRule(RelativeLayout.BELOW, rl_top.getId());
		rl_bottom.setLayoutParams(layout_rl_bottom);

		tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
		// setTextSize with a plain number takes sp, which is the unit scaleFont returns.
		tv_title.setTextSize(DisplayUtil.scaleFont(39));
		RelativeLayout.LayoutParams layout_tv_title = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_tv_title.setMargins(0, DisplayUtil.scaleHeight(36), 0, 0);
		layout_tv_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv_title.setLayoutParams(layout_tv_title);

		// The divider is 548 design pixels wide but exactly 1 pixel high, with an unscaled top
		// margin of 10 pixels.
		RelativeLayout.LayoutParams layout_tv_divider = new RelativeLayout.LayoutParams(DisplayUtil.scaleWidth(548), 1);
		layout_tv_divider.addRule(RelativeLayout.BELOW, tv_title.getId());
		layout_tv_divider.setMargins(0, 10, 0, 0);
		layout_tv_divider.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// setAlpha uses a 0 to 255 scale, so 80 is about 31% opacity.
		tv_divider.getBackground().setAlpha(80);
		tv_divider.setLayoutParams(layout_tv_divider);

		tv_content_title.setTextSize(DisplayUtil.scaleFont(31));
		RelativeLayout.LayoutParams layout_tv_content_title = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_tv_content_title.addRule(RelativeLayout.BELOW, tv_divider.getId());
		layout_tv_content_title.setMargins(DisplayUtil.scaleWidth(54), DisplayUtil.scaleHeight(22),
				DisplayUtil.scaleWidth(54), 0);
		tv_content_title.setLayoutParams(layout_tv_content_title);
		tv_content_title.setText(getStringByName("dbup_details"));//标题

		contentView.setTextSize(DisplayUtil.scaleFont(31));
		RelativeLayout.LayoutParams layout_tv_content = new RelativeLayout.LayoutParams(DisplayUtil.scaleWidth(548), DisplayUtil.scaleHeight(255));
		layout_tv_content.addRule(RelativeLayout.BELOW, tv_content_title.getId());
		layout_tv_content.setMargins(DisplayUtil.scaleWidth(54), DisplayUtil.scaleHeight(5),
				DisplayUtil.scaleWidth(54), 0);
		contentView.setLayoutParams(layout_tv_content);
		contentView.setText(updateInfo.getUpdate_log());//更新内容
		// Long update logs scroll inside the fixed 548x255 box. Being focusable lets it take focus
		// and scroll by key, and onFocusChange then highlights it.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView.setPadding(DisplayUtil.scaleWidth(18), DisplayUtil.scaleHeight(10), DisplayUtil.scaleWidth(22), DisplayUtil.scaleHeight(10));
		contentView.setFocusable(true);
		contentView.setOnFocusChangeListener(this);

		tv_version.setTextSize(DisplayUtil.scaleFont(30));
		RelativeLayout.LayoutParams layout_tv_version = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_tv_version.addRule(RelativeLayout.BELOW, contentView.getId());
		layout_tv_version.setMargins(DisplayUtil.scaleWidth(54), DisplayUtil.scaleHeight(5), DisplayUtil.scaleWidth(45), 0);
		tv_version.setLayoutParams(layout_tv_version);
		tv_version.setText(getStringByName("dbup_version") + "：" + updateInfo.getNew_version());//版本号

		tv_size.setTextSize(DisplayUtil.scaleFont(30));
		RelativeLayout.LayoutParams layout_tv_size = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_tv_size.addRule(RelativeLayout.BELOW, tv_version.getId());
		layout_tv_size.setMargins(DisplayUtil.scaleWidth(54), 0, DisplayUtil.scaleWidth(45), 0);
		tv_size.setLayoutParams(layout_tv_size);
		tv_size.setText(getStringByName("dbup_size") + "：" + updateInfo.getSize());//大小
		//hidden bottom btn
		hideButton.setTextSize(DisplayUtil.scaleFont(26));
		RelativeLayout.LayoutParams layout_btn_gone = new RelativeLayout.LayoutParams(DisplayUtil.scaleWidth(226), DisplayUtil.scaleHeight(114));
		layout_btn_gone.addRule(RelativeLayout.BELOW, tv_size.getId());
		// The negative top margin of -13 design pixels pulls the button up over the bottom edge of
		// tv_size.
		layout_btn_gone.setMargins(DisplayUtil.scaleWidth(31), DisplayUtil.scaleHeight(-13), DisplayUtil.scaleWidth(45), 0);
		hideButton.setLayoutParams(layout_btn_gone);
		hideButton.setOnClickListener(this);
		hideButton.setOnFocusChangeListener(this);
		hideButton.setVisibility(View.GONE);

		//tips txt
		tv_ts.setTextSize(DisplayUtil.scaleFont(26));
		RelativeLayout.LayoutParams layout_tv_ts = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout_tv_ts.addRule(RelativeLayout.BELOW, tv_size.getId());
		layout_tv_ts.setMargins(0, DisplayUtil.scaleHeight(48), 0, 0);
		layout_tv_ts.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv_ts.setLayoutParams(layout_tv_ts);
		tv_ts.setText(getStringByName("dbup_up_to_newest"));//提示
		tv_ts.bringToFront();
		tv_ts.setVisibility(View.GONE);

		//按钮
		leftButton.setTextSize(DisplayUtil.scaleFont(30));
		LinearLayout.LayoutParams layoutLB = new LinearLayout.LayoutParams(DisplayUtil.scaleWidth(318), DisplayUtil.scaleHeight(126));
		leftButton.setLayoutParams(layoutLB);
		leftButton.setOnClickListener(this);
		leftButton.setOnFocusChangeListener(this);

		rightButton.setTextSize(DisplayUtil.scaleFont(30));
		LinearLayout.LayoutParams layoutRB = new LinearLayout.LayoutParams(DisplayUtil.scaleWidth(318), DisplayUtil.scaleHeight(126));
		rightButton.setLayoutParams(layoutRB);
		rightButton.setOnClickListener(this);
		rightButton.setOnFocusChangeListener(this);

		rightButton.setVisibility(View.VISIBLE);
		// Initial focus goes to the left (download) button when it is shown.
		if (showLeftButton) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.requestFocus();
		} else {
			leftButton.setVisibility(View.GONE);
			rightButton.requestFocus();
		}

		//进度条
		LinearLayout.LayoutParams layoutPL = new LinearLayout.LayoutParams(DisplayUtil.scaleWidth(568), DisplayUtil.scaleHeight(28));
		progressBar.setLayoutParams(layoutPL);
		progressBar.setProgressTextSize(DisplayUtil.scaleFont(30));
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click and compared in an if chain, since they are not
		// compile-time constants.
		int i = v.getId();
		if (i == ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_left")) {
			Logger.log("isDownFinish:" + downloadFinished);
			// Before a download finishes, including after an error, this starts a new download;
			// afterwards it reinstalls apkFile.
			if (downloadFinished) {
				installApk(apkFile);
			} else {
				startDownload();
			}

		} else if (i == ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_gone")) {
			//设置隐藏底部Button的点击事件
			finish();

		} else if (i == ResourceUtil.getResourceId(getApplicationContext(), "id", "btn_right")) {
			//设置右侧Button的点击事件
			finish();

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A focused button gets black text and an unfocused one white; the content box gets a
		// focus drawable, and passing id 0 removes its background when focus leaves.
		if (v == leftButton) {
			if (hasFocus) {
				leftButton.setTextColor(Color.BLACK);
			} else {
				leftButton.setTextColor(Color.WHITE);
			}
		} else if (v == rightButton) {
			if (hasFocus) {
				rightButton.setTextColor(Color.BLACK);
			} else {
				rightButton.setTextColor(Color.WHITE);
			}
		} else if (v == hideButton) {
			if (hasFocus) {
				hideButton.setTextColor(Color.BLACK);
			} else {
				hideButton.setTextColor(Color.WHITE);
			}
		} else if (v == contentView) {
			if (hasFocus) {
				contentView.setBackgroundResource(ResourceUtil.getResourceId(getApplicationContext(), "drawable", "db_update_app_list_focus"));
			} else {
				contentView.setBackgroundResource(0);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case downloadStartMsg:
					// The content box and hidden button stop taking focus and both action buttons
					// hide, so only the progress bar shows during the download.
					contentView.setFocusable(false);
					hideButton.setFocusable(false);
					progressBar.setVisibility(View.VISIBLE);
					leftButton.setVisibility(View.GONE);
					rightButton.setVisibility(View.GONE);
					break;
				case downloadFinishMsg:
					// Restores focusability, resets the bar to 0 and relabels the left button, so
					// the next left click goes through installApk again.
					contentView.setFocusable(true);
					hideButton.setFocusable(true);
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					rightButton.setVisibility(View.VISIBLE);
					if (showLeftButton) {
						leftButton.setVisibility(View.VISIBLE);
					}
					leftButton.setText(getStringByName("dbup_right_away"));
					leftButton.requestFocus();
					break;
				case downloadErrorMsg:
					// Resets the bar and relabels the left button as a retry; downloadFinished
					// stays false, so a click restarts the download.
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					Toast.makeText(UpdateDialog.this, getStringByName("dbup_download_err"), Toast.LENGTH_SHORT).show();
					rightButton.setVisibility(View.VISIBLE);
					if (showLeftButton) {
						leftButton.setVisibility(View.VISIBLE);
						leftButton.setText(getStringByName("dbup_retry"));
						leftButton.requestFocus();
					} else {
						rightButton.requestFocus();
					}
					break;
				case progressMsg:
					// Reads the shared progress field that onProgress sets.
					progressBar.setProgress(progress);
					break;
				default:
					break;
			}
		}
	};

	protected void startDownload() {
		try {
			// Dots are removed from the package name, so a package a.b.c is saved as abc.apk.
			String fileName = getPackageName().replace(".", "") + ".apk";
			String downloadUrl = updateInfo.getApk_url();
			String dir = StorageUtil.getDownloadDir(fileName);

			DownloadManager downloader = DownloadManager.getInstance();
			// dir and fileName are captured by the listener, which rebuilds apkFile from them on
			// completion.
			downloader.enqueue(downloadUrl, dir, fileName, new DownloadListener() {
				@Override
				public void onComplete() {
					Logger.log("下载完成!");
					apkFile = new File(dir, fileName);
					// Installs straight away, without a further click.
					installApk(apkFile);
				}

				@Override
				public void onProgress(float progressVal) {
					// Converts the fraction to a truncated percent: 0.456 becomes 45.
					progress = (int) (progressVal * 100);
					Message message = new Message();
					message.what = progressMsg;
					handler.sendMessage(message);
				}

				@Override
				public void onPause() {
					Logger.log("暂停下载");
				}

				@Override
				public void onCancel() {
					Logger.log("下载已取消");
				}

				@Override
				public void onError() {
					Logger.log("下载出错!");
					Message message = new Message();
					message.what = downloadErrorMsg;
					handler.sendMessage(message);
				}
			});
			// Starts the queued URL once its listener is registered.
			downloader.start(new String[]{downloadUrl});

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
			// Any failure while setting up the download shows the error state and returns before
			// the start message is posted.
			handler.sendEmptyMessage(downloadErrorMsg);
			return;
		}
		// The start message is posted only after a setup that did not throw.
		Message message = new Message();
		message.what = downloadStartMsg;
		handler.sendMessage(message);
	}

	//安装apk
	private void installApk(File file) {
		// The finish message restores the buttons before the installer runs. downloadFinished must
		// be set so that later left clicks reinstall instead of downloading again.
		Message message = new Message();
		message.what = downloadFinishMsg;
		handler.sendMessage(message);
		downloadFinished = true;
		InstallUtil.install(this, file);
	}

	private String getStringByName(String name) {
		// A name with no string resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		return getResources().getString(ResourceUtil.getResourceId(getApplicationContext(), "string", name));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event closes the activity; auto-repeats from a held key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
