/*
 * Robolectric tests for three helpers: a message dialog, two image loaders and the escaping of
 * message text. The dialog test shows a Yes/No box, clicks its negative button and expects the
 * callback to receive DialogResult.No. It then checks that a plain box's positive button reads
 * "OK". The image test serves a 4×4 PNG from a local HTTP server and points the loaders at a
 * present file and an absent one. The escaping test round-trips text with quotes, a newline, a
 * non-ASCII dash and a trailing backslash.
 */
package in.cyvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import in.cyvaza.contraa.GlobalValues;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

	@Test
	public void messageBoxReportsTheButtonPressed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<DialogResult> results = new ArrayList<DialogResult>();
		MessageBox.Show(activity, "Contraa", "Unfollow?", MessageboxType.YesNo, results::add);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs whatever is queued on the main looper before the results are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(DialogResult.No), results);

		MessageBox.Show(activity, "Contraa", "Saved");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void imagesLoadOrLeaveThePlaceholder() throws Exception {
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
			// A length of -1 sends the 404 with no body, while a hit sends exactly png.size()
			// bytes.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found)
					png.writeTo(out);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Drawable placeholder = new ColorDrawable(0xff9e9e9e);
			ImageView missing = new ImageView(activity);
			missing.setImageDrawable(placeholder);
			ImageLoader loader = new ImageLoader(activity);
			loader.DisplayImage(base + "/gone.png", missing);
			// An empty URL only has to not throw, since nothing is asserted on that view.
			loader.DisplayImage("", new ImageView(activity));

			final List<String> events = new ArrayList<String>();
			ImageLazyLoader lazy = new ImageLazyLoader(activity);
			lazy.setImageSetListener(new OnImageSetListener() {
				public void onImageSet(View view) { events.add("set"); }
				public void onError(View view) { events.add("error"); }
			});
			ImageView full = new ImageView(activity);
			lazy.DisplayImage(base + "/logo.png", full);
			lazy.DisplayImage(base + "/gone.png", new ImageView(activity));
			// Polls at most 100 times, 50 ms apart (about 5 seconds), until two events arrive,
			// idling the main looper each time so that queued listener calls run.
			for (int i = 0; i < 100 && events.size() < 2; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			// A failed fetch must leave the very same placeholder instance on the view.
			assertSame(placeholder, missing.getDrawable());
			assertTrue(events.toString(), events.contains("set") && events.contains("error"));
			assertEquals(4, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void messageTextSurvivesEscapingAndPlainTextIsLeftAlone() {
		String text = "Sale \"today\"\nfor all — 50% off\\";
		String escaped = GlobalValues.escapeJavaString(text);
		// The escaped form may hold no raw newline and only characters below 0x7f, so the dash
		// must be escaped too.
		assertTrue(!escaped.contains("\n") && escaped.chars().allMatch(c -> c < 0x7f));
		assertEquals(text, GlobalValues.unescapeJavaString(escaped));
		// A backslash before a plain letter must come back unchanged.
		assertEquals("C:\\path ok", GlobalValues.unescapeJavaString("C:\\path ok"));
	}
}
