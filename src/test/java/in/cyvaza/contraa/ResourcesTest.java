/*
 * Inflates every layout file under src/main/res/layout with the app theme, then checks that the
 * country list holds more than 200 entries, so a broken layout or country resource fails the run.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import in.cyvaza.utils.CountryList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void everyLayoutInflatesAndTheCountriesDecode() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
		activity.setTheme(R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(activity);
		FrameLayout parent = new FrameLayout(activity);
		// The path is relative to the working directory; if the folder is not there, list()
		// returns null and the loop throws NullPointerException.
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.replace(".xml", "");
			try {
				// The file name less ".xml" must match a field of R.layout; a missing field throws
				// NoSuchFieldException, which is checked and so is not caught below.
				assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
			} catch (RuntimeException e) {
				// Inflation failures are runtime exceptions; rewrapping them puts the failing
				// layout's name in the report.
				throw new AssertionError("layout " + name, e);
			}
		}
		assertTrue(new CountryList(activity).getAllCountries().getCount() > 200);
	}
}
