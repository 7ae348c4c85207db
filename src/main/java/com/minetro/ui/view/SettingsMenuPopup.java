/*
 * Shows a settings popup whose six focusable labels change player and channel settings from a
 * remote. Each label sends clicks and key presses to this object. A change writes to Prefs,
 * ChannelManager or MediaSettings, and some changes also post a numbered message to the Handler
 * given at construction. updateLabels then rewrites every label from the current state. toggle
 * refreshes the labels before showing, so the menu opens with current values.
 */
package com.minetro.ui.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.common.AppConfig;
import com.minetro.applib.R;
import com.minetro.channel.ChannelManager;
import com.minetro.player.FFPlayer;
import com.minetro.player.PlayerManager;
import com.minetro.player.media.MediaSettings;
import com.minetro.util.Logger;
import com.minetro.util.Prefs;

/**
 * 
 * 窗口，控制窗.
 */

public class SettingsMenuPopup extends PopupWindow 
								implements View.OnClickListener, View.OnKeyListener {
	
	/**
	 * These are assigned in setup. If setup throws part way through, the fields after that point
	 * stay null.
	 */
	private TextView bootStartText, favText, menuText, sourceText,
		decodeText, scaleText;
	
	private ChannelManager channelManager;
	private Prefs settingsManager;
	/**
	 * Counts taps on the menu label; handleMenuTap reads and raises it.
	 */
	private int pressCount = 0;
	/**
	 * Comes from the app-wide context rather than the window that shows the popup. It is used to
	 * inflate the layout, read package info and show the toast.
	 */
	private Context context = AppConfig.appContext;
	/**
	 * Receives menu actions as empty messages: 0 after a decode change, 5 and 6 for the next and
	 * previous source, and 2002 after the channel reload.
	 */
	private Handler handler = null;
	
	/**
	 * 
	 * @param handler 接收菜单操作消息的Handler.
	 */
	public SettingsMenuPopup(Handler handler) {
		super();
		this.handler = handler;
		setup();
	}
	
	private void setup() {
		try {
			setBackgroundDrawable(new BitmapDrawable());
			// Focusable lets the popup take key focus, so the labels' key listeners receive remote
			// presses.
			setFocusable(true);
			// The popup wraps its width and fills the window's height.
			setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.win_menu_setting, null);
			setContentView(view);
			
			channelManager = ChannelManager.getInstance();
			settingsManager = Prefs.getInstance();
			// The tap count restarts each time the popup is built.
			pressCount = 0;
			
			menuText = (TextView) view.findViewById(R.id.tv_menu);
			menuText.setOnKeyListener(this);
			menuText.setOnClickListener(this);
			
			sourceText = (TextView) view.findViewById(R.id.tv_source);
			sourceText.setOnKeyListener(this);
			sourceText.setOnClickListener(this);
			
			favText = (TextView) view.findViewById(R.id.tv_fav);
			favText.setOnKeyListener(this);
			favText.setOnClickListener(this);
			
			bootStartText = (TextView) view.findViewById(R.id.tv_boot_start);
			bootStartText.setOnKeyListener(this);
			bootStartText.setOnClickListener(this);
			
			decodeText = (TextView) view.findViewById(R.id.tv_decode);
			decodeText.setOnKeyListener(this);
			decodeText.setOnClickListener(this);
			
			scaleText = (TextView) view.findViewById(R.id.tv_scale);
			scaleText.setOnKeyListener(this);
			scaleText.setOnClickListener(this);
			
			TextView version = (TextView) view.findViewById(R.id.tv_version);
			// The version label is filled once here; updateLabels does not touch it.
			version.setText(getVersionName());
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
		
		
	}
	
	/**
	 * 
	 * 更新标签.
	 * 
	 */
	public void updateLabels() {
		// Each block below reads the current state. Any exception, such as having no current
		// channel, is logged, and the labels after that point keep their old text.
		try {
			/* 
			 * update source text
			 */
			String text = String.format("源:(%d/%d)", 
					channelManager.getPageIndex() + 1, channelManager.getCurrentChannelSources().size());
			// Shows the 1-based page index over the source count: index 0 with 3 sources gives
			// 源:(1/3).
			sourceText.setText(text);

			/* 
			 * update favourite text
			 * */
			if (channelManager.getCurrentChannel().isFavorite()) {
				favText.setText(R.string.menu_add_fav);
			} else {
				favText.setText(R.string.menu_cancle_fav);
			}

			/*
			 * update boot start text
			 */
			if (settingsManager.getBoolean("setting_BootStart", false)) {
				bootStartText.setText(R.string.menu_bootstart_on);
			} else {
				bootStartText.setText(R.string.menu_bootstart_off);
			}

			/*
			 * update decode text
			 */
			if (MediaSettings.getInstance().getDecodeMode() == 0) {
				// Decode mode 0 gets the hardware label; any other value gets the software label.
				decodeText.setText(R.string.menu_decode_hw);
			} else {
				decodeText.setText(R.string.menu_decode_sw);
			}
			
			/*
			 * update scale text
			 */
			switch (MediaSettings.getInstance().getScalingMode()) {

			// Only modes 2 to 5 have labels; any other value leaves the previous text in place.
			case 2:
				scaleText.setText(R.string.menu_ar_aspect_wrap_content);
				break;
			case 3:
				scaleText.setText(R.string.menu_ar_match_parent);
				break;
			case 4:
				scaleText.setText(R.string.menu_ar_16_9_fit_parent);
				break;
			case 5:
				scaleText.setText(R.string.menu_ar_4_3_fit_parent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * 
	 * 切换显示状态、并显示在父窗口.
	 * 
	 * @param parentView 参数1.
	 * @param gravity 参数2.
	 */
	public void toggle(View parentView, int gravity) {
		// Labels are refreshed only when opening; while the menu is open, each action refreshes
		// them itself.
		if (!isShowing()) {
			updateLabels();
			showAtLocation(parentView, gravity, 0, 0);
		} else {
			dismiss();
		}
	}
	
	
	/**
	 * A click, or center/enter on a focused label, runs the forward action. A click on the menu
	 * label feeds the tap counter.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_menu) {
			handleMenuTap();
		} else if (id == R.id.tv_source) {
			switchSource(true);
		} else if (id == R.id.tv_boot_start) {
			toggleBootStart();
		} else if (id == R.id.tv_decode) {
			toggleDecode();
		} else if (id == R.id.tv_fav) {
			toggleFavorite();
		} else if (id == R.id.tv_scale) {
			toggleScale();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// Only key-down is handled, so a held key repeats the action with each auto-repeat.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int id = v.getId();
				switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_BACK:
						dismiss();
						break;
					// Left and right mean back and forward only on the source label. The other
					// labels flip or cycle, so both keys do the same thing there, and the menu
					// label ignores both.
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (id == R.id.tv_source) {
							switchSource(false);
						} else if (id == R.id.tv_boot_start) {
							toggleBootStart();
						} else if (id == R.id.tv_decode) {
							toggleDecode();
						} else if (id == R.id.tv_fav) {
							toggleFavorite();
						} else if (id == R.id.tv_scale) {
							toggleScale();
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (id == R.id.tv_source) {
							switchSource(true);
						} else if (id == R.id.tv_boot_start) {
							toggleBootStart();
						} else if (id == R.id.tv_decode) {
							toggleDecode();
						} else if (id == R.id.tv_fav) {
							toggleFavorite();
						} else if (id == R.id.tv_scale) {
							toggleScale();
						}
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
		// Always returns false, so the key still reaches default handling, such as focus movement.
		return false;
	}
	
	/**
	 * Does nothing while the app is locked or a channel refresh is flagged. Taps one to five raise
	 * pressCount from 0 to 5. The sixth tap, and each later one, starts a reload on a new thread
	 * and shows a toast, because this method never resets the count.
	 */
	private void handleMenuTap() {
		if (AppConfig.isLocked() || channelManager.getNeedsRefresh()) { 
			return;
		}
		if (pressCount == 5) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The refresh flag is set before loading, so further taps return early for as
					// long as it stays set.
					channelManager.setNeedsRefresh(true);
					channelManager.loadChannelData(true);
					// Posted from the worker thread once loading returns; the handler's looper
					// decides which thread acts on it.
					handler.sendEmptyMessage(2002);
				}
			}).start();
			Toast.makeText(context, "福利开启", Toast.LENGTH_SHORT).show();
		} else {
			pressCount++;
		}
	}
	
	private void switchSource(boolean forward) {
		if (forward) {
			// sendEmptyMessage only queues the request, so the updateLabels call below can run
			// before the source actually changes.
			handler.sendEmptyMessage(5); 
		} else {
			handler.sendEmptyMessage(6);
		}
		updateLabels();
	}

	/**
	 * Flips the stored boot-start flag, treating a missing key as false.
	 */
	private void toggleBootStart() {
		if (settingsManager.getBoolean("setting_BootStart", false)) {
			settingsManager.putBoolean("setting_BootStart", false);
		} else {
			settingsManager.putBoolean("setting_BootStart", true);
		}
		updateLabels();
	}

	/**
	 * Flips the current channel's favorite flag in place on the object ChannelManager returns.
	 */
	private void toggleFavorite() {
		if (channelManager.getCurrentChannel().isFavorite()) {
			channelManager.getCurrentChannel().setFavorite(false);
		} else {
			channelManager.getCurrentChannel().setFavorite(true);
		}
		updateLabels();
	}
	
	/**
	 * Any nonzero mode becomes 0, and 0 becomes 1. Message 0 then tells the handler that the
	 * decode mode changed.
	 */
	private void toggleDecode() {
		if (MediaSettings.getInstance().getDecodeMode() == 0) {
			MediaSettings
					.getInstance().setDecodeMode(1);
		} else {
			MediaSettings.getInstance().setDecodeMode(
					0);
		}
		updateLabels();
		handler.sendEmptyMessage(0);
	}
	
	private void toggleScale() {

		// Cycles 2 to 4, 4 to 5, 5 to 3 and 3 to 2. Any other value is left as it is but is still
		// pushed to the player.
		switch (MediaSettings.getInstance().getScalingMode()) {
		case 2:
			MediaSettings.getInstance().setScalingMode(
					4);
			break;
		case 3:
			MediaSettings.getInstance().setScalingMode(
					2);
			break;
		case 4:
			MediaSettings.getInstance().setScalingMode(
					5);
			break;
		case 5:
			MediaSettings.getInstance().setScalingMode(
					3);
			break;
		}

		// Applies the mode to the shared player instance at once, not just to the stored setting.
		FFPlayer player = PlayerManager.getInstance().player;
		player.setVideoScalingMode(MediaSettings.getInstance().getScalingMode());
		updateLabels();
	}

	/**
	 * Reads versionName from this app's own package. If the lookup fails, it returns the fixed
	 * fallback below.
	 */
	private String getVersionName() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1.0.01";
	}
}
