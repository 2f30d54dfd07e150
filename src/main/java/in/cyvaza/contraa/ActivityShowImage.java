/*
 * Displays one image full screen. The static mImageUrl must be set before the activity starts,
 * because onCreate reads it at once. A thumbnail is shown first through the shared loader; a
 * second loader then fetches the full image while an overlay stays visible until the image is set
 * or fails. Tapping the image toggles the action bar. The save action downloads the original file
 * behind a progress dialog driven by FileTransferAgent callbacks, and saveImageLocally can also
 * write the displayed bitmap as a PNG.
 */
package in.cyvaza.contraa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.GalleryImageView;
import in.cyvaza.utils.ImageLazyLoader;
import in.cyvaza.utils.OnImageSetListener;
import in.cyvaza.utils.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityShowImage  extends ActionBarActivity 
{
	GalleryImageView imageView;
	/**
	 * Passed in statically rather than through the intent. The save button and saveImageLocally
	 * read it later too, so it must stay set while this activity is open.
	 */
	public static String  mImageUrl;
	ProgressDialog barProgressDialog;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.layout_show_image);
		imageView=(GalleryImageView)findViewById(R.id.imageZoomerGallery);
		imageView.setImageResource(R.drawable.default_image);
		String thumbNailImage=mImageUrl.substring(0,mImageUrl.lastIndexOf("."));
		thumbNailImage+="_thumb."+mImageUrl.substring(mImageUrl.lastIndexOf(".")+1);
		GlobalValues.IMAGE_LOADER.DisplayImage(thumbNailImage,imageView);
		imageView.setBackgroundColor(Color.BLACK);
		final RelativeLayout layoutRoot=(RelativeLayout)findViewById(R.id.relativeLayoutGallery);
		// Deferred with post so the overlay and the full-size load begin after the view is laid
		// out, by which point the thumbnail is already showing.
		imageView.post(new Runnable() 
    	{
			public void run() 
			{
				layoutRoot.setVisibility(View.VISIBLE);
				ImageLazyLoader lazy=new ImageLazyLoader(getBaseContext());
				lazy.setImageSetListener(new OnImageSetListener() 
				{
					
					@Override
					public void onImageSet(View v) 
					{
						layoutRoot.setVisibility(View.GONE);
					}

					@Override
					public void onError(View v) {
						layoutRoot.setVisibility(View.GONE);
					}
				});
				lazy.DisplayImage(mImageUrl,imageView);
			}
		});
		mContext=this;
		imageView.setOnClickListener(onImageviewClick);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.gallery);
		actionBar.setTitle("Image Viewer");
		ActivityHome.LOAD_ADDS=false;	
	}
	
	View.OnClickListener onImageviewClick=new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Passes the current showing state, which setActionBarVisibility inverts, so each tap
			// flips the bar.
			setActionBarVisibility(getSupportActionBar().isShowing());
			
		}
	};
	private void setActionBarVisibility(boolean isVisible) 
	{

		ActionBar ab = getSupportActionBar();
		if (ab != null) 
		{

			if (!isVisible) {
				ab.show();
			} else {
				ab.hide();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		case  R.id.action_save:
			{
				// The save runs synchronously on the UI thread between showing and hiding the
				// progress indicator.
				ProgressBar.ShowSpecial(this);
				saveImageLocally();
				ProgressBar.hide();
				ret = true;
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	// Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_show_image, menu);
	        // The save item carries a Button as its action view; the click listener set on that
	        // button below starts the download.
	        SupportMenuItem saveItem = (SupportMenuItem)menu.findItem(R.id.action_save);
	        Button button = (Button) saveItem.getActionView();
	        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white_24dp, 0, 0, 0);
	        button.setBackgroundResource(R.drawable.actionbar_overlay_selector);
	        button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Without a connection only a toast is shown, and no dialog or transfer is
	            	// started.
	            	if (!GlobalValues.isConnectingToInternet(v.getContext())) {

						Toast.makeText(v.getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

					} else {
	            	
	            	
	            	
	            	// The download takes the URL's last path segment as its file name, so
	            	// "a/b/photo.jpg" gives "photo.jpg".
	            	String strFileName=mImageUrl.substring(mImageUrl.lastIndexOf("/")+1);

	            	barProgressDialog = new ProgressDialog(mContext);

	        		barProgressDialog.setTitle("Downloading ...");
	        		barProgressDialog.setMessage("Downloading in progress ...");
	        		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                barProgressDialog.setCanceledOnTouchOutside(false);
	                barProgressDialog.setProgress(0);
	        		// A max of 100 matches the percent values that OnProgress passes to
	        		// setProgress.
	        		barProgressDialog.setMax(100);
	        		barProgressDialog.show();
	            	
	            	FileTransferAgent agent=new FileTransferAgent(v.getContext(), event,FileTransferDirection.Download , mImageUrl,strFileName);
	            	FileTransferAgent.FOLDER_NAME = "Contraa Images";
	            	agent.doTransfer();
					}	
	            }
	        });

	        return super.onCreateOptionsMenu(menu);
	    }
	 
	 IFileTransferEvents event=new IFileTransferEvents()
	 {

		@Override
		public void OnProgress(FileInfo file, int percent, Boolean bIsfinished)
		{
			// The finished callback dismisses the dialog, shows the toast and, when a FileInfo is
			// given, passes its LocalPath to refreshGallery; every other callback only moves the
			// bar.
			if ( bIsfinished)
			{
				barProgressDialog.dismiss();
				displayToast();
				if (file != null)
				{
					GlobalValues.refreshGallery(mContext, new File(
							file.LocalPath), file.LocalPath);
				}
			}
			else
			{
				barProgressDialog.setProgress(percent);
			}
		}

		@Override
		public void OnError(FileInfo file, Exception ex) 
		{
			barProgressDialog.dismiss();
			Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
		
	 };
	 
	 

	 
	 private void displayToast() 
		{
			// The toast is posted to the UI thread, so displayToast works whichever thread
			// delivers the transfer callbacks.
			runOnUiThread(new Runnable() 
	    	{
				@Override
				public void run() 
				{
					Toast.makeText(mContext, "Image saved to Contraa Images", Toast.LENGTH_LONG).show();
				}
				
			});
		}
    /**
     * Writes the bitmap currently in imageView, which must be a BitmapDrawable, into a
     * Contraa/Contraa Images folder on external storage, creating the folder if it is missing.
     * Returns the absolute path, or null when no file was created.
     */
    private String  saveImageLocally()
    {
    	Bitmap bitmap=((BitmapDrawable)imageView.getDrawable()).getBitmap();
    	File destFolder=new File(Environment.getExternalStorageDirectory()+File.separator + "Contraa" + File.separator + "Contraa Images" +File.separator);
    	if ( destFolder.exists()==false)
    		destFolder.mkdirs();
    	File outputFile=null;
		try
		{
			String strFileName=mImageUrl.substring(mImageUrl.lastIndexOf("/")+1);
	    	// createTempFile inserts generated digits between prefix and suffix, so "photo.jpg"
	    	// becomes "photo" followed by digits and ".png", and repeated saves never overwrite
	    	// one another. The prefix must have three characters, so "ab.jpg" gives "ab_".
	    	String prefix=strFileName.substring(0,strFileName.lastIndexOf("."));
	    	while (prefix.length()<3)
	    		prefix+="_";
	    	outputFile = File.createTempFile(prefix,".png",destFolder);
			
		} catch (IOException e1)
		{
		
		}
    	try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality argument of 90 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            Toast.makeText(this, "Image saved to "+outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
         

    	}catch(Exception e)
    	{
    		
    	}
    	// the temp file could not be created
    	if ( outputFile == null)
    		return null;
    	return outputFile.getAbsolutePath();
  	
    }
    

	
}
