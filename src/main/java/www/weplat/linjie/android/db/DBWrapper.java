/*
 * Single access point to the app's SQLite tables: one synchronized, lazily built instance holds
 * DBHelper, and each database call fetches the writable database afresh, builds ContentValues or
 * an equality query, and runs it. Most reads and deletes go through select and delete, which match
 * one column against a bound value, so callers pass only table names and keys. Inserts whose
 * entity lacks an owning user id fall back through owner to MainTabActivity.linjieID, read at call
 * time. Each returned Cursor belongs to the caller, who must close it.
 */
package www.weplat.linjie.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.entity.UserInfo;

/**
 * 数据库操作（rank.db，表见DBHelper）。表名由调用者传入，都是代码里的固定字符串。
 */
public class DBWrapper {
	private static DBWrapper mInstance;
	private DBHelper mHelper;

	private DBWrapper(Context context) {
		mHelper = DBHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Only the first caller's context is used, and only its application context, so holding the
	 * singleton keeps no activity alive; contexts passed later are ignored.
	 */
	public static synchronized DBWrapper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBWrapper(context);
		}
		return mInstance;
	}

	/**
	 * Called once per operation rather than cached, leaving it to the helper to open or reuse the
	 * database.
	 */
	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/** 实体上没有所属用户时，用当前登录的邻街号 */
	private static String owner(String linjieid) {
		// An empty or null linjieid is replaced by the current login, e.g. a Friend with no owner
		// is filed under the signed-in user's id.
		return TextUtils.isEmpty(linjieid) ? MainTabActivity.linjieID : linjieid;
	}

	/**
	 * Only the value is bound; column always comes from literals in this class. For both select
	 * and delete, whereArgs are bound as strings and Android rejects a null one, so value must be
	 * non-null.
	 */
	private Cursor select(String table, String column, String value) {
		return db().query(table, null, column + "=?", new String[] { value }, null, null, null);
	}

	private void delete(String table, String column, String value) {
		db().delete(table, column + "=?", new String[] { value });
	}

	// 用户、好友、群组

	public Cursor selectUsers(String table, String linjieid) {
		return select(table, "linjieid", linjieid);
	}

	public void deletefriendData(String table, String linjieid) {
		delete(table, "linjieid", linjieid);
	}

	public void insertDatafriend(String table, Friend friend) {
		ContentValues cv = new ContentValues();
		// linjieid is the list owner and friend_linjieid the listed person; each call appends a
		// row, and deletefriendData clears one owner's rows.
		cv.put("linjieid", owner(friend.getLiejieNo()));
		cv.put("friend_linjieid", friend.getFriendlinjie());
		cv.put("nick_name", friend.getNickname());
		cv.put("juli", friend.getJuli());
		cv.put("age", friend.getAge());
		cv.put("sex", friend.getSex());
		cv.put("signature", friend.getSignature());
		cv.put("lastupdateminutes", friend.getLastUpdateTimeMinutes());
		cv.put("lastupdatedays", friend.getLastUpdateTimeDays());
		cv.put("lastupdatehours", friend.getLastUpdateTimeHours());
		cv.put("imageurl", friend.getImageUrl());
		cv.put("LastUpdatetime", friend.getUpdateTime());
		cv.put("time", friend.getLastUpdateTime()); // 最近更新，单位分钟
		cv.put("fansnum", friend.getFansNum());
		cv.put("notenum", friend.getLinjieQNum());
		db().insert(table, null, cv);
	}

	public void insertNewfriends(String table, Friend friend) {
		ContentValues cv = new ContentValues();
		cv.put("linjieid", owner(friend.getLiejieNo()));
		// Same source as insertDatafriend but with this table's column names (newfriends_linjieid,
		// name, distance) and no separate update-time columns.
		cv.put("newfriends_linjieid", friend.getFriendlinjie());
		cv.put("name", friend.getNickname());
		cv.put("distance", friend.getJuli());
		cv.put("age", friend.getAge());
		cv.put("sex", friend.getSex());
		cv.put("signature", friend.getSignature());
		cv.put("imageurl", friend.getImageUrl());
		cv.put("LastUpdateTime", friend.getUpdateTime());
		cv.put("fansnum", friend.getFansNum());
		cv.put("notenum", friend.getLinjieQNum());
		db().insert(table, null, cv);
	}

	/** 附近的人筛选：sex为空表示不限，time（分钟）不超过maxMinutes */
	public Cursor selectFriend(String linjieid, String sex, String maxMinutes) {
		// An empty or null sex drops the sex condition, and linjieid is used as given without
		// owner. CAST makes the bound text compare as a number: with maxMinutes "60", time 45
		// matches and 120 does not, whereas a text comparison would let "120" through.
		if (TextUtils.isEmpty(sex)) {
			return db().query("friend", null, "linjieid=? and time<=CAST(? AS INTEGER)",
					new String[] { linjieid, maxMinutes }, null, null, null);
		}
		return db().query("friend", null, "linjieid=? and time<=CAST(? AS INTEGER) and sex=?",
				new String[] { linjieid, maxMinutes, sex }, null, null, null);
	}

	public void insertUser(String table, NearByPeopleProfile p) {
		// Editable profile columns come from profileValues; identity and account columns are added
		// on top.
		ContentValues cv = profileValues(p);
		cv.put("user_id", p.getUserid());
		cv.put("linjieid", p.getLinjieID());
		cv.put("age", p.getAge());
		cv.put("sex", p.getSex());
		cv.put("phone", p.getPhone());
		cv.put("email", p.getEmail());
		cv.put("register_time", p.getRegisterTime());
		cv.put("headurl", p.getAvatar());
		db().insert(table, null, cv);
	}

	/** 修改资料页能改的字段 */
	private ContentValues profileValues(NearByPeopleProfile p) {
		ContentValues cv = new ContentValues();
		cv.put("nick_name", p.getName());
		cv.put("birthday", p.getBirthday());
		cv.put("signature", p.getSignature());
		cv.put("looking_for", p.getLookingFor());
		cv.put("constellation", p.getConstellation());
		cv.put("state", p.getState());
		cv.put("height", p.getHeight());
		cv.put("company", p.getCompany());
		cv.put("career", p.getCareer());
		cv.put("school", p.getSchool());
		cv.put("education", p.getEducation());
		cv.put("interest", p.getInterest());
		cv.put("place", p.getPlace());
		cv.put("description", p.getDescription());
		cv.put("skill", p.getSkill());
		return cv;
	}

	public void updateUser(String linjieid, NearByPeopleProfile p) {
		// The users row gets every editable field but the user row gets only nick_name; an id
		// matching no row changes nothing and inserts nothing.
		db().update("users", profileValues(p), "linjieid=?", new String[] { linjieid });
		// “我”页读的缓存行（表user）
		ContentValues cv = new ContentValues();
		cv.put("nick_name", p.getName());
		db().update("user", cv, "linjieid=?", new String[] { linjieid });
	}

	public void updateUserIcon(String linjieid, NearByPeopleProfile p) {
		// The same avatar is stored as headurl in users and as imageheader in user, so the two
		// tables keep it under different column names.
		ContentValues cv = new ContentValues();
		cv.put("headurl", p.getAvatar());
		db().update("users", cv, "linjieid=?", new String[] { linjieid });
		cv = new ContentValues();
		cv.put("imageheader", p.getAvatar());
		db().update("user", cv, "linjieid=?", new String[] { linjieid });
	}

	public void insertUsers(String table, NearByPeopleProfile p) {
		// Writes the summary row with note, fan and follow counts; unlike the friend and group
		// inserts, linjieid is not passed through owner.
		ContentValues cv = new ContentValues();
		cv.put("linjieid", p.getLinjieID());
		cv.put("nick_name", p.getName());
		cv.put("imageheader", p.getAvatar());
		cv.put("notes", p.getSuiBi());
		cv.put("fans", p.getFansNum());
		cv.put("attention", p.getGuanzhuNum());
		db().insert(table, null, cv);
	}

	public void deleteUser(String linjieid) {
		// Always targets table user, unlike the methods that take a table name.
		delete("user", "linjieid", linjieid);
	}

	public void insertMyGroup(String table, NearByGroup group) {
		ContentValues cv = new ContentValues();
		// Owner falls back to the current login; the poster column is filled from getDescription.
		cv.put("linjieid", owner(group.getLinjieid()));
		cv.put("group_name", group.getGroupName());
		cv.put("group_type", group.getGroupType());
		cv.put("poster", group.getDescription());
		cv.put("group_no", group.getGroupNo());
		cv.put("imageurl", group.getImageUrl());
		cv.put("managerid", group.getManagerId());
		db().insert(table, null, cv);
	}

	public void deleteMyGroup(String table, String linjieid) {
		delete(table, "linjieid", linjieid);
	}

	// 同城活动群

	public void insertThesamecitygroup(String table, String linjieid, String groupid, String groupname,
			String memberscounts) {
		ContentValues cv = new ContentValues();
		// Stores the values as passed, with no owner fallback.
		cv.put("linjieid", linjieid);
		cv.put("groupid", groupid);
		cv.put("groupname", groupname);
		cv.put("memberscounts", memberscounts);
		db().insert(table, null, cv);
	}

	public Cursor selectThesamecitygroup(String table, String linjieid) {
		return select(table, "linjieid", linjieid);
	}

	/** 记录用户已在该类型的群里 */
	public void insertThesamecitygroupfirst(String table, String linjieid) {
		// Only linjieid is written, so a row's presence is the whole record and a cursor from
		// selectThesamecitygroupfirst carries nothing else.
		ContentValues cv = new ContentValues();
		cv.put("linjieid", linjieid);
		db().insert(table, null, cv);
	}

	public Cursor selectThesamecitygroupfirst(String table, String linjieid) {
		return select(table, "linjieid", linjieid);
	}

	public void deleteThesamecitygroupfirst(String table, String linjieid) {
		delete(table, "linjieid", linjieid);
	}

	// 随笔

	/** thesamecitynote、follownote、globalnote */
	public void insertLinjieNote(String table, LinjieNote note, String myLinjieid) {
		// noteid and friendlinjieid here correspond to id and linjieid in the other note layouts;
		// every layout sets mylinjieid, which selectLinjieNote and deleteLinjieNote key on.
		ContentValues cv = new ContentValues();
		cv.put("mylinjieid", myLinjieid);
		cv.put("noteid", note.getId());
		cv.put("friendlinjieid", note.getLinjieno());
		cv.put("name", note.getName());
		cv.put("headimageurl", note.getHeadimageurl());
		cv.put("content", note.getContent());
		cv.put("createtime", note.getCreatetime());
		cv.put("plno", note.getPlno());
		cv.put("dzno", note.getDzno());
		cv.put("plstate", note.getPlstate());
		cv.put("url", note.getUrl());
		cv.put("city", note.getCity());
		cv.put("dzstate", note.getDzstate());
		db().insert(table, null, cv);
	}

	/** fujinlinjienote、guanzhulinjienote */
	public void insertFujinLinjieNote(String table, LinjieNote note, String myLinjieid) {
		ContentValues cv = new ContentValues();
		// Nearby and followed notes also store juli, but no url or city.
		cv.put("mylinjieid", myLinjieid);
		cv.put("id", note.getId());
		cv.put("linjieid", note.getLinjieno());
		cv.put("name", note.getName());
		cv.put("headimageurl", note.getHeadimageurl());
		cv.put("content", note.getContent());
		cv.put("createtime", note.getCreatetime());
		cv.put("plno", note.getPlno());
		cv.put("dzno", note.getDzno());
		cv.put("juli", note.getJuli());
		cv.put("plstate", note.getPlstate());
		cv.put("dzstate", note.getDzstate());
		db().insert(table, null, cv);
	}

	public void insertAllLinjieNote(String table, LinjieNote note, String myLinjieid) {
		// This layout names the author column linjieno and adds typename, with no city or juli.
		ContentValues cv = new ContentValues();
		cv.put("mylinjieid", myLinjieid);
		cv.put("id", note.getId());
		cv.put("linjieno", note.getLinjieno());
		cv.put("name", note.getName());
		cv.put("typename", note.getTypeName());
		cv.put("headimageurl", note.getHeadimageurl());
		cv.put("content", note.getContent());
		cv.put("url", note.getUrl());
		cv.put("createtime", note.getCreatetime());
		cv.put("plno", note.getPlno());
		cv.put("dzno", note.getDzno());
		cv.put("plstate", note.getPlstate());
		cv.put("dzstate", note.getDzstate());
		db().insert(table, null, cv);
	}

	public void insertMyNote(String table, Dynamic dynamic, String myLinjieid) {
		ContentValues cv = new ContentValues();
		// Stores an activity record from Dynamic, keyed like the note tables by mylinjieid.
		cv.put("mylinjieid", myLinjieid);
		cv.put("id", dynamic.getId());
		cv.put("fromid", dynamic.getFromid());
		cv.put("toid", dynamic.getToid());
		cv.put("linjieqid", dynamic.getLinjieQid());
		cv.put("newtype", dynamic.getNewTypeid());
		cv.put("newstate", dynamic.getNewState());
		cv.put("time", dynamic.getTime());
		cv.put("name", dynamic.getName());
		cv.put("url", dynamic.getUrl());
		cv.put("imagequrl", dynamic.getLinjieQimg());
		cv.put("content", dynamic.getContent());
		db().insert(table, null, cv);
	}

	/**
	 * Works on any table written by the four note inserts above, since each of them sets
	 * mylinjieid.
	 */
	public Cursor selectLinjieNote(String table, String myLinjieid) {
		return select(table, "mylinjieid", myLinjieid);
	}

	public void deleteLinjieNote(String table, String myLinjieid) {
		delete(table, "mylinjieid", myLinjieid);
	}

	/**
	 * A null where clause deletes every row of the table, whoever owns it.
	 */
	public void deleteTable(String table) {
		db().delete(table, null, null);
	}

	// 随笔图片，按随笔id存

	private void insertImageRow(String table, String noteId, String url) {
		// Each image table holds just the note id and the image URL, so one note's images are read
		// back by note id with the matching select below.
		ContentValues cv = new ContentValues();
		cv.put("linjieQid", noteId);
		cv.put("imageUrl", url);
		db().insert(table, null, cv);
	}

	public void insertImage(String noteId, String url) {
		insertImageRow("image", noteId, url);
	}

	public void insertguanzhuImage(String noteId, String url) {
		insertImageRow("guanzhuimage", noteId, url);
	}

	public void insertTheSameCityImage(String noteId, String url) {
		insertImageRow("thesamecityimage", noteId, url);
	}

	public void insertFollowImage(String noteId, String url) {
		insertImageRow("followimage", noteId, url);
	}

	public void insertGlobalImage(String noteId, String url) {
		insertImageRow("globalimage", noteId, url);
	}

	/**
	 * Returns every URL row for that note; with no ORDER BY, SQLite guarantees no particular
	 * order.
	 */
	public Cursor selectImage(String noteId) {
		return select("image", "linjieQid", noteId);
	}

	public Cursor selectguanzhuImage(String noteId) {
		return select("guanzhuimage", "linjieQid", noteId);
	}

	public Cursor selectTheSameCityImage(String noteId) {
		return select("thesamecityimage", "linjieQid", noteId);
	}

	public Cursor selectFollowImage(String noteId) {
		return select("followimage", "linjieQid", noteId);
	}

	public Cursor selectGlobalImage(String noteId) {
		return select("globalimage", "linjieQid", noteId);
	}

	// 说说

	private void insertShuoshuo(String table, Shuoshuo s) {
		// Shared by the three shuoshuo tables; myLinjieid falls back to the current login, so a
		// post with no owner appears in that user's selects.
		ContentValues cv = new ContentValues();
		cv.put("id", s.getId());
		cv.put("linjieid", s.getLinjieid());
		cv.put("myLinjieid", owner(s.getMylinjieid()));
		cv.put("name", s.getName());
		cv.put("imageurl", s.getHeadimageurl());
		cv.put("content", s.getContent());
		cv.put("time", s.getCreatetime());
		db().insert(table, null, cv);
	}

	public void insertNearshuoshuo(Shuoshuo s) {
		insertShuoshuo("nearshuoshuo", s);
	}

	public void insertLinyoushuoshuo(Shuoshuo s) {
		insertShuoshuo("linyoushuoshuo", s);
	}

	public void insertMyshuoshuo(Shuoshuo s) {
		insertShuoshuo("myshuoshuo", s);
	}

	public Cursor selectShuoshuo(String table, String myLinjieid) {
		// Keyed on myLinjieid, the owner column, not on linjieid, the poster's id.
		return select(table, "myLinjieid", myLinjieid);
	}

	public Cursor selectNearShuoshuo(String myLinjieid) {
		return selectShuoshuo("nearshuoshuo", myLinjieid);
	}

	public Cursor selectLinyouShuoshuo(String myLinjieid) {
		return selectShuoshuo("linyoushuoshuo", myLinjieid);
	}

	public Cursor selectMyShuoshuo(String myLinjieid) {
		return selectShuoshuo("myshuoshuo", myLinjieid);
	}

	public void deleteShuoshuo(String table, String myLinjieid) {
		delete(table, "myLinjieid", myLinjieid);
	}

	// 评论、点赞，按说说/随笔id存

	public void insertComment(CommentInfo c) {
		// Comments live in table content and are grouped by targetid, the shuoshuo id that
		// selectComment and deleteComment key on.
		ContentValues cv = new ContentValues();
		cv.put("linjieid", c.getLinjieid());
		cv.put("nick_name", c.getNickname());
		cv.put("time", c.getTime());
		cv.put("content", c.getComment());
		cv.put("targetid", c.getShuoshuoid());
		db().insert("content", null, cv);
	}

	public Cursor selectComment(String shuoshuoId) {
		return select("content", "targetid", shuoshuoId);
	}

	public void deleteComment(String shuoshuoId) {
		delete("content", "targetid", shuoshuoId);
	}

	public void insertPraise(Praise p) {
		ContentValues cv = new ContentValues();
		// Praise rows are grouped by linjieQid, the note id that selectPraise and deletePraise key
		// on.
		cv.put("id", p.getId());
		cv.put("linjieQid", p.getLinjieQid());
		cv.put("praiseid", p.getPraiseID());
		cv.put("praisename", p.getPraiseName());
		db().insert("praise", null, cv);
	}

	public Cursor selectPraise(String noteId) {
		return select("praise", "linjieQid", noteId);
	}

	/** WodequanziAdpater传null：绑定为NULL，不匹配任何行 */
	public void deletePraise(String noteId) {
		// execSQL binds an Object array, which is why a null id is accepted here where the
		// string-bound delete() would reject it.
		db().execSQL("delete from praise where linjieQid=?", new Object[] { noteId });
	}

	public void insertSend(UserInfo info) {
		// Writes one row to send holding the sender id, name and content.
		ContentValues cv = new ContentValues();
		cv.put("linjieid", info.getLinjieid());
		cv.put("nick_name", info.getName());
		cv.put("content", info.getContent());
		db().insert("send", null, cv);
	}

}
