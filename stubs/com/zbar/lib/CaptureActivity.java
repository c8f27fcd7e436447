// Stand-in for the ZBar library's CaptureActivity (QR scanner screen): scanning needs a camera, a device
// feature not present here, so it finishes at once with no result (RESULT_CANCELED).
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
