/*
 * Shows one app-wide busy indicator at a time: a ProgressDialog, a popup centered on screen, or a
 * full-width popup at the top. The top popup is tall enough to span the status bar and action bar
 * plus 25 dp. Every show method calls hide first, which dismisses and clears whatever the static
 * fields hold, so at most one of the three is referenced at any time.
 */
package in.cyvaza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;

public class ProgressBar {

	private static ProgressDialog m_progressbar;
	private static PopupWindow m_popupProgressWindow;
	private static PopupWindow m_popupHorizontalProgressWindow;
	private static View m_viewProgress;
	private static View m_viewProgressHorizontal;

	/**
	 * The back button dismisses the dialog, but touching outside it does not.
	 */
	public static void ShowSpecial(Context context) {
		
		hide();

			m_progressbar = ProgressDialog.show(context, "", "Please wait a while");

			m_progressbar.setCancelable(true);
			m_progressbar.setCanceledOnTouchOutside(false);
	}

	/**
	 * One flag controls both back-button and outside-touch cancelling.
	 */
	public static void ShowSpecial(Context context,final boolean  isCancelable) {

		hide();

		m_progressbar = ProgressDialog.show(context, "", "Please wait a while");

		m_progressbar.setCancelable(isCancelable);
		m_progressbar.setCanceledOnTouchOutside(isCancelable);
	}

	/**
	 * context must be an ActionBarActivity, since the height calculation casts it to one.
	 */
	public static void showHorizontal(Context context){

		hide();

		initializeHorizontalPopup(context);
		
		m_popupHorizontalProgressWindow.showAtLocation(m_viewProgressHorizontal, Gravity.TOP, 0, 0);
	}

	public static void show(Context context) {
		
		hide();

		initializePopup(context);
		
		m_popupProgressWindow.showAtLocation(m_viewProgress, Gravity.CENTER, 0, 0);

	}
	
	public static boolean isShowing(){

		boolean result=false;
		
		try {
			// Only the first non-null field is consulted, which is enough because hide clears all
			// of them before any show. Any exception yields false.
			if (m_progressbar!=null) {
				
				result=m_progressbar.isShowing();
			}else if (m_popupHorizontalProgressWindow!=null) {
				
				result=m_popupHorizontalProgressWindow.isShowing();
			}else if (m_popupProgressWindow!=null) {
				
				result=m_popupProgressWindow.isShowing();
			}
		} catch (Exception e) {
		}
		
		return result;
	}

	public static void hide() {
		
		try {
			
			if(m_progressbar!=null) {

				// dismiss takes the dialog off its window as well as out of sight.
				m_progressbar.dismiss();

				m_progressbar=null;
			}
			
			// Popups are dismissed only if showing, but their fields are cleared either way.
			if (m_popupHorizontalProgressWindow!=null && m_popupHorizontalProgressWindow.isShowing()) {
				m_popupHorizontalProgressWindow.dismiss();
			}
			
			m_viewProgressHorizontal=null;
			m_popupHorizontalProgressWindow=null;
			
			if (m_popupProgressWindow!=null && m_popupProgressWindow.isShowing()) {
				
				m_popupProgressWindow.dismiss();	
			}
			
			m_viewProgress=null;
			m_popupProgressWindow=null;
			
		} catch (Exception e) {
			
			// Clears the dialog and the centered popup even if dismissing an indicator threw.
			m_progressbar=null;
			m_viewProgress=null;
			m_popupProgressWindow=null;
			e.printStackTrace();
		}
	}

	private static void initializePopup(Context context) {
		// get a reference to the system layout inflater.

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// inflate the popup layout declared in xml.

				m_viewProgress = inflater.inflate(R.layout.layout_progressbar, null);

				TextView viewText=(TextView)m_viewProgress.findViewById(R.id.layout_ordering_popup_lbl_sending);
				viewText.setText("Please wait a while");
				
				// Wraps its content, so the popup's size follows the inflated layout.
				m_popupProgressWindow = new PopupWindow(m_viewProgress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private static void initializeHorizontalPopup(Context context) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				m_viewProgressHorizontal = inflater.inflate(R.layout.layout_progress_horizontal, null);
				
				
				// Both heights come back in pixels and are turned into dp by dividing by the
				// density, truncating toward zero.
				int statusBarHeight=getTopStatusBarHeight((Activity) context);
				int actionBarHeight=getActionBarHeight((ActionBarActivity) context);
				
				statusBarHeight=(int) (statusBarHeight/GlobalValues.getDensity((Activity) context));
				actionBarHeight=(int) (actionBarHeight/GlobalValues.getDensity((Activity) context));
				
				//convert to px
				int pixels=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25+statusBarHeight+actionBarHeight, 
									             context.getResources().getDisplayMetrics());
				// Height example at density 2 with a 50 px status bar and a 112 px action bar: 25
				// + 25 + 56 = 106 dp, which is 212 px.
				m_popupHorizontalProgressWindow = new PopupWindow(m_viewProgressHorizontal, LayoutParams.MATCH_PARENT,pixels);
	}
	
	public static int getTopStatusBarHeight(Activity activity) {
		
		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		 
		// Returns, in pixels, the top edge of the window's visible display frame, which is the
		// height taken by the status bar when it is shown.
		return rect.top;
	}
	
	private static int getActionBarHeight(ActionBarActivity activity) {
		  int actionBarHeight=activity.getSupportActionBar().getHeight();
		  // When the live height reads 0, the theme's actionBarSize attribute is used instead.
		  if (actionBarHeight != 0)
		      return actionBarHeight;
		   
		  final TypedValue typedValue = new TypedValue();
		  // API 11 and above resolve the framework attribute, and older releases resolve the
		  // support library's own; if neither resolves, the result stays 0.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		      if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
		          actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data ,activity.getResources().getDisplayMetrics());
		      }
		  } else if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
		      actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,activity.getResources().getDisplayMetrics());
		   
		  return actionBarHeight;
		}
}
