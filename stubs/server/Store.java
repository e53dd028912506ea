/*
 * Replacement for the app's back end (Service.asmx, Activity.asmx, RongYun.asmx): the data it keeps,
 * in memory. Every answer is computed from these tables, which only the app's calls fill. Tests may
 * read them (LinjieServer.store()); the server changes them under the store's lock.
 */
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Store {

	public static final class User {
		public long id;
		public String no, pwd = "", name = "", sex = "", birthday = "", head = "", phone = "", email = "",
				signature = "", lookingfor = "", constellation = "", state = "", height = "", company = "",
				career = "", school = "", education = "", interest = "", place = "", description = "",
				skill = "", phoneType = "";
		/** Last reported position (0 when never reported) and its time. */
		public double lng, lat;
		public long registered, reported, lastLogin;
	}

	public static final class Note {
		public long id, time;
		public String author, content = "", website = "", city = "", type = "";
		public double lng, lat;
		public final List<String> imgs = new ArrayList<String>();
	}

	public static final class Comment {
		public long id, note, reply, main, time;
		public String author, content = "";
	}

	public static final class Praise {
		public long id, note;
		public String user;
	}

	/** A notification to `to`: type 1 comment/reply, 2 praise; state 0 unread, 1 read. */
	public static final class News {
		public long id, note, comment, time;
		public String from, to, content = "";
		public int type, state;
	}

	public static final class Group {
		public long id, time;
		public String name = "", manager = "", description = "", picture = "", type = "0", locationName = "",
				yz = "0", gk = "0";
		public double lng, lat;
		public final Set<String> members = new LinkedHashSet<String>();
	}

	public static final class Activity {
		public long id, group, start, end;
		public String theme = "", site = "", img = "";
		public int applicants, browse, praise;
	}

	public static final class Photo {
		public long id, note;
		public String owner, file;
	}

	public static final class Room {
		public String id, name = "";
		public double lng, lat;
		public final Set<String> members = new LinkedHashSet<String>();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** "platform\nunionid" → linjie number. */
	public final Map<String, String> bindings = new LinkedHashMap<String, String>();
	/** phone text as sent to SendPhone → the code made for it. */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** follower → the numbers they follow (a friend is a mutual follow). */
	public final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	public final Map<String, Set<String>> blacklist = new LinkedHashMap<String, Set<String>>();
	/** {reporter, reported, reason}. */
	public final List<String[]> complaints = new ArrayList<String[]>();
	public final TreeMap<Long, Note> notes = new TreeMap<Long, Note>();
	public final TreeMap<Long, Comment> comments = new TreeMap<Long, Comment>();
	public final TreeMap<Long, Praise> praises = new TreeMap<Long, Praise>();
	public final TreeMap<Long, News> news = new TreeMap<Long, News>();
	public final TreeMap<Long, Group> groups = new TreeMap<Long, Group>();
	public final TreeMap<Long, Activity> activities = new TreeMap<Long, Activity>();
	public final TreeMap<Long, Photo> photos = new TreeMap<Long, Photo>();
	/** Activity types offered when posting an activity: id → name (the meetup types the app knows). */
	public final Map<String, String> activityTypes = new LinkedHashMap<String, String>();
	public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** Uploaded files by name (served under every image folder). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final List<String> logs = new ArrayList<String>();

	private long seq;
	private int nextNo = 10000;

	Store() {
		String[] t = { "7", "K歌", "8", "电影", "9", "聚餐", "10", "跳舞", "11", "相亲", "12", "旅游" };
		for (int i = 0; i < t.length; i += 2) activityTypes.put(t[i], t[i + 1]);
	}

	// ---- read helpers (tests may use them too) ----

	public synchronized User user(String no) { return no == null ? null : users.get(no.trim()); }

	/** The member numbers of a group (empty when there is no such group). */
	public synchronized Set<String> groupMembers(String groupId) {
		Group g = groups.get(num(groupId));
		return g == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(g.members);
	}

	/** Records a user entering / leaving a chat room (for the IM stand-in: SelectChatroomCount lists them). */
	public synchronized void joinChatroom(String roomId, String userId) { room(roomId).members.add(userId); }
	public synchronized void quitChatroom(String roomId, String userId) { room(roomId).members.remove(userId); }

	Room room(String id) {
		Room r = rooms.get(id);
		if (r == null) { r = new Room(); r.id = id; rooms.put(id, r); }
		return r;
	}

	// ---- used by the services ----

	long id() { return ++seq; }

	String newNo() {
		while (users.containsKey(String.valueOf(++nextNo))) { }
		return String.valueOf(nextNo);
	}

	/** A user by linjie number, else by phone (the last 11 digits compared). */
	User account(String typed) {
		User u = user(typed);
		if (u != null || typed == null) return u;
		String t = phoneKey(typed);
		if (t.isEmpty()) return null;
		for (User x : users.values()) if (t.equals(phoneKey(x.phone))) return x;
		return null;
	}

	static String phoneKey(String p) {
		String d = p == null ? "" : p.replaceAll("[^0-9]", "");
		return d.length() > 11 ? d.substring(d.length() - 11) : d;
	}

	Set<String> following(String no) {
		Set<String> s = follows.get(no);
		if (s == null) { s = new LinkedHashSet<String>(); follows.put(no, s); }
		return s;
	}

	boolean follows(String a, String b) { Set<String> s = follows.get(a); return s != null && s.contains(b); }

	List<String> fans(String no) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) if (e.getValue().contains(no)) l.add(e.getKey());
		return l;
	}

	List<String> friends(String no) {
		List<String> l = new ArrayList<String>();
		for (String f : following(no)) if (follows(f, no)) l.add(f);
		return l;
	}

	int noteCount(String no) {
		int n = 0;
		for (Note x : notes.values()) if (x.author.equals(no)) n++;
		return n;
	}

	int commentCount(long note) {
		int n = 0;
		for (Comment c : comments.values()) if (c.note == note) n++;
		return n;
	}

	boolean commented(long note, String no) {
		for (Comment c : comments.values()) if (c.note == note && c.author.equals(no)) return true;
		return false;
	}

	List<Praise> praisesOf(long note) {
		List<Praise> l = new ArrayList<Praise>();
		for (Praise p : praises.values()) if (p.note == note) l.add(p);
		return l;
	}

	boolean praised(long note, String no) {
		for (Praise p : praises.values()) if (p.note == note && p.user.equals(no)) return true;
		return false;
	}

	/** Removes a note with its comments, praises, photos and notifications. */
	void deleteNote(long id) {
		notes.remove(id);
		comments.values().removeIf(c -> c.note == id);
		praises.values().removeIf(p -> p.note == id);
		photos.values().removeIf(p -> p.note == id);
		news.values().removeIf(n -> n.note == id);
	}

	// ---- values ----

	/** Wall-clock time (java.util.Date, not System.currentTimeMillis, which Robolectric's sandbox replaces). */
	static long now() { return new java.util.Date().getTime(); }

	static long num(String s) {
		try { return Long.parseLong(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return -1; }
	}

	static String dateTime(long t) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}

	/** "yyyy-M-d" (or any y/m/d text) → "yyyy-MM-dd"; "" when it is not a date. */
	static String day(String s) {
		String[] p = s == null ? new String[0] : s.trim().split("[^0-9]+");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	static String birthday(User u) { return (u.birthday.isEmpty() ? "1900-01-01" : u.birthday) + "T00:00:00"; }

	static int age(User u) {
		if (u.birthday.isEmpty()) return 0;
		LocalDate b = LocalDate.parse(u.birthday), t = LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
		return Math.max(java.time.Period.between(b, t).getYears(), 0);
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lat2 - lat1), dg = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dg / 2) * Math.sin(dg / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** km as decimal text with at most two decimals ("0" for the same spot). */
	static String juli(double km) {
		return java.math.BigDecimal.valueOf(km).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
