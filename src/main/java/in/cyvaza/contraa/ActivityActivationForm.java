/*
 * Opening screen whose Continue button closes it and starts the login activity, and whose
 * underlined terms text opens a web page in a browsable app.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityActivationForm extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_opening_screen);

		final ActivityActivationForm form = this;
		Button buttonContinue = (Button) findViewById(R.id.buttonContinue);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(form, ActivityLogin.class);
				// finish only marks this activity to close, so the start call that follows still
				// runs, and this screen leaves the back stack.
				finish();
				startActivityForResult(myIntent, 0);
			}
		});

		TextView textViewTermsAndConditions = (TextView) findViewById(R.id.textViewTermsAndConditions);
		// OR-ing the underline flag keeps the paint flags the view already had.
		textViewTermsAndConditions.setPaintFlags(textViewTermsAndConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewTermsAndConditions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String strData = "http://app.example/docs/PrivacyAndTerms.html";
				Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            // CATEGORY_BROWSABLE limits the view intent to activities that can be opened from
	            // a web link.
	            intent.addCategory(Intent.CATEGORY_BROWSABLE);
	            intent.setData(Uri.parse(strData));
	            startActivity(intent);
			}
		});
	}

}
