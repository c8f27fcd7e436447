/*
 * Dialog in the app's style, assembled by a Builder. The setters only record text, listeners and
 * an optional custom view; create then inflates the layout and applies them. A null title or
 * message hides its TextView, and a null button text hides that button, so only what was set
 * appears. Each shown button runs its listener, if any, with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses. The private constructor leaves the Builder as the only way to
 * make one.
 */
package com.dorlevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.R;

/**
 * 应用样式的提示对话框，用 Builder 设置标题、内容、自定义内容和按钮；点按钮后对话框关闭
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context, R.style.CommonDialogStyle);
	}

	public static class Builder {
		private Context context;
		private String title, message, positiveText, negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The resource-id overloads resolve the string at once through the Builder's context.
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/** 自定义内容 */
		public Builder setContextView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each call builds a new dialog and layout from the Builder's current state.
			CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.cz_custom_dialog, null);
			setText((TextView) layout.findViewById(R.id.custom_dialog_title), title);
			setText((TextView) layout.findViewById(R.id.custom_dialog_message), message);
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.custom_dialog_content)).addView(contentView);
			}
			initButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// A null cancelListener means cancelling closes the dialog with no extra callback.
			dialog.setOnCancelListener(cancelListener);
			// The width is 280dp in pixels, e.g. 560px at density 2.0, and the height wraps the
			// content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					(int) (280 * context.getResources().getDisplayMetrics().density),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void setText(TextView tv, String text) {
			if (text == null) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(text);
			}
		}

		private void initButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which tells a shared listener which button fired, as with a standard
						// AlertDialog.
						listener.onClick(dialog, which);
					}
					// Dismissal happens even without a listener, so a button set with a null
					// listener acts as a plain close.
					dialog.dismiss();
				}
			});
		}
	}
}
