/*
 * Builds a focusable popup holding two buttons in a row and shows it centered over an anchor view
 * through show. The exit button closes the popup, then sends an empty message with what 2001 to
 * the handler given at construction. The back button only closes the popup.
 */
package com.minetro.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.minetro.applib.R;

/**
 * 退出菜单：“退出”发送 2001，“返回”关闭菜单.
 */
public class ExitPopupMenu extends PopupWindow {

	public ExitPopupMenu(Activity activity, final Handler handler) {
		super(activity);
		LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setBackgroundColor(0xEE263238);
		Button exit = addItem(activity, menu, R.string.exitdialog_out);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the message is sent, and the handler processes the
				// message later from its own queue.
				dismiss();
				handler.sendEmptyMessage(2001);
			}
		});
		Button back = addItem(activity, menu, R.string.exitdialog_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		// Back takes the initial focus, so an immediate confirm press only closes the menu instead
		// of exiting.
		back.requestFocus();
	}

	/**
	 * Buttons are appended in call order, so exit sits left of back; the button is returned so the
	 * caller can attach its listener.
	 */
	private static Button addItem(Activity activity, LinearLayout menu, int textId) {
		Button item = new Button(activity);
		item.setText(textId);
		item.setBackgroundResource(R.drawable.menu_item);
		item.setTextColor(0xFFFFFFFF);
		menu.addView(item);
		return item;
	}

	public void show(View anchor) {
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
