package com.dorlevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.item.CzCallLogItem;
import com.dorlevel.item.CzCallLogListItem;
import com.dorlevel.util.CzCallUtil;
import com.quadalor.R;

import java.util.ArrayList;

/**
 * 拨号页的通话记录列表（CzPhoneCallHistory.callLogViewList），每个号码一行：
 * 点击拨打该号码，“详情”展开该号码的每次通话（展开的行在 mOpenItem 里，列表滚动时收起）
 */
public class CzCallLogAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/** 为 true 时是展开引起的刷新，列表不要收起展开的行 */
	public boolean isshow = false;
	/** 展开的行 */
	public ArrayList<CzCallLogListItem> mOpenItem = new ArrayList<CzCallLogListItem>();

	/**
	 * One shared Runnable is posted for each row drawn during an expand refresh. Running it more
	 * than once only resets the flag again.
	 */
	private final Runnable showDone = new Runnable() {
		@Override
		public void run() {
			isshow = false;
		}
	};

	public CzCallLogAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the shared static list directly, so the list must change only on the UI thread,
		// followed by notifyDataSetChanged.
		return CzPhoneCallHistory.callLogViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return CzPhoneCallHistory.callLogViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cz_calllog_item, parent, false);
			holder = new ViewHolder();
			holder.main = convertView.findViewById(R.id.calllog_item_main);
			holder.name = (TextView) convertView.findViewById(R.id.calllog_name);
			holder.local = (TextView) convertView.findViewById(R.id.calllog_local);
			holder.time = (TextView) convertView.findViewById(R.id.calllog_time);
			holder.detailBtn = convertView.findViewById(R.id.calllog_detail_btn);
			holder.detail = (LinearLayout) convertView.findViewById(R.id.calllog_detail_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CzCallLogListItem item = CzPhoneCallHistory.callLogViewList.get(position);
		// The first child is shown as the latest call, so every item needs at least one child.
		final CzCallLogItem last = item.getChilds().get(0);
		// 通讯录里有这个号码时显示联系人名字
		String contact = CzCallUtil.getContactsName(last.callNumber);
		// Name priority: contacts entry, then the name stored with the call, then the bare number.
		final String name = contact != null ? contact : TextUtils.isEmpty(last.callName) ? last.callNumber : last.callName;
		holder.name.setText(item.getChilds().size() > 1
				? mContext.getString(R.string.calllog_count, name, item.getChilds().size()) : name);
		holder.local.setText(TextUtils.isEmpty(item.getLocalName()) ? last.callNumber : item.getLocalName());
		holder.time.setText(CzCallUtil.getCallLogTime(last.calltimestamp));
		// Listeners are rebound on every call because the view is recycled for other rows.
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CzCallUtil.callNumber(name, last.callNumber, item.getLocalName(), mContext, null);
			}
		});
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle follows this row's current visibility, so it matches what the user
				// sees.
				if (holder.detail.getVisibility() == View.VISIBLE) {
					mOpenItem.remove(item);
				} else {
					mOpenItem.add(item);
				}
				isshow = true;
				notifyDataSetChanged();
			}
		});
		// A recycled view may still hold another row's detail lines.
		holder.detail.removeAllViews();
		if (mOpenItem.contains(item)) {
			for (CzCallLogItem call : item.getChilds()) {
				TextView tv = new TextView(mContext);
				tv.setText(mContext.getString(R.string.calllog_detail_item, CzCallUtil.getCallLogTime(call.calltimestamp),
						call.calltimelength));
				holder.detail.addView(tv);
			}
			holder.detail.setVisibility(View.VISIBLE);
		} else {
			holder.detail.setVisibility(View.GONE);
		}
		// Only refreshes started by an expand schedule the reset.
		if (isshow) {
			// 本次刷新（及其引起的 onScroll）结束后恢复
			parent.post(showDone);
		}
		return convertView;
	}

	private static class ViewHolder {
		View main, detailBtn;
		TextView name, local, time;
		LinearLayout detail;
	}
}
