/*
 * Plain stand-in for the maker's ad banner: an empty view that shows no ad.
 */
package com.obmedor.Utility;

import android.content.Context;
import android.view.View;

public class NoticeController extends View {

	public NoticeController(Context context, String id, String extra, int xmlRes, int flags) {
		super(context);
	}

	/** No ad text. */
	public String getAdInfo() {
		return "";
	}
}
