// Stand-in for the GDT (Tencent ads) SDK: banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
