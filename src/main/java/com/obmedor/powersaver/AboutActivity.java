/*
 * Shows the about layout titled with the long app name and installed version, sizes its window to
 * the screen, and closes on the OK button.
 */
package com.obmedor.powersaver;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.obmedor.pro.batterysaverplus.R;

public class AboutActivity extends Activity implements OnClickListener {
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			setTitle(getString(R.string.app_name_long) + " v" + pi.versionName);
			// Set dialog width by screen size
			Display w = getWindowManager().getDefaultDisplay();
			// The width uses the shorter screen side so the dialog fits either orientation; on a
			// 720x1280 display it becomes 684 px.
			double minWidth = Math.min(w.getWidth(), w.getHeight());
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = (int) (minWidth * 0.95);
			getWindow().setAttributes(lp);			
		} catch (Exception e) {
		}
		// This is wired outside the try, so the button still closes the screen even if the title
		// or sizing step throws.
		findViewById(R.id.button_ok).setOnClickListener(this);
	}
}
