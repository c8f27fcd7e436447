/*
 * Rebuilds the call-log view list from the grouped call logs, ordering groups by their most recent
 * call.
 */
package com.dorlevel.calllog;

import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.item.CzCallLogListItem;

import java.util.Collections;
import java.util.Comparator;

/**
 * 通话记录列表管理
 */
public class CzCallLogManagement {

	/** 把通话记录复制到列表显示的数据中，最近通话的号码在前 */
	public static void copyStaticCallLogsToViewList() {
		CzPhoneCallHistory.callLogViewList.clear();
		CzPhoneCallHistory.callLogViewList.addAll(CzPhoneCallHistory.callLogs);
		Collections.sort(CzPhoneCallHistory.callLogViewList, new Comparator<CzCallLogListItem>() {
			@Override
			public int compare(CzCallLogListItem o1, CzCallLogListItem o2) {
				// Putting o2 first gives newest-first order; the sort is stable, so ties keep
				// their callLogs order.
				return Long.compare(latest(o2), latest(o1));
			}
		});
	}

	private static long latest(CzCallLogListItem item) {
		// Child 0 is the newest call because loadCallLog sorts before grouping; an empty group
		// scores 0 and sorts last.
		return item.getChilds().size() > 0 ? item.getChilds().get(0).calltimestamp : 0;
	}
}
