/*
 * Shows a seek bar for an FFPlayer at the bottom of the screen and lets a remote's left and right
 * keys move a seek target in 30-second steps. All timing runs through the shared Handler. A
 * self-rescheduling progress task refreshes the bar about once per playback second, one task hides
 * the popup after 10 s without a key, and another hides the floating time tip 2 s after the last
 * step. Times are in milliseconds, and bar progress is per-mille of the duration. While seeking is
 * set, refreshes leave the bar alone, and releasing the key commits the target.
 */
package com.minetro.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.util.Logger;
import com.minetro.player.FFPlayer;

public class SeekPopup extends PopupWindow {
	private Handler handler;
	private FFPlayer player;
	private TextView durationText, currentText, timeTipText;
	private View contentView;
	private Context context;
	private int duration;
	private SeekBar seekBar;
	/**
	 * The target position in ms, built up by seekBy and applied on key release. It means something
	 * only while seeking is true.
	 */
	private int seekTarget;
	private boolean seeking = false;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	private Runnable hideTipRunnable = new Runnable() {
		@Override
		public void run() {
			if (timeTipText.getVisibility() == View.VISIBLE) {
				timeTipText.setVisibility(View.INVISIBLE);
			}
		}
	};
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int pos = 0;
			if (isShowing() && player.isPlaying()) {
				pos = player.getCurrentPosition();
				if (!seeking) {
					updateProgress();
				} else {
					currentText.setText(formatTime(pos));
				}
			}
			// The task always reposts itself, even while hidden or paused. The delay makes the
			// next tick land on the next whole second of playback: at 12,340 ms it waits 660 ms.
			// When pos stays 0, it waits a full second.
			handler.postDelayed(progressRunnable, 1000 - (pos % 1000));
		}
	};

	public SeekPopup(Context context, FFPlayer player, Handler handler) {
		super(context);
		this.context = context;
		this.player = player;
		this.handler = handler;
		initView();
	}

	public void initView() {
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.vod_seek_layout, null);
		seekBar = (SeekBar) contentView.findViewById(R.id.vod_seek_new_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the 0 to 1000 bar value back to ms using long arithmetic. With progress 500
				// and a 7,200,000 ms duration, the product is 3.6 billion, which is past the int
				// range.
				int position = (int) ((long) seekBar.getProgress() * duration / 1000);
				player.seekTo(position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		seekBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// any key restarts the auto-hide timeout
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, 10000);
				// Most keys act on ACTION_DOWN. Left and right also act on ACTION_UP, which
				// commits the seek.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_PAGE_UP:
					case KeyEvent.KEYCODE_PAGE_DOWN:
						dismiss();
						// Any queued 3000 is cleared first, so repeated presses do not stack
						// copies of the message.
						handler.removeMessages(3000);
						handler.sendEmptyMessage(3000);
						return true;
					// A held key repeats ACTION_DOWN, so each repeat moves the target a further 30
					// s before the release commits it.
					case KeyEvent.KEYCODE_DPAD_LEFT:
						seekBy(101);
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						seekBy(100);
						return true;
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						handler.removeMessages(3001);
						handler.sendEmptyMessage(3001);
						return true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// Commits only when a seek is pending and the player is playing; this is
						// the only path that clears the flag.
						if (seeking && player.isPlaying()) {
							player.seekTo(seekTarget);
							seeking = false;
						}
						return true;
					// Center's release falls through to return false, so default handling still
					// sees it.
					case KeyEvent.KEYCODE_DPAD_CENTER:
						break;
					default:
						return false;
					}
				}
				return false;
			}
		});

		durationText = (TextView) contentView.findViewById(R.id.vod_seek_new_dura);
		currentText = (TextView) contentView.findViewById(R.id.vod_seek_new_curr);
		timeTipText = (TextView) contentView.findViewById(R.id.play_bottom_tip_time);
		updateTipPosition(1);
		setContentView(contentView);
	}

	/**
	 * Direction 100 steps forward and 101 steps back. Any other value leaves the target unmoved
	 * but still clamps it and redraws.
	 */
	protected void seekBy(int direction) {
		timeTipText.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideTipRunnable);
		handler.postDelayed(hideTipRunnable, 2000);
		// The first step of a run starts from the current playback position; later steps build on
		// seekTarget.
		if (!seeking && player.isPlaying()) {
			seekTarget = player.getCurrentPosition();
		}
		seeking = true;
		// duration is set only by updateProgress. Until a refresh has run while playing, duration
		// stays 0, so a step only shows the tip and no division by zero happens.
		if (duration > 0) {
			switch (direction) {
			case 100:
				seekTarget += 30000;
				break;
			case 101:
				seekTarget -= 30000;
				break;
			}
			if (seekTarget < 0) {
				seekTarget = 0;
			} else if (seekTarget > duration) {
				seekTarget = duration;
			}
			// For example, a target of 130,000 ms out of 600,000 gives 216, with the fraction
			// truncated.
			long progress = 1000L * seekTarget / duration;
			seekBar.setProgress((int) progress);
			updateTipPosition(progress);
			timeTipText.setText(formatTime(seekTarget));
		}
	}

	private void updateTipPosition(long progress) {
		int[] location = new int[2];
		contentView.getLocationOnScreen(location);
		// This second call overwrites the array, so the bar's screen position is the one used
		// below.
		seekBar.getLocationOnScreen(location);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Centers the tip over the thumb: the thumb's x within the bar, plus the bar's screen x,
		// minus half the tip width. With progress 250, bar width 800, bar x 40 and tip width 100,
		// this gives 200 + 40 - 50 = 190.
		lp.setMargins((int) (progress * seekBar.getWidth() / 1000) + location[0] - timeTipText.getWidth() / 2, 0, 0, 30);
		timeTipText.setLayoutParams(lp);
	}

	public void show() {
		Logger.log("Seek Show===========>>>");
		// The player is passed as the parent view, so the popup attaches to the player's window at
		// the bottom edge.
		showAtLocation(player, Gravity.BOTTOM, 0, 0);

		updateProgress();
		handler.post(progressRunnable);
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 10000);
	}

	/**
	 * Overridden so that every show path, not only show(), refreshes the bar, starts the progress
	 * task and arms the 10 s hide timeout.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		updateProgress();
		handler.post(progressRunnable);
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 10000);
	}

	private int updateProgress() {
		// Skips updates during a seek so the key-driven position on the bar and tip stays visible.
		if (player == null || seeking)
			return 0;

		// Returns the current position in ms while playing. Otherwise it returns 0 and updates
		// nothing.
		if (player.isPlaying()) {
			int position = player.getCurrentPosition();
			duration = player.getDuration();
			long progress = 1000L * position / duration;
			seekBar.setProgress((int) progress);
			updateTipPosition(progress);
			int percent = player.getBufferPercentage();
			// The buffer percentage (0 to 100) times 10 matches the bar's per-mille scale.
			seekBar.setSecondaryProgress(percent * 10);
			durationText.setText(formatTime(duration));
			currentText.setText(formatTime(position));
			timeTipText.setText(formatTime(position));
			return position;
		} else {
			return 0;
		}
	}

	/**
	 * Splits ms into hours, minutes and seconds: 3,725,000 ms is 3725 s, which gives 01:02:05.
	 * Hours do not wrap, so 100 h or more prints three digits.
	 */
	public String formatTime(long timeMs) {
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
}
