/*
 * Creates and opens the local SQLite database rank.db through Android's SQLiteOpenHelper, and
 * getInstance hands out one shared helper. On the first open of a new file, onCreate builds every
 * table in one pass: user profiles, same-city group tables, friend-style lists, note and image
 * tables, and the send and content tables. onUpgrade reruns onCreate only when an exception inside
 * its case 0 transaction reaches the break; otherwise it returns and leaves the schema as it is.
 * Column lists are plain strings, so a change to a table here is not checked against any entity
 * class.
 */
package www.weplat.linjie.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose between
	 * onCreate and onUpgrade, so raising it is what makes onUpgrade run on an existing file.
	 */
	static final int DB_VERSION = 1;
	/**
	 * Every DBHelper, singleton or not, opens this same file name in the app's database directory.
	 */
	static final String DB_NAME = "rank.db";
	/**
	 * Built lazily by getInstance; it keeps the Context of the first caller for as long as it
	 * lives.
	 */
	private static DBHelper mInstance;

	/**
	 * Public, so callers may skip getInstance and create further helpers over the same rank.db
	 * file.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized stops two threads from both seeing null and each creating a helper; after the
	 * first call the context argument is ignored and the same helper comes back.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction for a new file; if any statement
	 * throws, nothing is committed and the next open runs it again from the start.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table here declares a key or a unique constraint, so repeated inserts of the same row
		// are all kept; most columns are text, so numbers and times are stored as strings.
		db.execSQL(" create table users (user_id Integer,linjieid text,nick_name text,birthday Date, "
				+ " age text,sex text,phone text,email text,signature text,looking_for text,constellation text,state Integer, "
				+ " register_time Date,height Float,company text,career text,school text,education text,interest text, "
				+ " place text,description text,skill text,headurl text)");
		// These progress messages go to standard output or Log, not into the database.
		System.out.println("创建表1");
		db.execSQL(" create table user (linjieid text,nick_name text,imageheader text,notes text,fans text,attention text)");
		System.out.println("创建我的信息表");
		// The six thesamecity*group tables share one layout, one per group kind, each pairing a
		// linjieid with a group's id, name and member count.
		db.execSQL(" create table thesamecityksonggroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有k歌群组");
		db.execSQL(" create table thesamecityfilmgroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有电影群组");
		db.execSQL(" create table thesamecitydinnergroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有聚餐群组");
		db.execSQL(" create table thesamecitydancegroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有跳舞群组");
		db.execSQL(" create table thesamecitybingdategroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有相亲群组");
		db.execSQL(" create table thesamecitytravelgroup (linjieid text,groupid text,groupname text,memberscounts text)");
		System.out.println("创建判断此城市是否有旅游群组");
		// Each *first table holds only a linjieid column, one table for each group kind above.
		db.execSQL(" create table thesamecityksonggroupfirst (linjieid text)");
		db.execSQL(" create table thesamecityfilmgroupfirst (linjieid text)");
		db.execSQL(" create table thesamecitydinnergroupfirst (linjieid text)");
		db.execSQL(" create table thesamecitydancegroupfirst (linjieid text)");
		db.execSQL(" create table thesamecitybingdategroupfirst (linjieid text)");
		db.execSQL(" create table thesamecitytravelgroupfirst (linjieid text)");
		// friend, haoyou, guanzhu and fensi share this column list; only haoyou declares time as
		// text, the others as Integer.
		db.execSQL(" create table friend (linjieid text,friend_linjieid text,nick_name text,juli text,   age text,sex text,signature text,lastupdateminutes text,lastupdatedays text,lastupdatehours text,  imageurl text,LastUpdatetime text,time Integer,fansnum text,notenum text)");
		System.out.println("创建表2");
		// thesamecitynote, globalnote and follownote share one layout, and each is followed by an
		// image table keyed by linjieQid that holds one row per image URL.
		db.execSQL("create table thesamecitynote(mylinjieid text,noteid text,friendlinjieid text,name text,headimageurl text,content text,createtime text,plno text,dzno text,plstate text,url text,city text,dzstate text )");
		db.execSQL(" create table thesamecityimage (linjieQid text,imageUrl text)");
		db.execSQL("create table globalnote(mylinjieid text,noteid text,friendlinjieid text,name text,headimageurl text,content text,createtime text,plno text,dzno text,plstate text,url text,city text,dzstate text )");
		db.execSQL(" create table globalimage (linjieQid text,imageUrl text)");
		db.execSQL("create table follownote(mylinjieid text,noteid text,friendlinjieid text,name text,headimageurl text,content text,createtime text,plno text,dzno text,plstate text,url text,city text,dzstate text )");
		db.execSQL(" create table followimage (linjieQid text,imageUrl text)");
		db.execSQL(" create table haoyou (linjieid text,friend_linjieid text,nick_name text,juli text,   age text,sex text,signature text,lastupdateminutes text,lastupdatedays text,lastupdatehours text,  imageurl text,LastUpdatetime text,time text,fansnum text,notenum text)");
		db.execSQL(" create table newfriends (linjieid text,newfriends_linjieid text,name text,distance text,   age text,sex text,signature text,imageurl text,LastUpdateTime text,fansnum text,notenum text)");

		Log.i("创建附近的人的表log1", "创建附近的人的表log2");
		db.execSQL(" create table mygroup (linjieid text,group_name text,group_type text,poster text,group_no text,imageurl text,managerid text)");
		db.execSQL(" create table guanzhu (linjieid text,friend_linjieid text,nick_name text,juli text,   age text,sex text,signature text,lastupdateminutes text,lastupdatedays text,lastupdatehours text,  imageurl text,LastUpdatetime text,time Integer,fansnum text,notenum text)");
		db.execSQL(" create table fensi (linjieid text,friend_linjieid text,nick_name text,juli text,   age text,sex text,signature text,lastupdateminutes text,lastupdatedays text,lastupdatehours text,  imageurl text,LastUpdatetime text,time Integer,fansnum text,notenum text )");
		db.execSQL(" create table send (linjieid text,nick_name text,time text,content text,linjieQid text)");
		db.execSQL(" create table content (linjieid text,nick_name text,time text,content text,targetid text)");
		db.execSQL(" create table image (linjieQid text,imageUrl text)");
		db.execSQL(" create table guanzhuimage (linjieQid text,imageUrl text)");
		db.execSQL(" create table praise (id text,linjieQid text,praiseid text,praisename text)");
		// In the three shuoshuo tables the content column has no declared type, so SQLite keeps
		// each value in the storage class it was inserted with.
		db.execSQL(" create table linyoushuoshuo (id text,linjieid text,myLinjieid text,name text,imageurl text,content,time text )");
		db.execSQL(" create table nearshuoshuo (id text,linjieid text,myLinjieid text,name text,imageurl text,content,time text )");
		db.execSQL(" create table myshuoshuo (id text,linjieid text,myLinjieid text,name text,imageurl text,content,time text )");
		// fujinlinjienote and guanzhulinjienote carry a juli column like LinjieNote's juli field;
		// alllinjienote has no juli but adds typename and url.
		db.execSQL(" create table fujinlinjienote (mylinjieid text,id text,linjieid text,name text,headimageurl text,content text,createtime text,plno text,dzno text,juli text,plstate text,dzstate text )");
		db.execSQL(" create table guanzhulinjienote (mylinjieid text,id text,linjieid text,name text,headimageurl text,content text,createtime text,plno text,dzno text,juli text,plstate text,dzstate text )");
		// The columns of mynote line up, in order, with the first twelve fields of Dynamic.
		db.execSQL(" create table mynote (mylinjieid text,id text,fromid text,toid text,linjieqid text,newtype text,newstate text,time text,name text,url text,imagequrl text,content text )");
		db.execSQL(" create table alllinjienote (mylinjieid text,id text,linjieno text,name text,typename text,headimageurl text,content text,url text,createtime text,plno text,dzno text,plstate text,dzstate text)");
	}

	/**
	 * The switch looks only at the stored version; newVersion is consulted only in case 0.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion 0 returns without running onCreate. Any other oldVersion keeps the existing
		// tables and returns. Because the onCreate statements are plain "create table", any table
		// still present would make execSQL throw.
		switch (oldVersion) {
		case 0:
			if (newVersion > 1) {
				db.beginTransaction();
				try {
					db.setTransactionSuccessful();
				} catch (Throwable e) {
					// on failure, fall through to recreating the tables
					break;
				} finally {
					// Running endTransaction in finally closes the transaction on both the normal
					// path and the break path.
					db.endTransaction();
				}
			}
			return;
		default:
			// the tables built by onCreate are already present in the existing file
			return;
		}
		// Reached only after the break in the catch above.
		onCreate(db);
	}

}
