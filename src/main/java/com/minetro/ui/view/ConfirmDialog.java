package com.minetro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.minetro.applib.R;

/**
 * 控件，方便快捷地复现“确认，取消”功能.
 */

public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 
	 * 构建Dialog
	 */
	public static class Builder {
		/**
		 * Only the two listeners are kept; the text ids passed to the setters are ignored.
		 */
		private Context context;
		private OnClickListener positiveListener, negativeListener;
		private Button positiveButton, negativeButton;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the positive button listener; textId is not used.
		 */
		public Builder setPositiveButton(int textId,
				OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the negative button listener; textId is not used.
		 */
		public Builder setNegativeButton(int textId,
				OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Inflate the given layout and build the dialog.
		 */
		public ConfirmDialog create(int layoutResId) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ConfirmDialog dialog = new ConfirmDialog(context,
					R.style.Dialog_Fullscreen);
			View layout = inflater.inflate(layoutResId, null);
			dialog.setContentView(layout);
			// set the confirm button
			positiveButton = (Button) layout.findViewById(R.id.exit_exit);
			// Neither handler dismisses the dialog, so a listener that should close it must call
			// dismiss itself. With no listener, the button does nothing.
			if (positiveListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// set the cancel button
			negativeButton = (Button) layout.findViewById(R.id.exit_continue);
			if (negativeListener != null) {
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// Focus starts on the cancel button, so a D-pad center press right away cancels rather
			// than confirms.
			negativeButton.requestFocus();
			negativeButton.setFocusable(true);
			return dialog;
		}
	}
}
