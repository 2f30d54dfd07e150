/*
 * Drives the app's file movement under Robolectric with native graphics, so bitmaps really encode
 * and decode. The first test signs up with a cropped picture and reads back the logo URL the
 * account reports. It then saves images from the image viewer, including a download that fails and
 * a sign-up whose picture file is gone. The second test saves a queued FileInfo through
 * FileInfoCollection and loads it back. The third cancels a download from a slow local HTTP
 * server, then checks the reported events and the disk.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;

import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileInfoCollection;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTransferTest extends AppHarness {

	/**
	 * Unchecked cast: the VerifyUser answer's mUsersInfo entry is read as a list of maps, and its
	 * first element is taken as the matching account.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> user(String email, String password) throws Exception {
		return ((List<Map<String, Object>>) call("method_name", "VerifyUser", "status", "select", "email", email,
				"password", password).get("mUsersInfo")).get(0);
	}

	@Test
	public void aSignUpsCroppedLogoUploadsAndItsImageDownloadsToContraaImages() throws Exception {
		ActivitySimpleSignUp signUp = Robolectric.buildActivity(ActivitySimpleSignUp.class).setup().get();
		((EditText) signUp.findViewById(R.id.editText_FisrtName)).setText("Ann");
		((EditText) signUp.findViewById(R.id.editText_LastName)).setText("Lee");
		((EditText) signUp.findViewById(R.id.editText_Email)).setText("ann@example.in");
		((EditText) signUp.findViewById(R.id.editText_signUpPassword)).setText("secret");
		// A 300 by 200 bitmap filled with one solid color stands in for the cropper's output, so
		// the width read back from the served logo can be checked against 300.
		Bitmap cropped = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff1565c0);
		// The cropped bitmap is handed to the sign-up screen under the "data" extra, as a finished
		// result, before Create Account is pressed.
		signUp.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		signUp.findViewById(R.id.buttonCreateAccount).performClick();
		assertEquals(ActivityLogin.class.getName(), started(signUp).getComponent().getClassName());

		// The logo field is a URL, and the stored picture is fetched from it directly. A decoded
		// width of 300 shows the upload kept the cropped size.
		String logo = (String) user("ann@example.in", "secret").get("mLogo");
		Bitmap served = BitmapFactory.decodeStream(new URL(logo).openStream());
		assertEquals(300, served.getWidth());

		ActivityShowImage.mImageUrl = logo;
		ActivityShowImage show = Robolectric.buildActivity(ActivityShowImage.class).setup().get();
		MenuBuilder menu = new MenuBuilder(show);
		show.onCreateOptionsMenu(menu);
		// The save button is the menu item's action view, so it is clicked directly rather than
		// selected as a menu item.
		menu.findItem(R.id.action_save).getActionView().performClick();
		File saved = new File(Environment.getExternalStorageDirectory(),
				"Contraa/Contraa Images/" + logo.substring(logo.lastIndexOf('/') + 1));
		// The save finishes off the main thread, so the check polls until the file is non-empty
		// and also decodes as a bitmap, not merely exists.
		waitFor("the image is saved where the app keeps them", () -> saved.length() > 0
				&& BitmapFactory.decodeFile(saved.getPath()) != null);
		// A picture with a short name is kept too, and a download that fails ends its dialog.
		ActivityShowImage.mImageUrl = "http://127.0.0.1:1/ab.png";
		ActivityShowImage shortName = Robolectric.buildActivity(ActivityShowImage.class).setup().get();
		shortName.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		// Nothing listens on port 1, but selecting save for this short name still leaves exactly
		// one entry whose name starts with "ab_" in the images folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Contraa/Contraa Images").list((dir, name) -> name.startsWith("ab_")).length == 1);
		menu = new MenuBuilder(shortName);
		shortName.onCreateOptionsMenu(menu);
		menu.findItem(R.id.action_save).getActionView().performClick();
		// The click goes through the action view this time, and the download to the unreachable
		// port must fail and dismiss the progress dialog rather than leave it showing.
		waitFor("the failed download's dialog ends", () -> !shortName.barProgressDialog.isShowing());
		// A logo that fails to upload still leaves the new account at the login.
		ActivitySimpleSignUp again = Robolectric.buildActivity(ActivitySimpleSignUp.class).setup().get();
		((EditText) again.findViewById(R.id.editText_FisrtName)).setText("Bea");
		((EditText) again.findViewById(R.id.editText_LastName)).setText("Lee");
		((EditText) again.findViewById(R.id.editText_Email)).setText("bea@example.in");
		((EditText) again.findViewById(R.id.editText_signUpPassword)).setText("secret");
		again.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Deleting the file behind mStrPicturePath makes the logo upload fail. The account must
		// still be created and the login screen started.
		new File((String) ReflectionHelpers.getField(again, "mStrPicturePath")).delete();
		again.findViewById(R.id.buttonCreateAccount).performClick();
		assertEquals(ActivityLogin.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void aQueuedFileWhoseNameHoldsASemicolonOrHashIsKept() throws Exception {
		// The activity is built but not set up, since it only serves as the Context that Save and
		// Load take.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		FileInfo file = new FileInfo();
		// The name and path carry ';', '#' and '%', so the Save and Load round trip checks these
		// characters return unchanged and still match through exist.
		file.FileName = "deals;#1%.png";
		file.FilePath = "/sdcard/Contraa/deals;#1%.png";
		file.UserId = "7";
		file.Length = 2048;
		FileInfoCollection queue = new FileInfoCollection();
		queue.add(file);
		queue.Save(activity);
		FileInfoCollection loaded = FileInfoCollection.Load(activity);
		assertEquals(1, loaded.fileInfoCollection.size());
		assertEquals("deals;#1%.png", loaded.getAt(0).FileName);
		assertTrue(loaded.exist(file));
	}

	@Test
	public void aCancelledDownloadEndsInAnErrorAndLeavesNoFile() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// The declared length is 1 << 20 = 1,048,576 bytes, exactly 64 writes of 16,384 bytes.
			// At 20 ms per write the body takes about 1.3 s, so a cancel after 100 ms lands
			// mid-stream.
			exchange.sendResponseHeaders(200, 1 << 20);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 64; i++) {
					out.write(new byte[1 << 14]);
					out.flush();
					Thread.sleep(20);
				}
			} catch (Exception e) {
			}
		});
		slow.start();
		final List<String> events = new ArrayList<String>();
		FileTransferAgent agent = new FileTransferAgent(Robolectric.buildActivity(Activity.class).get(),
				new IFileTransferEvents() {
					public void OnError(FileInfo info, Exception e) { events.add("error " + e.getMessage()); }
					// Only a completed transfer is recorded, so a "done" entry would show the
					// cancel had no effect.
					public void OnProgress(FileInfo info, int progress, Boolean completed) { if (completed) events.add("done"); }
				}, FileTransferDirection.Download, "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.bin", "big.bin");
		agent.setDownloadType("file");
		agent.doTransfer();
		// The pause lets the transfer start reading before it is cancelled.
		Thread.sleep(100);
		agent.cancelDownload();
		waitFor("the transfer ends", () -> !events.isEmpty());
		slow.stop(0);
		// Exactly one event is expected: the cancellation error with its message and no
		// completion.
		assertEquals(List.of("error Download cancelled"), events);
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "Contraa/Downloads/big.bin").exists());
	}
}
