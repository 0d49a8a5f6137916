/*
 * Opens PowerSaverActivity as soon as it is created, then finishes itself.
 */
package com.obmedor.pro.batterysaverplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmedor.powersaver.PowerSaverActivity;

public class LoadActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, PowerSaverActivity.class);
            startActivity(intent);
		// Finishing keeps this screen off the back stack, so Back from PowerSaverActivity skips
		// it.
		finish();
	}
}
