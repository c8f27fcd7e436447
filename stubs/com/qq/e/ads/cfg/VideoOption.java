// Stand-in for the GDT (Tencent ads) SDK: video playback options of a native ad; the stand-in plays no video,
// so the options are not kept.
package com.qq.e.ads.cfg;

public class VideoOption {

	public static class Builder {

		public Builder setAutoPlayPolicy(int policy) {
			return this;
		}

		public Builder setAutoPlayMuted(boolean muted) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
