/*
 * Receives UpdateChecker results. Message 0 publishes the new version label and URL, then opens
 * UpdateActivity in dialog mode. Message 1 shows an up-to-date toast, and other values do nothing.
 */
package com.obmedor.Utility.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obmedor.pro.batterysaverplus.R;

class UpdateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		try {
			if (UpdateChecker.context != null) {
				switch (msg.what) {
				case 0:
					UpdateChecker.versionLabel = " v" + UpdateChecker.info.version;
					UpdateChecker.downloadUrl = UpdateChecker.info.url;
					// NEW_TASK is needed because the stored context may be an application context
					// rather than an activity.
					UpdateChecker.context.startActivity(new Intent(
							UpdateChecker.context, UpdateActivity.class)
							.setAction("show_update_dialog").setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				case 1:
					Toast.makeText(
							UpdateChecker.context,
							UpdateChecker.context
									.getString(R.string.update_uptodate),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} catch (Exception e) {
		}
	}
}
