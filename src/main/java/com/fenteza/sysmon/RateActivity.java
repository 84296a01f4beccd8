/*
 * Shows the rating prompt that MainActivity opens, with an icon in the title and three buttons.
 * One RateDialogClickListener, given this activity and all three buttons, handles every click.
 */
package com.fenteza.sysmon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

public class RateActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left-icon window feature must be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.rate_activity);
		setTitle(getString(R.string.rate_title_str));
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
        Button dialogRate = (Button)findViewById(R.id.rate_btn_ok);
        Button dialogLater = (Button)findViewById(R.id.rate_btn_cancel);
        Button dialogNever = (Button)findViewById(R.id.rate_btn_never);

        RateDialogClickListener listener = new RateDialogClickListener(this, dialogRate, dialogLater, dialogNever);
		dialogRate.setOnClickListener(listener);
		dialogLater.setOnClickListener(listener);
		dialogNever.setOnClickListener(listener);

	}	
}
