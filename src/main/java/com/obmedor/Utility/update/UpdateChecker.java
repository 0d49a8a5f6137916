/*
 * Runs one update check at a time. checkUpdate verifies connectivity, records the installed
 * versionName and starts an UpdateThread. fetchUpdate parses a remote XML file named after the
 * package's last segment and posts message 0 (newer) or 1 (current) to UpdateHandler. The parsed
 * info, the context and the labels are static state shared with UpdateHandler and the dialog
 * listeners.
 */
package com.obmedor.Utility.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.obmedor.pro.batterysaverplus.R;

public class UpdateChecker {
	static String urlPrefix = "http://downloads.example/newversion/update_";

	static UpdateThread thread = null;
	static Context context = null;

	static UpdateInfo info = null;
	private static String currentVersion = "1";
	public static String versionLabel = "";
	public static String downloadUrl = "";

	private static Handler handler = new UpdateHandler();

	public static void checkUpdate(Context ctx) {
		// While a thread is stored, later calls return at once, so repeated triggers never start
		// parallel checks.
		if (thread != null || ctx == null)
			return;
		try {
			ConnectivityManager c = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = c.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				// context is saved only when a check actually starts; UpdateHandler ignores
				// messages while it is null.
				context = ctx;
				currentVersion = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0).versionName;
				thread = new UpdateThread();
				thread.start();
				Toast.makeText(ctx, ctx.getString(R.string.check_update),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, ctx.getString(R.string.update_network),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text after the last dot, so "com.a.b" gives "b". A name with no dot, or whose
	 * only dot is first, is returned whole.
	 */
	private static String getPackageSuffix() {
		String packageName = "";
		if (context != null) {
			packageName = context.getPackageName();
			int index = packageName.lastIndexOf(".");
			if (index > 0) {
				packageName = packageName.substring(index + 1);
			}
		}
		return packageName;
	}

	static void fetchUpdate() {
		try {
			String url = urlPrefix + getPackageSuffix() + ".xml";
			UpdateParser parser = new UpdateParser(url);
			info = parser.parse();
			// A null parse result counts as up to date. An exception sends no message at all, so
			// the user sees nothing.
			if (info != null && info.isNewerThan(currentVersion))
				handler.sendEmptyMessage(0);
			else
				handler.sendEmptyMessage(1);
		} catch (Exception e) {
		}
	}

}
