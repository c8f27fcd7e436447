package com.dorlevel.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlevel.db.provider.CzPhoneCallHistory;
import com.dorlevel.item.CzContactItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CzDialListAdapterTest {

	/** 按号码：联系人任一号码的任意位置含输入；按名字：每位数字是键上的字母，名字任意位置、不分大小写；0、1 键没有字母 */
	@Test
	public void searchMatchesNumbersAnywhereAndNamesByKeypadLetters() throws Exception {
		// CONTACTLIST is static and outlives a test, so it is emptied first.
		CzPhoneCallHistory.CONTACTLIST.clear();
		contact("Li Lei", "13700000003");
		contact("wang FANG", "02088886666");
		contact("Zhang Wei", "13900000002", "076012346678");
		CzDialListAdapter adapter = new CzDialListAdapter(RuntimeEnvironment.getApplication());
		// "5" is the JKL key, and it matches the L in "Li Lei". No number contains a 5.
		assertEquals(Arrays.asList("Li Lei"), search(adapter, "5"));
		assertEquals(Arrays.asList("wang FANG"), search(adapter, "3264"));
		assertEquals(Arrays.asList("Zhang Wei"), search(adapter, "934"));
		// 0 has no letters, so only numbers match. FRIEND's and Li Lei's numbers contain 0000, and
		// 02088886666 does not.
		assertEquals(Arrays.asList("Li Lei", "Zhang Wei"), search(adapter, "0000"));
		// This matches only the digits 1234 inside 076012346678.
		assertEquals(Arrays.asList("Zhang Wei"), search(adapter, "1234"));
		// 0 and 1 have no letters, so only a number could match, and none contains 2101.
		assertEquals(Arrays.asList(), search(adapter, "2101"));
	}

	private static void contact(String name, String... numbers) {
		CzContactItem item = new CzContactItem();
		item.mContactName = name;
		item.phoneNumList.addAll(Arrays.asList(numbers));
		CzPhoneCallHistory.CONTACTLIST.add(item);
	}

	/** 过滤在后台线程做，结果回到主线程 */
	private static List<String> search(CzDialListAdapter adapter, String digits) throws InterruptedException {
		final boolean[] done = { false };
		adapter.getFilter().filter(digits, count -> done[0] = true);
		// The wait lasts at most 500 × 10 ms = 5 s. After that the adapter's current rows are read
		// anyway.
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((CzContactItem) adapter.getItem(i)).mContactName);
		}
		return names;
	}
}
