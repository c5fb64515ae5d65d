/*
 * Shows the first welcome page; its continue button opens the category choice screen and closes
 * this one.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ng.amebo.AppActivity;
import ng.amebo.R;

/**
 * First-run welcome page; its button leads to the category choice.
 */
public class Onboard1Screen extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboard1_screen);

		Button continueButton = (Button) findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Onboard1Screen.this, Onboard3Screen.class));
				// Finishing here keeps this page off the back stack, so Back from the category
				// choice does not return to it.
				finish();
			}
		});
	}
}
