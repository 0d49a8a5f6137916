/*
 * Button listener that finishes the UpdateActivity it was built with, whichever button was
 * clicked.
 */
package com.obmedor.Utility.update;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final UpdateActivity activity;

	CancelClickListener(UpdateActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
