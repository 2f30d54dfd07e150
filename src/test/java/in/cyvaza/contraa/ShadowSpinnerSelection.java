package in.cyvaza.contraa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own spinner shadow tells the listener of a selection at once and without the
 * row's view; a device tells it on the next layout, with the view the app's listeners read.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAdapterView {

	@RealObject
	AbsSpinner realSpinner;

	@Implementation
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
