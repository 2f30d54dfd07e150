/*
 * Stand-in for the Contraa back end, which is not part of the app and can't be had here.
 * It answers the app's form POSTs (method_name plus the request's fields) with the JSON the
 * app's Resp* classes read, keeps users, follows, messages and uploads in memory for as long as
 * it runs, and serves every media URL it hands out by GET.
 *
 * Start (from the project root): java stubs/server/contraa/backend/ContraaBackend.java [port] [latestVersion]
 * The port defaults to 8085, where the app's server_uri setting points; latestVersion is the
 * version the update check answers (default 1.0). Categories and Contraa Daily posts are the
 * operator's content, read from stubs/server/data (or the folder the contraa.data property names).
 */
package contraa.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ContraaBackend {

	/** The length of every account's trial, in days. */
	static final int ALLOWED_DAYS = 30;
	static final int PAGE = 20;
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] USER_FIELDS = { "mUserId", "mUserType", "mUserPassword", "mFirstName", "mLastName",
			"mCaption", "mCity", "mState", "mCountry", "mLogo", "mPhoneNumber", "mEmailId", "mPrivacy",
			"mRegistrationMode", "mLogoTimeStamp", "mCategoryId", "mIsActive", "mSubscriptionCode" };

	public static class User {
		final Map<String, String> f = new HashMap<String, String>();
		public LocalDateTime created = LocalDateTime.now();
		public String gcmId;

		String get(String key) {
			String v = f.get(key);
			return v == null ? "" : v;
		}
	}

	static class Follow {
		final String user, vendor;
		boolean active, notified;

		Follow(String user, String vendor, boolean active) {
			this.user = user;
			this.vendor = vendor;
			this.active = active;
		}
	}

	static class Ad {
		String id, vendor, type, title, message, logo = "", active = "yes";
		LocalDateTime time = LocalDateTime.now();
		final Set<String> recipients = new HashSet<String>();
		final Map<String, LocalDateTime> viewed = new HashMap<String, LocalDateTime>();
		final Set<String> notified = new HashSet<String>();
		final Set<String> reportedBy = new HashSet<String>();
	}

	static class Post {
		String id, type, message, logo;
		LocalDateTime time;
	}

	final File dataDir;
	final File uploadDir;
	final String latestVersion;
	public final List<User> users = new ArrayList<User>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Ad> ads = new ArrayList<Ad>();
	final List<String[]> categories = new ArrayList<String[]>();
	final List<Post> posts = new ArrayList<Post>();
	final Map<String, Set<String>> postsNotified = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> postsSeen = new HashMap<String, Set<String>>();
	HttpServer server;
	String base;

	public ContraaBackend(File dataDir, String latestVersion) throws IOException {
		this.dataDir = dataDir;
		this.latestVersion = latestVersion;
		uploadDir = Files.createTempDirectory("contraa-uploads").toFile();
		for (String line : Files.readAllLines(new File(dataDir, "categories.txt").toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				categories.add(line.split("\\|"));
		for (String line : Files.readAllLines(new File(dataDir, "daily.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] p = line.split("\\|", -1);
			Post post = new Post();
			post.id = p[0];
			post.time = parseDay(p[1]);
			post.type = p[2];
			post.message = p[3];
			post.logo = p[4];
			posts.add(post);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss", or "today HH:mm:ss" / "today-N HH:mm:ss" for a day relative to now. */
	static LocalDateTime parseDay(String text) {
		if (!text.startsWith("today"))
			return LocalDateTime.parse(text, STAMP);
		String[] p = text.split(" ");
		int back = p[0].length() > 5 ? Integer.parseInt(p[0].substring(6)) : 0;
		return LocalDateTime.parse(LocalDate.now().minusDays(back) + " " + p[1], STAMP);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		ContraaBackend backend = new ContraaBackend(new File(System.getProperty("contraa.data", "stubs/server/data")),
				args.length > 1 ? args[1] : "1.0");
		backend.start(port);
		System.out.println("Contraa back end on " + backend.base + "/service");
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestMethod().equals("POST")) {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String json;
				synchronized (this) {
					json = json(call(form));
				}
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				serveGet(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"mStatus\":\"error\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	void serveGet(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("AppVersionChecker.php")) {
			send(ex, 200, "application/json; charset=utf-8", json(map("version", latestVersion)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = path.startsWith("/media/") ? mediaFile(path.substring(7)) : null;
		if (file == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	/** A stored file, or what the app derives from one: an image's "_thumb" and a video's ".jpg" frame. */
	File mediaFile(String name) {
		if (name.contains("/") || name.contains(".."))
			return null;
		for (File dir : new File[] { uploadDir, new File(dataDir, "media") }) {
			File f = new File(dir, name);
			if (f.isFile())
				return f;
			int dot = name.lastIndexOf('.');
			if (dot < 0)
				continue;
			String stem = name.substring(0, dot), ext = name.substring(dot);
			File[] files = dir.listFiles();
			for (File other : files == null ? new File[0] : files) {
				String o = other.getName();
				int odot = o.lastIndexOf('.');
				if (odot < 1)
					continue;
				// The app asks for an image's thumbnail at its name plus "_thumb": the image itself
				// serves.
				if (stem.endsWith("_thumb") && o.endsWith(ext)
						&& o.substring(0, odot).equals(stem.substring(0, stem.length() - 6)))
					return other;
				// A video's frame is asked for at its name with ".jpg".
				if (ext.equals(".jpg") && o.substring(0, odot).equals(stem) && "video".equals(contentType(o)))
					return new File(dataDir, "media/video_frame.png");
			}
		}
		return null;
	}

	static String contentType(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (List.of("jpg", "jpeg", "png", "gif", "bmp").contains(ext))
			return "image";
		if (List.of("mp4", "3gp", "avi", "mpg", "mpeg", "mkv", "webm").contains(ext))
			return "video";
		if (List.of("mp3", "wav", "amr", "m4a", "aac", "ogg").contains(ext))
			return "audio";
		return "file";
	}

	// ---------------------------------------------------------------- the methods

	public Map<String, Object> call(Map<String, String> q) throws IOException {
		String method = q.getOrDefault("method_name", "");
		String status = q.containsKey("Status") ? q.get("Status") : q.getOrDefault("status", "");
		switch (method) {
		case "VerifyUser": return verifyUser(q, status);
		case "AddUser": return addUser(q, status);
		case "AddUserFromSocialMedia": {
			User u = byEmail(q.get("Email"));
			if (u == null)
				u = createUser(q);
			return users(status, List.of(u), null);
		}
		case "GetSubscribedVendors": return subscribedVendors(q, status);
		case "GetLimitedVendors": return limitedVendors(q, status);
		case "UpdateUser": return updateUser(q, status);
		case "DeleteAccount": return changeUser(q, status, "mIsActive", "no");
		case "ChangePassword": return changeUser(q, status, "mUserPassword", q.get("newpassword"));
		case "ChangeAccountType": return changeAccountType(q, status);
		case "ChangePrivacy": return changeUser(q, status, "mPrivacy", q.get("privacy"));
		case "GetSubscriptionCode": {
			List<User> found = new ArrayList<User>();
			for (User u : users)
				if (u.get("mSubscriptionCode").equalsIgnoreCase(q.getOrDefault("subscriptioncode", ""))
						&& !u.get("mUserId").equals(q.getOrDefault("userid", "")))
					found.add(u);
			return users(status, found, null);
		}
		case "ChangeSubscriptionCode": return changeUser(q, status, "mSubscriptionCode", q.get("subscriptioncode"));
		case "RegisterAndroidGCMId": {
			User u = byEmail(q.get("emailid"));
			if (u != null)
				u.gcmId = q.get("android_gcm_id");
			return users(status, List.of(), null);
		}
		case "LogRegId": {
			User u = byId(q.get("userid"));
			if (u != null)
				u.gcmId = q.get("reg_id");
			return map("mStatus", "LogRegId");
		}
		case "CheckPing": return users(status, List.of(), null);
		case "GetCatList":
		case "GetAllCategories":
		case "GetAllUnViewedNotifications": return categories(q, method, status);
		case "SubscribeForAd": return subscribe(q, status);
		case "GetSubscribersList":
		case "GetSubscribersShortList": return subscribers(q, status);
		case "GetSubscribersPendingCount":
		case "GetPendingFollowersCount":
		case "GetSubscriberRequestCountNotification": return pendingCount(q, method, status);
		case "GetAdByVendorId":
		case "GetAdForVendorByVendorId": return vendorAds(q, method, status);
		case "ToggleVisibility": {
			Ad ad = adById(q.get("adid"));
			if (ad == null || !ad.vendor.equals(q.get("vendorid")))
				return ads(status, null, null);
			ad.active = q.get("adstate");
			return ads(status, List.of(ad), null);
		}
		case "SendMessage": {
			User vendor = byId(q.get("user_id"));
			if (vendor != null)
				newAd(vendor, "text", q.get("Title"), q.get("message"), "", q.get("sendMethod"), q.get("contacts"));
			return ads(status, null, null);
		}
		case "UpdateViewedStatus": {
			for (Ad ad : ads)
				if (ad.vendor.equals(q.get("vendorid")) && ad.recipients.contains(q.get("userid")))
					ad.viewed.putIfAbsent(q.get("userid"), LocalDateTime.now());
			return map("mNotificationCount", "0", "mData", "viewed");
		}
		case "ReportAbuseMessage": {
			Ad ad = adById(q.get("adid"));
			if (ad != null)
				ad.reportedBy.add(q.get("vendorid"));
			return map("mNotificationCount", "0", "mData", "reported");
		}
		case "GetContraaMessages":
		case "GetContraaQuotesNotification":
		case "GetUnseenNotification": return daily(q, method);
		case "FileUpload":
		case "UploadProfilePic":
		case "UpdateProfilePic": return upload(q, method);
		default: return map("mStatus", "unknown method " + method);
		}
	}

	Map<String, Object> verifyUser(Map<String, String> q, String status) {
		User u = byEmail(q.get("email"));
		if (u != null && !status.equals("VerifyEmail") && !u.get("mUserPassword").equals(q.get("password")))
			u = null;
		return users(status, u == null ? List.of() : List.of(u), null);
	}

	Map<String, Object> addUser(Map<String, String> q, String status) {
		User existing = byEmail(q.get("Email"));
		if (existing != null)
			return users("VerifyEmail", List.of(existing), null);
		return users(status, List.of(createUser(q)), null);
	}

	User createUser(Map<String, String> q) {
		User u = new User();
		u.f.put("mUserId", String.valueOf(users.size() + 1));
		u.f.put("mFirstName", q.get("FirstName"));
		u.f.put("mLastName", q.get("LastName"));
		u.f.put("mEmailId", q.get("Email"));
		u.f.put("mUserPassword", q.get("Password"));
		u.f.put("mCaption", q.get("Caption"));
		String logo = q.getOrDefault("Logo", "");
		u.f.put("mLogo", logo.startsWith("http") ? logo : "");
		u.f.put("mLogoTimeStamp", q.get("Logo_Tocken"));
		u.f.put("mUserType", q.getOrDefault("UserType", "user"));
		u.f.put("mCategoryId", q.getOrDefault("usercategory", "0"));
		u.f.put("mPhoneNumber", q.get("phonenumber"));
		u.f.put("mCity", q.get("city"));
		u.f.put("mState", q.get("state"));
		u.f.put("mCountry", q.get("country"));
		u.f.put("mIsActive", q.getOrDefault("isactive", "yes").isEmpty() ? "yes" : q.get("isactive"));
		u.f.put("mSubscriptionCode", q.get("subscriptioncode"));
		u.f.put("mPrivacy", q.getOrDefault("privacy", "public").isEmpty() ? "public" : q.get("privacy"));
		u.f.put("mRegistrationMode", q.get("method_name").equals("AddUser") ? "app" : "facebook");
		users.add(u);
		return u;
	}

	Map<String, Object> updateUser(Map<String, String> q, String status) {
		User u = byId(q.get("userid"));
		if (u == null)
			return users(status, List.of(), null);
		String[][] fields = { { "FirstName", "mFirstName" }, { "LastName", "mLastName" }, { "Caption", "mCaption" },
				{ "phonenumber", "mPhoneNumber" }, { "Logo_Tocken", "mLogoTimeStamp" }, { "city", "mCity" },
				{ "state", "mState" }, { "country", "mCountry" } };
		for (String[] field : fields)
			if (q.containsKey(field[0]))
				u.f.put(field[1], q.get(field[0]));
		return users(status, List.of(u), null);
	}

	Map<String, Object> changeUser(Map<String, String> q, String status, String field, String value) {
		User u = byId(q.get("userid"));
		if (u != null)
			u.f.put(field, value);
		return users(status, u == null ? List.of() : List.of(u), null);
	}

	Map<String, Object> changeAccountType(Map<String, String> q, String status) {
		User u = byId(q.get("userid"));
		if (u == null)
			return users(status, List.of(), null);
		u.f.put("mCategoryId", q.get("catid"));
		u.f.put("mPhoneNumber", q.get("phonenumber"));
		if (status.equals("ChangeAccountType")) {
			u.f.put("mUserType", "vendor");
			u.f.put("mSubscriptionCode", q.get("subscriptioncode"));
		}
		return users(status, List.of(u), null);
	}

	Map<String, Object> subscribedVendors(Map<String, String> q, String status) {
		String user = q.get("userid");
		List<User> found = new ArrayList<User>();
		for (Follow f : follows) {
			User v = byId(f.vendor);
			if (f.active && f.user.equals(user) && v != null && v.get("mCategoryId").equals(q.get("selectedcatid")))
				found.add(v);
		}
		return users(status, found, user);
	}

	Map<String, Object> limitedVendors(Map<String, String> q, String status) {
		String user = q.getOrDefault("userid", ""), search = q.getOrDefault("searchstring", "").toLowerCase(Locale.ROOT);
		List<User> found = new ArrayList<User>();
		for (User v : users)
			if (v.get("mUserType").equals("vendor") && v.get("mIsActive").equals("yes")
					&& v.get("mCategoryId").equals(q.get("selectedcatid")) && !v.get("mUserId").equals(user)
					&& follow(user, v.get("mUserId")) == null
					&& (v.get("mFirstName") + " " + v.get("mLastName")).toLowerCase(Locale.ROOT).contains(search))
				found.add(v);
		return users(status, page(found, q.get("startindex")), null);
	}

	Map<String, Object> categories(Map<String, String> q, String method, String status) {
		List<Object> list = new ArrayList<Object>();
		String user = q.getOrDefault("userid", "");
		for (String[] c : categories) {
			int count = 0;
			if (!method.equals("GetCatList"))
				for (Ad ad : ads) {
					User v = byId(ad.vendor);
					if (visibleTo(ad, user) && !ad.viewed.containsKey(user) && v.get("mCategoryId").equals(c[0])
							&& (method.equals("GetAllCategories") || ad.notified.add(user)))
						count++;
				}
			if (method.equals("GetAllUnViewedNotifications") && count == 0)
				continue;
			list.add(map("mCatId", c[0], "mCategoryName", c[1], "mLogo", base + "/media/" + c[2], "mLogoTocken", c[2],
					"mNotificationCount", String.valueOf(count)));
		}
		return map("mStatus", status, "mCategoriesList", list);
	}

	Map<String, Object> subscribe(Map<String, String> q, String status) {
		String user = q.get("userid"), vendorId = q.get("vendorid");
		User vendor = byId(vendorId);
		Follow f = follow(user, vendorId);
		String ok = "true", message = "";
		switch (status) {
		case "Subscribe":
		case "SubscribeByCatId":
			if (vendor == null) {
				ok = "false";
				message = "This tycoon is no longer on Contraa";
			} else if (f != null) {
				ok = "false";
				message = f.active ? "You already follow " + vendor.get("mFirstName")
						: "Your request to follow " + vendor.get("mFirstName") + " is pending";
			} else if (status.equals("Subscribe") && !vendor.get("mSubscriptionCode").equals(q.get("subscriptioncode"))) {
				ok = "false";
				message = "Invalid tycoon code";
			} else {
				follows.add(new Follow(user, vendorId, status.equals("SubscribeByCatId")));
			}
			break;
		case "AcceptSubscription":
			if (f != null)
				f.active = true;
			else
				ok = "false";
			break;
		case "UnSubscribe":
		case "DesclineSubscription":
			if (f == null)
				ok = "false";
			follows.remove(f);
			break;
		default:
			ok = "false";
			message = "Unknown request";
		}
		return map("mStatus", status, "mIsSuccess", ok, "mMessage", message);
	}

	Map<String, Object> subscribers(Map<String, String> q, String status) {
		String vendor = q.get("userid"), search = q.getOrDefault("SearchValue", "").toLowerCase(Locale.ROOT);
		boolean contacts = status.equals("GetContactList");
		List<Object> list = new ArrayList<Object>();
		for (Follow f : follows) {
			User u = byId(f.user);
			if (!f.vendor.equals(vendor) || u == null || (contacts && !f.active)
					|| !(u.get("mFirstName") + " " + u.get("mLastName") + " " + u.get("mEmailId")).toLowerCase(Locale.ROOT).contains(search))
				continue;
			Map<String, Object> row = userJson(u, null);
			int viewed = 0;
			for (Ad ad : ads)
				if (ad.vendor.equals(vendor) && ad.viewed.containsKey(f.user))
					viewed++;
			row.put("mNotificationCount", String.valueOf(viewed));
			if (!contacts)
				row.put("mIsActive", f.active ? "yes" : "no");
			list.add(row);
		}
		// The contact picker pages by 5, the subscribers list by 20.
		List<Object> rows = page(list, q.get("startindex"), contacts ? 5 : PAGE);
		return map("mStatus", status, "mIsSuccess", "true", "mMessage", "", "m_subscribersList", rows.isEmpty() ? null : rows);
	}

	Map<String, Object> pendingCount(Map<String, String> q, String method, String status) {
		String user = q.get("userid");
		int count = 0;
		for (Follow f : follows)
			if (!f.active && (method.equals("GetPendingFollowersCount") ? f.user : f.vendor).equals(user)
					&& (!method.equals("GetSubscriberRequestCountNotification") || !f.notified)) {
				f.notified |= method.equals("GetSubscriberRequestCountNotification");
				count++;
			}
		return map("mStatus", status, "mIsSuccess", "true", "mMessage", String.valueOf(count));
	}

	Map<String, Object> vendorAds(Map<String, String> q, String method, String status) {
		String vendor = q.get("vendorid"), user = q.getOrDefault("userid", "");
		boolean own = method.equals("GetAdForVendorByVendorId");
		List<Ad> list = new ArrayList<Ad>();
		for (Ad ad : ads)
			if (ad.vendor.equals(vendor) && (own || visibleTo(ad, user)))
				list.add(ad);
		// Newest page first; each page from oldest to newest.
		Collections.reverse(list);
		List<Ad> page = page(list, q.get("index"));
		Collections.reverse(page);
		return ads(status, page, own ? null : user);
	}

	boolean visibleTo(Ad ad, String user) {
		Follow f = follow(user, ad.vendor);
		return ad.active.equals("yes") && ad.recipients.contains(user) && !ad.reportedBy.contains(user) && f != null && f.active;
	}

	Ad newAd(User vendor, String type, String title, String message, String logo, String sendMethod, String contacts) {
		Ad ad = new Ad();
		ad.id = String.valueOf(ads.size() + 1);
		ad.vendor = vendor.get("mUserId");
		ad.type = type;
		ad.title = title;
		ad.message = message;
		ad.logo = logo;
		List<String> followers = new ArrayList<String>();
		for (Follow f : follows)
			if (f.active && f.vendor.equals(ad.vendor))
				followers.add(f.user);
		if ("SendMultiple".equalsIgnoreCase(sendMethod)) {
			for (String id : (contacts == null ? "" : contacts).split(","))
				if (followers.contains(id.trim()))
					ad.recipients.add(id.trim());
		} else if ("SendRandom".equalsIgnoreCase(sendMethod)) {
			Collections.shuffle(followers);
			ad.recipients.addAll(followers.subList(0, (followers.size() + 1) / 2));
		} else {
			ad.recipients.addAll(followers);
		}
		ads.add(ad);
		return ad;
	}

	Map<String, Object> daily(Map<String, String> q, String method) {
		String user = q.getOrDefault("UserId", "");
		Set<String> notified = postsNotified.computeIfAbsent(user, k -> new HashSet<String>());
		Set<String> seen = postsSeen.computeIfAbsent(user, k -> new HashSet<String>());
		List<Post> list = new ArrayList<Post>(posts);
		list.sort((a, b) -> b.time.compareTo(a.time));
		List<Post> rows = new ArrayList<Post>();
		int count = 0;
		if (method.equals("GetContraaMessages")) {
			rows = page(list, q.get("StartIndex"));
			Collections.reverse(rows);
			for (Post p : rows)
				seen.add(p.id);
			count = rows.size();
		} else {
			for (Post p : list)
				if (method.equals("GetUnseenNotification") ? !seen.contains(p.id) : notified.add(p.id)) {
					rows.add(p);
					count++;
				}
		}
		List<Object> out = new ArrayList<Object>();
		for (Post p : rows)
			out.add(map("Id", p.id, "Logo", p.logo.isEmpty() ? "" : base + "/media/" + p.logo, "Message", p.message,
					"Time", STAMP.format(p.time), "Date", STAMP.format(p.time), "MessageType", p.type));
		return map("Status", q.get("Status"), "NotificationCount", String.valueOf(count), "ContraaQuotesInfoCollection",
				out.isEmpty() ? null : out);
	}

	/**
	 * One chunk of a file: Base64 in file_chunk, the file begun by is_first_chunk and finished by
	 * is_last_chunk, which makes a profile picture the user's logo or a FileUpload a message.
	 */
	Map<String, Object> upload(Map<String, String> q, String method) throws IOException {
		String name = (q.getOrDefault("file_name", "file").replaceAll("[^A-Za-z0-9_.-]", "_") + "."
				+ q.getOrDefault("file_type", "bin").replaceAll("[^A-Za-z0-9]", "")).replaceFirst("^[-.]", "_");
		File file = new File(uploadDir, name);
		byte[] bytes = Base64.getMimeDecoder().decode(q.getOrDefault("file_chunk", ""));
		try (FileOutputStream out = new FileOutputStream(file, !"true".equalsIgnoreCase(q.get("is_first_chunk")))) {
			out.write(bytes);
		}
		if (!"true".equalsIgnoreCase(q.get("is_last_chunk")))
			return map("mStatus", "success", "mMessage", "");
		String url = base + "/media/" + name;
		User user = byEmail(q.get("user_name"));
		if (user != null && method.equals("FileUpload"))
			newAd(user, contentType(name), q.get("post_heading"), q.get("post_comment"), url, q.get("sendMethod"), q.get("contacts"));
		else if (user != null)
			user.f.put("mLogo", url);
		return map("mStatus", "success", "mMessage", url);
	}

	// ---------------------------------------------------------------- helpers

	User byEmail(String email) {
		for (User u : users)
			if (u.get("mEmailId").equalsIgnoreCase(email == null ? "" : email.trim()))
				return u;
		return null;
	}

	User byId(String id) {
		for (User u : users)
			if (u.get("mUserId").equals(id))
				return u;
		return null;
	}

	Ad adById(String id) {
		for (Ad ad : ads)
			if (ad.id.equals(id))
				return ad;
		return null;
	}

	Follow follow(String user, String vendor) {
		for (Follow f : follows)
			if (f.user.equals(user) && f.vendor.equals(vendor))
				return f;
		return null;
	}

	static <T> List<T> page(List<T> list, String startIndex) {
		return page(list, startIndex, PAGE);
	}

	static <T> List<T> page(List<T> list, String startIndex, int size) {
		int start = 0;
		try {
			start = Math.max(0, Integer.parseInt(startIndex));
		} catch (NumberFormatException e) {
		}
		return new ArrayList<T>(list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())));
	}

	/** A user as UsersInfo; with a viewer, mNotificationCount is that viewer's unviewed messages from it. */
	Map<String, Object> userJson(User u, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String key : USER_FIELDS)
			m.put(key, u.get(key));
		int unviewed = 0;
		for (Ad ad : ads)
			if (viewer != null && ad.vendor.equals(u.get("mUserId")) && visibleTo(ad, viewer) && !ad.viewed.containsKey(viewer))
				unviewed++;
		m.put("mNotificationCount", String.valueOf(unviewed));
		m.put("mDaysPassed", String.valueOf(ChronoUnit.DAYS.between(u.created, LocalDateTime.now())));
		m.put("mAllowedDays", String.valueOf(ALLOWED_DAYS));
		return m;
	}

	/** A RespUsersDbManager; "not found" is an explicit null list. */
	Map<String, Object> users(String status, List<User> list, String viewer) {
		List<Object> rows = new ArrayList<Object>();
		for (User u : list)
			rows.add(userJson(u, viewer));
		return map("mStatus", status, "mUsersInfo", rows.isEmpty() ? null : rows);
	}

	Map<String, Object> ads(String status, List<Ad> list, String viewer) {
		List<Object> rows = new ArrayList<Object>();
		for (Ad ad : list == null ? List.<Ad>of() : list) {
			LocalDateTime viewed = viewer == null ? null : ad.viewed.get(viewer);
			rows.add(map("mAdId", ad.id, "mContentType", ad.type, "mTitle", ad.title, "mAdDate", STAMP.format(ad.time),
					"mAdTime", STAMP.format(ad.time), "mIsActive", ad.active, "mLogo", ad.logo, "mMessage", ad.message,
					"mViewed", viewed == null ? "no" : "yes", "mViewedDate", viewed == null ? "" : STAMP.format(viewed),
					"mIsOfferMessage", "no", "mViewCount", String.valueOf(ad.viewed.size())));
		}
		return map("mStatus", status, "mAdList", rows.isEmpty() ? null : rows);
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	/** JSON text; braces inside strings are escaped, as the app turns any "{}" into null. */
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (Object item : (List<?>) value)
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20 || c == '{' || c == '}')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
		return sb.toString();
	}
}
