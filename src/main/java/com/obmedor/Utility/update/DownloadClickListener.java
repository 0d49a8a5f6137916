/*
 * Handles the positive button of the update dialog. It shows a short toast and opens the store
 * page for this package, falling back to UpdateChecker.downloadUrl. It closes the activity either
 * way.
 */
package com.obmedor.Utility.update;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obmedor.pro.batterysaverplus.R;

class DownloadClickListener implements OnClickListener {
	final UpdateActivity activity;

	DownloadClickListener(UpdateActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity, activity.getString(R.string.donwload_update),
				Toast.LENGTH_SHORT).show();
		
		try {
			// The market URI is built from the running package name, so it always targets the
			// installed app's own listing.
			String url =  "market://details?id=" + activity.getPackageName();		
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			// downloadUrl is filled by UpdateHandler before the dialog opens. A failure here is
			// ignored and the activity still finishes.
			try {			
				activity.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse(UpdateChecker.downloadUrl)));
			} catch (Exception ee) {
			}
		}
		
		activity.finish();
	}
}
