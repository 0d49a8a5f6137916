/*
 * Applies the screenBrightness extra to its own window, keeping the current value when the extra
 * is absent, then starts a FinishActivityThread with this activity.
 */
package com.obmedor.powersaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class BrightensActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();		
        WindowManager.LayoutParams lp = getWindow().getAttributes();                
        lp.screenBrightness = intent.getFloatExtra("screenBrightness", lp.screenBrightness);
        getWindow().setAttributes(lp);
        FinishActivityThread finisher = new FinishActivityThread(this);
        finisher.start();
	}
		
}
