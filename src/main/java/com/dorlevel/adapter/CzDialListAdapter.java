package com.dorlevel.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorlevel.common.CzLocalNameFinder;
import com.dorlevel.common.CzSearchSql;
import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.item.CzContactItem;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 拨号盘搜索结果（CzPhoneCallHistory.CONTACTIONFOLIST）：号码包含输入的数字，或名字符合 T9 按键的联系人；点击拨打
 */
public class CzDialListAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater inflater;
	/** 当前搜索的输入 */
	private String input = "";

	public CzDialListAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Shows the filtered list, not CONTACTLIST.
		return CzPhoneCallHistory.CONTACTIONFOLIST.size();
	}

	@Override
	public Object getItem(int position) {
		return CzPhoneCallHistory.CONTACTIONFOLIST.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cz_dial_list_item, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.dial_list_name);
		TextView numberTv = (TextView) convertView.findViewById(R.id.dial_list_number);
		final CzContactItem item = CzPhoneCallHistory.CONTACTIONFOLIST.get(position);
		// Every row came through the filter. A null phone here means it matched by name.
		String phone = CzCallUtil.getContactPhone(item, input);
		if (phone == null) {// 名字匹配
			// A contact with no numbers shows, and dials, an empty string.
			phone = item.phoneNumList.isEmpty() ? "" : item.phoneNumList.get(0);
			Spanned name = CzCallUtil.formatHtml(item.mContactName, null, input, null, 2);
			nameTv.setText(name != null ? name : item.mContactName);
			numberTv.setText(phone);
		} else {// 号码匹配
			Spanned number = CzCallUtil.formatHtml(phone, null, input, null, 3);
			nameTv.setText(item.mContactName);
			numberTv.setText(number != null ? number : phone);
		}
		final String callNumber = phone;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CzCallUtil.callNumber(item.mContactName, callNumber,
						CzLocalNameFinder.findLocalName(callNumber, false, mContext), mContext, null);
			}
		});
		return convertView;
	}

	/** 名字是否符合 T9 按键（只有 2-9 键有字母） */
	private static boolean matchName(String name, String digits) {
		// Only keys 2-9 carry letters, so input with any other character matches by number only.
		if (name == null || !digits.matches("[2-9]+")) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : digits.toCharArray()) {
			// c - '2' maps key 2 to index 0, e.g. "23" builds one character class from array[0],
			// then one from array[1]. find() matches anywhere in the name.
			sb.append("[").append(CzSearchSql.array[c - '2']).append("]");
		}
		return Pattern.compile(sb.toString()).matcher(name).find();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread.
				String digits = constraint.toString();
				ArrayList<CzContactItem> list = new ArrayList<CzContactItem>();
				// Iterates a copy so the shared list is not walked while the UI thread changes it.
				for (CzContactItem item : new ArrayList<CzContactItem>(CzPhoneCallHistory.CONTACTLIST)) {
					if (CzCallUtil.getContactPhone(item, digits) != null || matchName(item.mContactName, digits)) {
						list.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// input and the list are replaced together on the UI thread, so getView highlights
				// with the same input that produced the rows.
				input = constraint.toString();
				CzPhoneCallHistory.CONTACTIONFOLIST.clear();
				CzPhoneCallHistory.CONTACTIONFOLIST.addAll((ArrayList<CzContactItem>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
