/*
 * Plays the video whose URI arrives in the "VideoPath" intent extra, with standard media controls
 * anchored to the VideoView. A progress indicator covers the wait until the player is prepared,
 * and playback then starts. On a playback error a message box is shown, and its OK button closes
 * the activity. Every exit path stops playback before finishing.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

public class ActivityMessageVideo extends Activity 
{
	VideoView videoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_view_video_message);
			videoView = (VideoView) findViewById(R.id.my_video_view);
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("VideoPath")));
			videoView.setOnPreparedListener(onPreparedListener);
			videoView.setOnErrorListener(onVideoErrorListener);
			// Posted so the indicator is shown after the view is attached rather than during
			// onCreate itself.
			videoView.post(new Runnable() 
			{
				public void run() 
				{
					ProgressBar.show(getContext()); 
				}
			});
		}
		catch ( Exception ee)
		{
			Log.i("Error",ee.getMessage());
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
            		// Playback is stopped before leaving, the same as in onBackPressed and the
            		// error dialog.
            		videoView.stopPlayback();
                	finish();
                  ret = true;
                  break;
          default:
              ret = super.onOptionsItemSelected(item);
              break;
        }

        return ret;
    }

	MediaPlayer.OnPreparedListener onPreparedListener=new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) 
		{
			ProgressBar.hide();
			videoView.start();
		}
	};
MediaPlayer.OnErrorListener onVideoErrorListener=new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) 
		{
			ProgressBar.hide(); 
			MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Sory can't play this video", MessageboxType.OK, iOnErrorMessageboxButtonClick);
			// Returning true marks the error as handled, so the player does not go on to report
			// completion.
			return true;
		}
	};
	
	IOnMessageboxButtonClickListener iOnErrorMessageboxButtonClick=new IOnMessageboxButtonClickListener() 
	{
	
		@Override
		public void onButtonClick(DialogResult dialogResult) 
		{
			if (DialogResult.OK==dialogResult)
			{
				
				ProgressBar.hide(); 
				videoView.stopPlayback();
				finish();
			}
			
		
		}
	};	
	/**
	 * Gives the activity as a Context inside the anonymous listeners, where this would name the
	 * listener itself.
	 */
	private Context getContext() 
	{
		return this;
	}
	@Override
	public void onBackPressed() 
	{
		videoView.stopPlayback();
		finish();
		
	}
}
