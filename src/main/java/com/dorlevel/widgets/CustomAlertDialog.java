/*
 * Dialog that lists one full-width button per name and pairs names with listeners by position. A
 * button whose index has no listener, or a null one, just closes the dialog. Every button
 * dismisses after running its listener, and the width is fixed at 280dp converted to pixels.
 */
package com.dorlevel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.R;

import java.util.ArrayList;

/**
 * 选择对话框：每个名字一个按钮，点击调用同一位置的监听并关闭；没有监听的按钮（取消）只关闭
 */
public class CustomAlertDialog extends Dialog {

	private TextView titleTv;

	public CustomAlertDialog(Context context, ArrayList<String> names, ArrayList<View.OnClickListener> listeners) {
		super(context, R.style.CommonDialogStyle);
		View layout = LayoutInflater.from(context).inflate(R.layout.cz_alert_dialog, null);
		titleTv = (TextView) layout.findViewById(R.id.alert_dialog_title);
		LinearLayout list = (LinearLayout) layout.findViewById(R.id.alert_dialog_list);
		for (int i = 0; i < names.size(); i++) {
			// The lists may differ in length; e.g. three names with two listeners leave the third
			// button as a plain close.
			final View.OnClickListener listener = i < listeners.size() ? listeners.get(i) : null;
			Button button = new Button(context);
			button.setText(names.get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
					dismiss();
				}
			});
			list.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		setContentView(layout, new ViewGroup.LayoutParams(
				(int) (280 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so the title goes into the layout's own title view rather than the window
		// title.
		titleTv.setText(title);
	}
}
