// Stand-in for the GDT (Tencent ads) SDK: size of a native express ad (-1 full width, -2 auto height);
// the stand-in never lays out an ad, so the size is not kept.
package com.qq.e.ads.nativ;

public class ADSize {

	public ADSize(int width, int height) {
	}
}
