/*
 * Hosts the new-version prompt. When launched with an action ending in "show_update_dialog", it
 * shows a dialog built from versionLabel. Any other launch starts an update check and finishes at
 * once.
 */
package com.obmedor.Utility.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.obmedor.pro.batterysaverplus.R;

public class UpdateActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			// A missing action makes getAction() return null and throws here, so the catch treats
			// it like the non-dialog launch.
			if (intent.getAction().endsWith("show_update_dialog")) {
				// versionLabel already begins with " v", so for version 2.1 the text reads as the
				// app name followed by " v2.1".
				String prompt = getString(R.string.app_name)
						+ UpdateChecker.versionLabel + "\n\n"
						+ getString(R.string.prompt_download);
				new AlertDialog.Builder(this).setIcon(R.drawable.icon)
						.setTitle(R.string.prompt_new).setMessage(prompt)
						.setNegativeButton(R.string.cancel,
								new CancelClickListener(this))
						.setPositiveButton(R.string.ok,
								new DownloadClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this))
						.show();
			} else {
				UpdateChecker.checkUpdate(getApplicationContext());
				finish();
			}
		} catch (Exception e) {
			UpdateChecker.checkUpdate(getApplicationContext());
			finish();
		}
	}
}
