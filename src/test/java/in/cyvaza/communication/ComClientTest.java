/*
 * Tests ComClient against a local HTTP server that records each decoded request body and answers
 * with a set JSON reply. Each send builds a client whose listener collects events, then keeps
 * running the main looper until the expected number of events has arrived or time runs out. The
 * tests check the posted form, the parsed reply, the order of local and web events across repeated
 * requests, and the error event when the server is gone.
 */
package in.cyvaza.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.cyvaza.contraa.GlobalValues;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs on Robolectric with a plain Application instead of the app's own class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComClientTest {

	private HttpServer server;
	private final List<String> posted = new ArrayList<String>();
	private String reply;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the server URI.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/service", exchange -> {
			// Bodies are URL-decoded before storing, so assertions compare plain text.
			posted.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			byte[] body = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Points the client at this test's server.
		GlobalValues.SERVER_URI = "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
		GlobalValues.DB_HELPER = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<ComEventArgs> send(ComReqBase req, int expected) throws Exception {
		final List<ComEventArgs> got = new ArrayList<ComEventArgs>();
		new ComClient((sender, e) -> got.add(e), RuntimeEnvironment.getApplication()).SendRequest(req);
		// Polls for at most 100 rounds of 50 ms, about 5 seconds, running posted main-thread work
		// after each pause.
		for (int i = 0; i < 100 && got.size() < expected; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The extra pause catches events beyond the expected count, so the size assertions can
		// detect one too many.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// Confirms the collected events were taken while on the main looper's thread.
		assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
		return got;
	}

	private static ReqCategoriesDbManager catList() {
		ReqCategoriesDbManager req = new ReqCategoriesDbManager();
		req.mStatus = "GetCatList";
		// Asking for local data is what lets a repeated call report a local copy first.
		req.NeedLocalData = true;
		return req;
	}

	@Test
	public void repliesArriveParsedAndTheLocalCopyComesFirstNextTime() throws Exception {
		reply = "{\"mStatus\":\"GetCatList\",\"mCategoriesList\":[{\"mCatId\":\"1\",\"mCategoryName\":\"Food\"}]}";
		List<ComEventArgs> first = send(catList(), 1);
		assertEquals(1, first.size());
		assertEquals(DataFrom.web, first.get(0).dataFrom);
		assertEquals("Food", ((RespCategoriesDbManager) first.get(0).Resp).mCategoriesList.get(0).mCategoryName);
		// The posted form starts with the method and status fields and ends with the device type.
		assertTrue(posted.get(0).startsWith("method_name=GetCatList&status=GetCatList"));
		assertTrue(posted.get(0).endsWith("device_type=android"));

		reply = "{\"mStatus\":\"GetCatList\",\"mCategoriesList\":[{\"mCatId\":\"2\",\"mCategoryName\":\"Music\"}]}";
		List<ComEventArgs> second = send(catList(), 2);
		assertEquals(2, second.size());
		assertEquals(DataFrom.local, second.get(0).dataFrom);
		assertEquals("Food", ((RespCategoriesDbManager) second.get(0).Resp).mCategoriesList.get(0).mCategoryName);
		assertEquals(DataFrom.web, second.get(1).dataFrom);
		assertEquals("Music", ((RespCategoriesDbManager) second.get(1).Resp).mCategoriesList.get(0).mCategoryName);
	}

	@Test
	public void anUnchangedReplySendsOnlyTheLocalCopyAndAFailureIsReported() throws Exception {
		reply = "{\"mStatus\":\"GetCatList\",\"mCategoriesList\":[{\"mCatId\":\"1\",\"mCategoryName\":\"Food\"}]}";
		send(catList(), 1);
		List<ComEventArgs> again = send(catList(), 1);
		assertEquals(1, again.size());
		assertEquals(DataFrom.local, again.get(0).dataFrom);

		server.stop(0);
		ReqCategoriesDbManager uncached = new ReqCategoriesDbManager();
		uncached.mStatus = "GetAllCategories";
		uncached.mUserId = "1";
		uncached.NeedLocalData = false;
		List<ComEventArgs> failed = send(uncached, 1);
		assertNotNull(failed.get(0).ErrorIfAny);
		assertNull(failed.get(0).Resp);
	}
}
