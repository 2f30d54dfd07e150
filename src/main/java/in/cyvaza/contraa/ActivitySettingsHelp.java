/*
 * Shows a help page in a full-screen WebView, with a progress indicator posted once the view is
 * attached and hidden when the page reports it is fully loaded or the screen goes.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.cyvaza.utils.ProgressBar;

public class ActivitySettingsHelp extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.post(new Runnable() 
		{
			public void run() 
			{
				ProgressBar.show(getContext());
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
	        @Override
	        public void onProgressChanged(WebView view, int progress) 
	        {
	         // Progress below 100 is ignored, so the indicator stays up until loading completes.
	         if (progress == 100) 
	           ProgressBar.hide();
	     }
	     });
		webView.loadUrl("http://www.docs.example/app/help.html");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		ProgressBar.hide();
		super.onDestroy();
	}
	private Context getContext() 
	{
		return this;
	}
}
