/*
 * Replacement for the app's back end (Service.asmx): accounts, sign-in, platform bindings, SMS codes,
 * profiles, location reports, nearby people, follows/fans/friends, blacklist, complaints, user search
 * and the chat-token / chat user-info calls.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import server.Soap.Req;
import server.Soap.Row;
import server.Soap.Table;
import server.Store.User;

final class Accounts {

	private static final Random RANDOM = new Random();

	static void register(Map<String, LinjieServer.Call> m) {
		m.put("LoginInfo", Accounts::login);
		m.put("Login", Accounts::login);
		m.put("SelectLinjieNOBindingByPlatform", (r, s) -> {
			String no = s.bindings.get(r.t("Platform") + "\n" + r.t("Unionid"));
			return no == null ? "0" : no;
		});
		m.put("AddBinding", Accounts::addUser);
		m.put("AddUser", Accounts::addUser);
		m.put("SelectPlatformBindingByLinjieNo", (r, s) -> {
			User u = s.account(r.t("LinjieNo"));
			int n = 0;
			for (Map.Entry<String, String> e : s.bindings.entrySet())
				if (u != null && e.getValue().equals(u.no) && e.getKey().startsWith(r.t("Platform") + "\n")) n++;
			return String.valueOf(n);
		});
		m.put("AddBindingOldLinjie", (r, s) -> {
			User u = s.account(r.t("LinjieNo"));
			if (u == null) return "账号不存在";
			if (!u.pwd.trim().equals(r.t("Password"))) return "密码错误";
			s.bindings.put(r.t("Platform") + "\n" + r.t("Unionid"), u.no);
			return "登录成功";
		});
		m.put("SendPhone", (r, s) -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.codes.remove(r.t("Phone"));
			s.codes.put(r.t("Phone"), code);
			System.out.println("[linjie server] SMS code for " + r.t("Phone") + ": " + code);
			return "验证码已发送";
		});
		m.put("jihuo", (r, s) -> {
			User u = s.user(r.t("linjieNo"));
			if (u == null) return "邻街号不存在";
			String phone = null;
			for (Map.Entry<String, String> e : s.codes.entrySet()) if (e.getValue().equals(r.t("yanzhengma"))) phone = e.getKey();
			if (phone == null) return "验证码错误";
			s.codes.remove(phone);
			u.phone = phone;
			return "激活成功请返回主页面登录";
		});
		m.put("ResetPwd", (r, s) -> {
			String phone = r.t("Phone");
			if (!r.t("yanzhengma").equals(s.codes.get(phone))) return "验证码错误";
			User u = s.account(phone);
			if (u == null) return "该手机号未绑定邻街号";
			s.codes.remove(phone);
			u.pwd = r.s("Password");
			return "重置成功";
		});
		m.put("UsersInfo", (r, s) -> user(s, s.user(r.t("LinjieNo"))));
		m.put("UpdateUsersInfo", Accounts::updateUser);

		m.put("UpdateLocationTime", Accounts::location);
		m.put("UpdateLocation", Accounts::location);
		m.put("UpdateTime", (r, s) -> {
			User u = s.user(r.t("LinjieNo"));
			if (u == null) return "0";
			u.reported = Store.now();
			return "1";
		});
		m.put("GetDis", (r, s) -> nearby(r, s, 20, false));
		m.put("GetDisTwo", (r, s) -> nearby(r, s, 20, false));
		m.put("MoreUsers", (r, s) -> nearby(r, s, r.i("LinjieNum", 20), false));
		m.put("MoreUsers157", (r, s) -> nearby(r, s, r.i("LinjieNum", 20), false));
		m.put("MoreUsersThree", (r, s) -> nearby(r, s, r.i("LinjieNum", 20), true));
		m.put("SelectFrenidInfoJuli", (r, s) -> {
			User a = me(s, r.t("LinjieNo")), b = me(s, r.t("FrenidNo"));
			return Store.juli(Store.km(a.lat, a.lng, b.lat, b.lng));
		});

		m.put("JudgeFriends", (r, s) -> {
			String me = r.t("linjieNo"), other = r.t("userID");
			boolean a = s.follows(me, other), b = s.follows(other, me);
			return a && b ? "3" : a ? "1" : b ? "2" : "0";
		});
		m.put("AddFan", (r, s) -> {
			String me = r.t("LinjieID"), other = r.t("UserID");
			if (s.user(me) == null || s.user(other) == null) return "用户不存在";
			if (me.equals(other)) return "不能关注自己";
			if (!s.following(me).add(other)) return "已关注";
			return "关注成功";
		});
		m.put("DeleteFan", (r, s) -> s.following(r.t("LinjieID")).remove(r.t("UserID")) ? "取消关注成功" : "取消关注失败");
		m.put("selectFriend", (r, s) -> people(s, r.t("linjieNo"), s.friends(r.t("linjieNo"))));
		m.put("selectFans", (r, s) -> people(s, r.t("linjieNo"), s.fans(r.t("linjieNo"))));
		m.put("selectGuanzhu", (r, s) -> people(s, r.t("linjieNo"), new ArrayList<String>(s.following(r.t("linjieNo")))));
		m.put("AddBlacklist", (r, s) -> {
			String me = r.t("UserID"), other = r.t("BlacklistID");
			if (s.user(me) == null || s.user(other) == null || me.equals(other)) return "0";
			Set<String> b = s.blacklist.get(me);
			if (b == null) s.blacklist.put(me, b = new LinkedHashSet<String>());
			b.add(other);
			return "1";
		});
		m.put("AddComplain", (r, s) -> {
			if (s.user(r.t("ComplainID")) == null) return "0";
			s.complaints.add(new String[] { r.t("UserID"), r.t("ComplainID"), r.t("Contentrs") });
			return "1";
		});
		m.put("AddFrenInfo", (r, s) -> {
			String typed = r.t("LinjieID");
			if (typed.length() == 11) return s.account(typed) != null ? "" : "手机号码不存在";
			if (!typed.matches("[0-9]+")) return "请输入邻街号或手机号";
			return s.user(typed) != null ? "" : "邻街帐号不存在";
		});
		m.put("SelectFrenidInfo", (r, s) -> user(s, s.account(r.t("LinjieNo"))));

		m.put("getToken", (r, s) -> {
			String id = r.t("userId");
			String t = s.tokens.get(id);
			if (t == null) s.tokens.put(id, t = id + ":" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
			return t;
		});
		m.put("getUserIdInfo", (r, s) -> {
			Table t = new Table();
			User u = s.user(r.t("userId"));
			if (u != null) t.add(new Row().p("linjieNo", u.no).p("name", u.name).p("HeadImgUrl", u.head));
			return t;
		});
		m.put("getUserIdInfoFan", (r, s) -> {
			String me = r.t("userId");
			Set<String> all = new LinkedHashSet<String>(s.friends(me));
			all.addAll(s.fans(me));
			all.addAll(s.following(me));
			return people(s, me, new ArrayList<String>(all));
		});
	}

	// ---- account ----

	private static Object login(Req r, Store s) {
		String typed = r.has("LinjieID") ? r.t("LinjieID") : r.t("LinjieNo");
		String pwd = r.has("LoginPwd") ? r.t("LoginPwd") : r.t("Password");
		User u = s.account(typed);
		if (u == null) return "账号不存在";
		if (!u.pwd.trim().equals(pwd)) return "密码错误";
		u.lastLogin = Store.now();
		return u.no.equals(typed) ? "登录成功" : u.no;
	}

	/** AddBinding (from a platform sign-in) and AddUser: a new account with a new linjie number. */
	private static Object addUser(Req r, Store s) {
		User u = new User();
		u.id = s.id();
		u.no = s.newNo();
		u.pwd = r.s("Password");
		u.name = r.t("Name");
		u.sex = r.t("Sex");
		u.birthday = Store.day(r.s("Birthday"));
		u.constellation = r.t("Constellation");
		u.head = r.t("ImaUrl");
		u.phone = r.t("Phone");
		u.phoneType = r.t("PhoneType");
		u.registered = u.reported = Store.now();
		s.users.put(u.no, u);
		if (r.has("Platform") && r.has("Unionid")) s.bindings.put(r.t("Platform") + "\n" + r.t("Unionid"), u.no);
		return "注册成功，您的邻街号是：" + u.no;
	}

	private static Object updateUser(Req r, Store s) {
		User u = s.user(r.t("LinjieNo"));
		if (u == null) return "false";
		if (r.p.containsKey("Name")) u.name = r.t("Name");
		if (r.p.containsKey("Birthday")) u.birthday = Store.day(r.s("Birthday"));
		if (r.p.containsKey("Signature")) u.signature = r.s("Signature");
		if (r.p.containsKey("Lookingfor")) u.lookingfor = r.t("Lookingfor");
		if (r.p.containsKey("Constellation")) u.constellation = r.t("Constellation");
		if (r.p.containsKey("State")) u.state = r.t("State");
		if (r.p.containsKey("Height")) u.height = r.t("Height");
		if (r.p.containsKey("Company")) u.company = r.s("Company");
		if (r.p.containsKey("Career")) u.career = r.s("Career");
		if (r.p.containsKey("School")) u.school = r.s("School");
		if (r.p.containsKey("Education")) u.education = r.s("Education");
		if (r.p.containsKey("Interest")) u.interest = r.s("Interest");
		if (r.p.containsKey("Place")) u.place = r.s("Place");
		if (r.p.containsKey("Description")) u.description = r.s("Description");
		if (r.p.containsKey("Skill")) u.skill = r.s("Skill");
		return "true";
	}

	/** The USER struct; an unknown user gives the same fields, blank. */
	static Row user(Store s, User u) {
		boolean known = u != null;
		if (!known) u = me(s, "");
		return new Row().p("LinJieNo", u.no).p("UserID", known ? String.valueOf(u.id) : "").p("Name", u.name).p("Sex", u.sex)
				.p("Birthday", Store.birthday(u)).p("HeadImgUrl", u.head).p("Phone", u.phone).p("Email", u.email)
				.p("Signature", u.signature).p("Lookingfor", u.lookingfor).p("Constellation", u.constellation)
				.p("State", u.state).p("Height", u.height).p("Company", u.company).p("Career", u.career)
				.p("School", u.school).p("Education", u.education).p("Interest", u.interest).p("Place", u.place)
				.p("Description", u.description).p("Skill", u.skill)
				.p("RegisterTime", known ? Store.dateTime(u.registered) : "1900-01-01T00:00:00")
				.p("LinjieQNum", s.noteCount(u.no)).p("GuanzhuNum", known ? s.following(u.no).size() : 0)
				.p("FansNum", s.fans(u.no).size()).p("Longitude", u.lng).p("Dimension", u.lat);
	}

	/** The caller, or a blank user at 0,0 when the number is unknown. */
	static User me(Store s, String no) {
		User u = s.user(no);
		if (u != null) return u;
		u = new User();
		u.no = "";
		return u;
	}

	// ---- location and people ----

	static boolean fix(double lng, double lat) {
		return (Math.abs(lng) > 1e-6 || Math.abs(lat) > 1e-6) && Math.abs(lng) <= 180 && Math.abs(lat) <= 90;
	}

	private static Object location(Req r, Store s) {
		User u = s.user(r.t("LinjieNo"));
		double lng = r.d("longitude", 0), lat = r.d("dimension", 0);
		if (u == null || !fix(lng, lat)) return "0";
		u.lng = lng;
		u.lat = lat;
		u.reported = Store.now();
		return "1";
	}

	/** A PERSON row: the person seen from me (distance, time since their last location report). */
	static Row person(Store s, User u, User me) {
		long t = Math.max(u.reported, u.registered), min = Math.max(0, (Store.now() - t) / 60000);
		int fans = s.fans(u.no).size();
		return new Row().p("LiejieNo", u.no).p("Nickname", u.name).p("ImgUrl", u.head).p("Sex", u.sex)
				.p("Age", Store.age(u)).p("Signature", u.signature).p("Juli", Store.juli(Store.km(me.lat, me.lng, u.lat, u.lng)))
				.p("LastUpdateTimeDays", min / 1440).p("LastUpdateTimeHours", min % 1440 / 60)
				.p("LastUpdateTimeMinutes", min % 60).p("CreateTime", Store.dateTime(t)).p("FansNum", fans)
				.p("LinjieFanNum", fans).p("LinjieQNum", s.noteCount(u.no));
	}

	private static Table people(Store s, String meNo, List<String> nos) {
		User me = me(s, meNo);
		Table t = new Table();
		for (String no : nos) {
			User u = s.user(no);
			if (u != null) t.add(person(s, u, me));
		}
		return t;
	}

	/** Other users nearest first, leaving out sLinjieNo; MoreUsersThree also filters by sex and minutes since the last report, and OrderByType 1 puts the most recently active first. */
	private static Table nearby(Req r, Store s, int limit, boolean filter) {
		User me = me(s, r.t("LinjieNo"));
		Set<String> skip = ids(r.s("sLinjieNo"));
		String sex = filter ? r.t("SexOr") : "";
		long maxMin = filter ? r.l("Time", -1) : -1;
		List<User> l = new ArrayList<User>();
		for (User u : s.users.values()) {
			if (u.no.equals(me.no) || skip.contains(u.no) || !sex.isEmpty() && !sex.equals(u.sex)) continue;
			if (maxMin >= 0 && (Store.now() - Math.max(u.reported, u.registered)) / 60000 > maxMin) continue;
			l.add(u);
		}
		Comparator<User> recent = Comparator.comparingLong(u -> -Math.max(u.reported, u.registered));
		Comparator<User> near = Comparator.comparingDouble((User u) -> Store.km(me.lat, me.lng, u.lat, u.lng));
		l.sort(filter && "1".equals(r.t("OrderByType")) ? recent.thenComparing(near) : near.thenComparing(recent));
		Table t = new Table();
		for (User u : l) if (t.size() < limit) t.add(person(s, u, me));
		return t;
	}

	/** A comma list sent by the app ("" / "0" / nil = none). */
	static Set<String> ids(String list) {
		Set<String> set = new LinkedHashSet<String>();
		for (String x : list.split(",")) if (!x.trim().isEmpty() && !x.trim().equals("0")) set.add(x.trim());
		return set;
	}
}
