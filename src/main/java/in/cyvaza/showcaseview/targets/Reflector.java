/*
 * Declares access to an action bar's home button, its view and action item showcasing, for three
 * bar types.
 */
package in.cyvaza.showcaseview.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {

	View getHomeButton();

	ViewParent getActionBarView();

	void showcaseActionItem(int itemId);

	enum ActionBarType {
		STANDARD,
		APP_COMPAT,
		ACTIONBAR_SHERLOCK
	}
}
