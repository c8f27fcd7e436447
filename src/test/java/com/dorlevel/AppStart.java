package com.dorlevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README 的启动命令：服务器替身开在 127.0.0.1，从桌面图标启动 SplashActivity，
 * 打印应用依次打开的每个界面（Activity 与其上的文字），直到静止。-Dlaunches=2 再从图标启动一次。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost();
		host.print = true;
		System.out.println("server stand-in: " + host.server.prefix());
		// The count defaults to 1. Each launch prints every screen until the app is still, and a
		// second launch starts from the icon on the same host.
		for (int i = 0; i < Integer.getInteger("launches", 1); i++) {
						host.launch();
		}
		host.close();
	}
}
