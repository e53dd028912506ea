/*
 * Replacement for the app's back end (Service.asmx): notes (随笔 / 邻街圈) and their feeds, pictures,
 * comments and replies, praises, notifications (动态) and the photo album made of note pictures.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import server.Soap.Req;
import server.Soap.Row;
import server.Soap.Table;
import server.Store.Comment;
import server.Store.News;
import server.Store.Note;
import server.Store.Photo;
import server.Store.Praise;
import server.Store.User;

final class Notes {

	/** "Same city" / "nearby" radius in km. */
	static final double NEAR_KM = 50;
	/** Img1–Img6: always written (empty when unused) or written only when set. */
	private static final boolean PRESENT = true, OMIT = false;

	static void register(Map<String, LinjieServer.Call> m) {
		m.put("MoreLinjieQfour", (r, s) -> {
			String me = r.t("UserID"), sex = r.t("Sex");
			boolean follow = r.i("LinjieQType", 1) == 2;
			return feed(s, me, r.l("BottomLinjieQ", Long.MAX_VALUE), r.i("LinjieNum", 10), PRESENT,
					n -> (!follow || s.follows(me, n.author)) && sexOf(s, n, sex));
		});
		m.put("MoreCityLinjieQfour", (r, s) -> {
			double lat = r.d("dimension", 34.0), lng = r.d("longitude", 108.0);
			if (!Accounts.fix(lng, lat)) { lat = 34.0; lng = 108.0; }
			double la = lat, lo = lng;
			String sex = r.t("Sex");
			return feed(s, r.t("UserID"), r.l("BottomLinjieQ", Long.MAX_VALUE), r.i("LinjieNum", 10), PRESENT,
					n -> Store.km(la, lo, n.lat, n.lng) <= NEAR_KM && sexOf(s, n, sex));
		});
		m.put("MoreLinjieQTO", (r, s) -> {
			String me = r.t("LinjieNo");
			boolean follow = r.i("LinjieQType", 1) == 2;
			Set<String> shown = Accounts.ids(r.s("sLinjieNo"));
			return feed(s, me, Long.MAX_VALUE, r.i("LinjieNum", 20), PRESENT,
					n -> (follow ? s.follows(me, n.author) : n.author.equals(me)) && !shown.contains(String.valueOf(n.id)));
		});
		m.put("SelectUserLinjieQT", (r, s) -> byAuthor(s, r.t("linjieNo"), OMIT));
		m.put("SelectUserLinjieQ", (r, s) -> byAuthor(s, r.t("linjieNo"), PRESENT));
		m.put("SelectLinjieQFriend", (r, s) -> {
			String me = r.t("linjieNo");
			List<String> f = s.friends(me);
			return feed(s, me, Long.MAX_VALUE, Integer.MAX_VALUE, PRESENT, n -> n.author.equals(me) || f.contains(n.author));
		});
		m.put("SelectLinjieQFriendT", (r, s) -> {
			String me = r.t("linjieNo");
			return feed(s, me, Long.MAX_VALUE, Integer.MAX_VALUE, OMIT, n -> s.follows(me, n.author));
		});
		m.put("SelectLinYouLinjieQ", (r, s) -> near(s, r.t("linjieNo"), PRESENT));
		m.put("SelectLinYouLinjieQT", (r, s) -> near(s, r.t("linjieNo"), OMIT));
		m.put("SelectFriendLinjieQT", (r, s) -> {
			String friend = r.t("FriendLinjieNo");
			return feed(s, r.t("UserlinjieNo"), r.l("BottomLinjieQ", Long.MAX_VALUE), 10, PRESENT, n -> n.author.equals(friend));
		});
		m.put("ArticleCategoryT", (r, s) -> articles(r, s, null));
		m.put("ArticleCategoryByTypeIdT", (r, s) -> articles(r, s, r.t("TypeName")));
		m.put("SelectCategory", (r, s) -> {
			Table t = new Table();
			List<String> seen = new ArrayList<String>();
			for (Note n : s.notes.values())
				if (!n.type.isEmpty() && !seen.contains(n.type)) { seen.add(n.type); t.add(new Row().p("Name", n.type)); }
			return t;
		});
		m.put("SelectLinjieQInfoByID", (r, s) -> {
			Table t = new Table();
			Note n = noteOrNewsNote(s, r.t("linjirQid"));
			if (n != null) t.add(row(s, n, Accounts.me(s, ""), OMIT));
			return t;
		});
		m.put("SelectLinjieQFriendImg", (r, s) -> {
			Table t = new Table();
			for (Photo p : s.photos.values())
				if (String.valueOf(p.note).equals(r.t("linjieQid"))) t.add(new Row().p("ID", p.id).p("ImageUrl", p.file));
			return t;
		});
		m.put("Photo", (r, s) -> {
			Table t = new Table();
			long after = r.l("sID", 0);
			int num = r.i("Num", 100);
			for (Photo p : s.photos.values())
				if (p.owner.equals(r.t("LinjieNo")) && p.id > after && t.size() < num) t.add(new Row().p("ID", p.id).p("Image", p.file));
			return t;
		});
		m.put("AddLinjieQ", Notes::add);
		m.put("DeleteLinjieQ", (r, s) -> {
			Note n = s.notes.get(Store.num(r.t("linjieQid")));
			if (n == null || !n.author.equals(r.t("linjieNo"))) return "0";
			s.deleteNote(n.id);
			return "1";
		});

		m.put("AddLinjieQuanComment", (r, s) -> comment(s, r.t("LinJieQID"), r.t("CommentID"), r.s("contert"), "0"));
		m.put("PostEssayComment", (r, s) -> comment(s, r.t("EssayID"), r.t("LinjieNO"), r.s("Contert"), r.t("EssayCommentId")));
		m.put("SelectLinJieQComment", (r, s) -> {
			Table t = new Table();
			long note = Store.num(r.t("linjieQid"));
			for (Comment c : s.comments.values()) if (c.note == note) t.add(comment(s, c));
			return t;
		});
		m.put("SelectCommentById", (r, s) -> {
			Comment c = s.comments.get(Store.num(r.t("RelyCommentID")));
			return c == null ? new Row() : comment(s, c);
		});

		m.put("AddLinJieQPraise", (r, s) -> {
			Note n = s.notes.get(Store.num(r.t("LinJieQID")));
			String me = r.t("PraiseID");
			if (n == null) return "说说不存在";
			if (s.user(me) == null) return "用户不存在";
			if (s.praised(n.id, me)) return "已赞过";
			Praise p = new Praise();
			p.id = s.id();
			p.note = n.id;
			p.user = me;
			s.praises.put(p.id, p);
			notify(s, me, n.author, n.id, 0, 2, "");
			return "点赞成功";
		});
		m.put("GetLinJieQPraise", (r, s) -> {
			Table t = new Table();
			for (Praise p : s.praisesOf(Store.num(r.t("LinJieQID"))))
				t.add(new Row().p("ID", p.id).p("LinJieQID", p.note).p("PraiseID", p.user).p("PraiseName", Accounts.me(s, p.user).name));
			return t;
		});
		m.put("SelectYNComment", (r, s) -> {
			long note = Store.num(r.t("LinjieQid"));
			String me = r.t("LinjieNo");
			Table t = new Table();
			t.add(new Row().p("CID", s.commented(note, me) ? 1 : 0).p("DID", s.praised(note, me) ? 1 : 0).p("ZID", 0));
			return t;
		});

		m.put("GetListByLinjieNo", (r, s) -> {
			Table t = new Table();
			for (News n : s.news.descendingMap().values()) if (n.to.equals(r.t("LinjieNo"))) t.add(news(s, n));
			return t;
		});
		m.put("SelectNewsByToID", (r, s) -> {
			News n = s.news.get(Store.num(r.t("ID")));
			return n == null ? new Row() : news(s, n);
		});
		m.put("UpdateNewStateByIDList", (r, s) -> {
			Set<String> ids = Accounts.ids(r.s("IDLits"));
			for (News n : s.news.values())
				if (ids.contains(String.valueOf(n.id)) || ids.contains(String.valueOf(n.note))) n.state = 1;
			return "1";
		});
	}

	// ---- notes ----

	/** AddLinjieQ: a new note by linjieNo at the author's last position; Img1–Img6 (stored file names) may come with it. */
	private static Object add(Req r, Store s) {
		User u = s.user(r.t("linjieNo"));
		if (u == null) return "0";
		Note n = new Note();
		n.id = s.id();
		n.author = u.no;
		n.content = r.s("contert");
		n.website = r.t("Website");
		n.city = r.t("City");
		n.type = r.t("LinjieQuanTypeName");
		n.lat = u.lat;
		n.lng = u.lng;
		n.time = Store.now();
		for (int i = 1; i <= 6; i++) {
			String f = r.t("Img" + i);
			if (f.isEmpty() || !s.files.containsKey(f)) continue;
			n.imgs.add(f);
			Photo p = new Photo();
			p.id = s.id();
			p.note = n.id;
			p.owner = u.no;
			p.file = f;
			s.photos.put(p.id, p);
		}
		s.notes.put(n.id, n);
		return String.valueOf(n.id);
	}

	/** Notes newest first with ID below `below`, at most `limit`, that pass the filter; flags for `me`. */
	private static Table feed(Store s, String me, long below, int limit, boolean imgs, Predicate<Note> keep) {
		User u = Accounts.me(s, me);
		Table t = new Table();
		for (Note n : s.notes.headMap(below, false).descendingMap().values())
			if (t.size() < limit && keep.test(n)) t.add(row(s, n, u, imgs));
		return t;
	}

	private static Table byAuthor(Store s, String no, boolean imgs) {
		return feed(s, no, Long.MAX_VALUE, Integer.MAX_VALUE, imgs, n -> n.author.equals(no));
	}

	/** Notes whose author is now within NEAR_KM of me. */
	private static Table near(Store s, String no, boolean imgs) {
		User me = Accounts.me(s, no);
		return feed(s, no, Long.MAX_VALUE, Integer.MAX_VALUE, imgs, n -> {
			User a = Accounts.me(s, n.author);
			return Store.km(me.lat, me.lng, a.lat, a.lng) <= NEAR_KM;
		});
	}

	/** ArticleCategoryT / ArticleCategoryByTypeIdT: notes (of one category) not in the sID list. */
	private static Table articles(Req r, Store s, String type) {
		Set<String> shown = Accounts.ids(r.s("sID"));
		return feed(s, r.t("LinjieNo"), Long.MAX_VALUE, r.i("Num", 10), PRESENT,
				n -> (type == null || type.equals(n.type)) && !shown.contains(String.valueOf(n.id)));
	}

	private static boolean sexOf(Store s, Note n, String sex) {
		return sex.isEmpty() || sex.equals(Accounts.me(s, n.author).sex);
	}

	/** A note by its id, or the note of the notification with that id. */
	private static Note noteOrNewsNote(Store s, String id) {
		Note n = s.notes.get(Store.num(id));
		if (n != null) return n;
		News x = s.news.get(Store.num(id));
		return x == null ? null : s.notes.get(x.note);
	}

	/** The NOTE row seen by me. */
	static Row row(Store s, Note n, User me, boolean imgsPresent) {
		User a = Accounts.me(s, n.author);
		Row r = new Row().p("ID", n.id).p("LinJieNo", n.author).p("Name", a.name).p("HeadImgUrl", a.head)
				.p("Content", n.content).p("Website", n.website).p("City", n.city)
				.p("Juli", Store.juli(Store.km(me.lat, me.lng, a.lat, a.lng))).p("CreateTime", Store.dateTime(n.time))
				.p("PLCounts", s.commentCount(n.id)).p("DZCounts", s.praisesOf(n.id).size()).p("ZID", 0)
				.p("DID", s.praised(n.id, me.no) ? 1 : 0).p("CID", s.commented(n.id, me.no) ? 1 : 0)
				.p("LinjieQuanTypeName", n.type);
		for (int i = 1; i <= 6; i++)
			if (i <= n.imgs.size()) r.p("Img" + i, n.imgs.get(i - 1));
			else if (imgsPresent) r.p("Img" + i, "");
		return r;
	}

	// ---- comments, notifications ----

	/** A comment on a note, or (replyTo ≠ 0) a reply to one of its comments; answers the new comment's id. */
	private static Object comment(Store s, String noteId, String me, String text, String replyTo) {
		Note n = s.notes.get(Store.num(noteId));
		if (n == null) return "说说不存在";
		if (s.user(me) == null) return "用户不存在";
		Comment to = s.comments.get(Store.num(replyTo));
		Comment c = new Comment();
		c.id = s.id();
		c.note = n.id;
		c.author = me;
		c.content = text;
		c.time = Store.now();
		if (to != null) {
			c.reply = to.id;
			c.main = to.main != 0 ? to.main : to.id;
		}
		s.comments.put(c.id, c);
		notify(s, me, to != null ? to.author : n.author, n.id, c.id, 1, text);
		return String.valueOf(c.id);
	}

	private static Row comment(Store s, Comment c) {
		User a = Accounts.me(s, c.author);
		return new Row().p("ID", c.id).p("LinJieQID", c.note).p("CommentID", c.author).p("CommentName", a.name)
				.p("HeadImg", a.head).p("Content", c.content).p("CommentTime", Store.dateTime(c.time))
				.p("ReplyCommentID", c.reply).p("MainID", c.main);
	}

	private static void notify(Store s, String from, String to, long note, long comment, int type, String text) {
		if (from.equals(to)) return;
		News n = new News();
		n.id = s.id();
		n.from = from;
		n.to = to;
		n.note = note;
		n.comment = comment;
		n.type = type;
		n.content = text;
		n.time = Store.now();
		s.news.put(n.id, n);
	}

	private static Row news(Store s, News n) {
		User a = Accounts.me(s, n.from);
		Note note = s.notes.get(n.note);
		Row r = new Row().p("ID", n.id).p("FromID", n.from).p("ToID", n.to).p("LinJieQID", n.note)
				.p("NewTypeID", n.type).p("NewState", n.state).p("FromTime", Store.dateTime(n.time)).p("Name", a.name)
				.p("Url", a.head).p("EssayCommentId", n.comment).p("Content", n.content)
				.p("LinjieQContent", note == null ? "" : note.content);
		if (note != null && !note.imgs.isEmpty()) r.p("LinjieQImg", note.imgs.get(0));
		return r;
	}
}
