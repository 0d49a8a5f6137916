/*
 * Finishes the UpdateActivity it holds when its dialog is cancelled rather than answered through a
 * button.
 */
package com.obmedor.Utility.update;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final UpdateActivity activity;

	DialogCancelListener(UpdateActivity ac) {
		activity = ac;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
