package in.cyvaza.contraa;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Where an account whose allowed days are used up lands: the app must be bought to send more.
 */
public class ActivityContraaPurchase extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contraa_purchase);
		getSupportActionBar().setTitle("Buy Contraa");
	}
}
