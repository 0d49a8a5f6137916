/*
 * Shows the root layout. When its OK button is pressed, it opens a web page in a viewer, picking
 * the page by the device's country: one for mainland China, one for Taiwan or Hong Kong, and
 * another for everywhere else.
 */
package com.obmedor.powersaver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obmedor.pro.batterysaverplus.R;

public class RootActivity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {

		try
		{
			String country = this.getResources().getConfiguration().locale.getCountry();
			String url = "";
			if (country.equalsIgnoreCase("CN"))
			{
				url = "http://www.007sj.com/wap/phonechs.htm";
			}
			else if (country.equalsIgnoreCase("TW")||country.equalsIgnoreCase("HK"))
			{
				url = "http://www.007sj.com/wap/phonecht.htm";
			}
			else
			{
				url = "http://www.unlockroot.com/wap/phone.htm";

			}
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			this.startActivity(intent);
			
		} catch (Exception e) {
			
		}
		// Runs even when no app can open the page, so the activity closes after any tap.
		finish();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.root);
		
		

		
		View button = this.findViewById(R.id.button_ok);
		button.setOnClickListener(this);
	}

}
