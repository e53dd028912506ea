/*
 * Replacement for the app's back end: groups and their members (Service.asmx), group activities
 * (Activity.asmx), chat rooms (Service.asmx / RongYun.asmx) and file uploads (Service.asmx; the files
 * are served back by LinjieServer under the image folders).
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import server.Soap.Req;
import server.Soap.Row;
import server.Soap.Table;
import server.Store.Activity;
import server.Store.Group;
import server.Store.Room;
import server.Store.User;

final class Groups {

	static void register(Map<String, LinjieServer.Call> m) {
		m.put("selectGroupsByGroupID", (r, s) -> {
			String id = r.t("GroupID");
			if (!id.matches("[0-9]+")) return "请输入群号";
			return s.groups.containsKey(Store.num(id)) ? id : "0";
		});
		m.put("GroupsInfo", (r, s) -> {
			Group g = s.groups.get(Store.num(r.t("GroupsId")));
			return g == null ? new Row() : row(s, g, Accounts.me(s, ""));
		});
		m.put("SelectWhetherInGroup", (r, s) -> String.valueOf(s.groupMembers(r.t("GroupsId")).contains(r.t("UserId"))));
		m.put("GroupAddMembers", Groups::join);
		m.put("AddGroupFan", Groups::join);
		m.put("DeleteGroupUser", (r, s) -> {
			Group g = s.groups.get(Store.num(r.t("GroupID")));
			if (g == null) return "群组不存在";
			return g.members.remove(r.t("UserID")) ? "退出成功" : "该用户不在群中";
		});
		m.put("selectGroupMembers", (r, s) -> {
			Table t = new Table();
			for (String no : s.groupMembers(r.t("GroupID"))) {
				User u = Accounts.me(s, no);
				t.add(new Row().p("LinJieNo", no).p("HeadImgUrl", u.head).p("Name", u.name)
						.p("UserID", u.id == 0 ? "" : String.valueOf(u.id)).p("Signature", u.signature));
			}
			return t;
		});
		m.put("selectGroupByUid", (r, s) -> {
			User me = Accounts.me(s, r.t("linjieNo"));
			Table t = new Table();
			for (Group g : s.groups.values()) if (g.members.contains(me.no)) t.add(row(s, g, me));
			return t;
		});
		m.put("SelectGroupsByTypeID", (r, s) -> {
			User me = Accounts.me(s, r.t("LinjieNo"));
			List<Group> l = new ArrayList<Group>();
			for (Group g : s.groups.values())
				if (g.type.equals(r.t("TypeID")) && Store.km(me.lat, me.lng, g.lat, g.lng) <= Notes.NEAR_KM) l.add(g);
			l.sort(Comparator.comparingInt((Group g) -> -g.members.size()).thenComparingLong(g -> g.id));
			return table(s, l, me, Integer.MAX_VALUE);
		});
		m.put("GetDisGroupsT", (r, s) -> {
			User me = Accounts.me(s, r.t("LinjieNo"));
			List<Group> l = new ArrayList<Group>(s.groups.values());
			l.sort(Comparator.comparingDouble((Group g) -> Store.km(me.lat, me.lng, g.lat, g.lng)).thenComparingLong(g -> -g.id));
			return table(s, l, me, r.i("Number", 50));
		});
		m.put("AddGroups", Groups::create);
		m.put("AddGroupsTwo", Groups::create);

		m.put("SelectActivityTypeList", (r, s) -> {
			Table t = new Table();
			for (Map.Entry<String, String> e : s.activityTypes.entrySet()) t.add(new Row().p("ID", e.getKey()).p("Name", e.getValue()));
			return t;
		});
		m.put("ActivityListInfoByGroupID", (r, s) -> {
			Table t = new Table();
			long group = r.l("GroupID", -1);
			int num = r.i("num", 10);
			for (Activity a : s.activities.headMap(r.l("BottomID", Long.MAX_VALUE), false).descendingMap().values())
				if (a.group == group && t.size() < num)
					t.add(new Row().p("ID", a.id).p("GroupID", a.group).p("ActivityTheme", a.theme)
							.p("StartTime", Store.dateTime(a.start)).p("EndTime", Store.dateTime(a.end)).p("ActivitySite", a.site)
							.p("ActivityNum", a.applicants).p("BrowseCount", a.browse).p("PraiseCount", a.praise)
							.p("ActivityImg1", a.img));
			return t;
		});

		m.put("SelectChatroomCount", (r, s) -> {
			StringBuilder b = new StringBuilder("{\"code\":200,\"users\":[");
			Room room = s.rooms.get(r.t("Id"));
			if (room != null) {
				String sep = "";
				for (String id : room.members) {
					b.append(sep).append("{\"id\":").append(id.matches("[0-9]+") ? id : "\"" + id.replace("\"", "") + "\"").append('}');
					sep = ",";
				}
			}
			return b.append("]}").toString();
		});
		m.put("SelectChatroom", (r, s) -> {
			double lat = r.d("dimension", 0), lng = r.d("longitude", 0);
			for (Room room : s.rooms.values())
				if (room.name.equals(r.t("name")) && Store.km(lat, lng, room.lat, room.lng) <= Notes.NEAR_KM) return room.id;
			return "0";
		});
		m.put("AddChatroom", (r, s) -> {
			Room room = s.room(String.valueOf(s.id()));
			room.name = r.t("name");
			room.lat = r.d("dimension", 0);
			room.lng = r.d("longitude", 0);
			return room.id;
		});

		m.put("UploadFile", (r, s) -> save(s, r.s("fileBytes")));
		m.put("UploadGroupsFile", (r, s) -> save(s, r.s("fileBytes")));
		m.put("UploadImgUrl", (r, s) -> {
			String name = save(s, r.s("fileBytes"));
			User u = s.user(r.t("id"));
			if (u != null && !name.isEmpty()) u.head = name;
			return name;
		});
		m.put("UploadLinjieQImg", Groups::uploadWithThumb);
		m.put("UploadFileLog", (r, s) -> {
			byte[] b = decode(r.s("fileBytes"));
			s.logs.add(new String(b, java.nio.charset.StandardCharsets.UTF_8));
			return String.valueOf(s.logs.size());
		});
	}

	// ---- groups ----

	/** AddGroups / AddGroupsTwo: a new group with its manager as first member; answers the group id. */
	private static Object create(Req r, Store s) {
		User manager = Accounts.me(s, r.t("ManagerID"));
		Group g = new Group();
		g.id = s.id();
		g.name = r.t("name");
		g.manager = r.t("ManagerID");
		g.description = r.s("Description");
		g.picture = r.t("Picture");
		if (r.has("GroupType")) g.type = r.t("GroupType");
		if (r.has("GroupYZ")) g.yz = r.t("GroupYZ");
		if (r.has("GroupGK")) g.gk = r.t("GroupGK");
		g.locationName = r.t("LocationName");
		double lng = r.d("Longitude", 0), lat = r.d("Dimension", 0);
		g.lng = Accounts.fix(lng, lat) ? lng : manager.lng;
		g.lat = Accounts.fix(lng, lat) ? lat : manager.lat;
		g.time = Store.now();
		if (!g.manager.isEmpty()) g.members.add(g.manager);
		s.groups.put(g.id, g);
		return String.valueOf(g.id);
	}

	/** GroupAddMembers: UserID joins (or is invited into) GroupID; joining twice is fine. */
	private static Object join(Req r, Store s) {
		Group g = s.groups.get(Store.num(r.t("GroupID")));
		if (g == null) return "群组不存在";
		if (s.user(r.t("UserID")) == null) return "用户不存在";
		g.members.add(r.t("UserID"));
		return "添加成功";
	}

	/** The GROUP row (every name the screens read), seen from me. */
	private static Row row(Store s, Group g, User me) {
		long min = Math.max(0, (Store.now() - g.time) / 60000);
		int n = g.members.size();
		return new Row().p("ID", g.id).p("GroupsNo", g.id).p("Name", g.name).p("GroupsNickname", g.name)
				.p("ManagerID", g.manager).p("Description", g.description).p("Signature", g.description)
				.p("Picture", g.picture).p("GroupType", g.type).p("MemberCount", n).p("MembersCount", n)
				.p("OnlineNum", n).p("CreateTime", Store.dateTime(g.time)).p("Longitude", g.lng).p("Dimension", g.lat)
				.p("LocationName", g.locationName).p("GroupYZ", g.yz).p("GroupGK", g.gk)
				.p("Juli", Store.juli(Store.km(me.lat, me.lng, g.lat, g.lng))).p("LastUpdateTimeDays", min / 1440)
				.p("LastUpdateTimeHours", min % 1440 / 60).p("LastUpdateTimeMinutes", min % 60);
	}

	private static Table table(Store s, List<Group> l, User me, int limit) {
		Table t = new Table();
		for (Group g : l) if (t.size() < limit) t.add(row(s, g, me));
		return t;
	}

	// ---- files ----

	static byte[] decode(String b64) {
		try {
			return Base64.getMimeDecoder().decode(b64.trim());
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** Stores an uploaded picture under a new GUID-style name (with its type's extension) and answers the name. */
	static String save(Store s, String b64) {
		byte[] b = decode(b64);
		if (b.length == 0) return "";
		String type = LinjieServer.imageType(b);
		String ext = type.endsWith("png") ? ".png" : type.endsWith("gif") ? ".gif" : ".jpg";
		String name = UUID.randomUUID() + ext;
		s.files.put(name, b);
		return name;
	}

	/** A note picture (fileBytes) with its thumbnail (MinfileBytes): stored as <name> and Min<name>, answers <name>. */
	private static Object uploadWithThumb(Req r, Store s) {
		String name = save(s, r.s("fileBytes"));
		byte[] min = decode(r.s("MinfileBytes"));
		if (!name.isEmpty() && min.length > 0) s.files.put("Min" + name, min);
		return name;
	}
}
