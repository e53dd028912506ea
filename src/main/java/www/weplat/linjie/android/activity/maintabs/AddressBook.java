/*
 * Shows the signed-in user's friend list as a pull-to-refresh list whose first four rows are fixed
 * entry points and whose remaining rows are friends. On create, friends come from the local
 * "haoyou" table when it has rows for the user, otherwise from the selectFriend SOAP call; later
 * resumes and pull-to-refresh always query the server. Server replies go through an AsyncTask that
 * posts the SoapObject to a main-thread Handler, which parses it with getData, rewrites the cache
 * and refreshes the adapter. The activity, the handler, the database and the adapter all share the
 * one friendslist.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.AttentionActivity;
import www.weplat.linjie.android.activity.FansActivity;
import www.weplat.linjie.android.activity.GroupChatActivity;
import www.weplat.linjie.android.activity.MainTopRightDialog;
import www.weplat.linjie.android.activity.NewFriends;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.BitmapCache;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class AddressBook extends TabItemActivity implements
		android.widget.AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener {

	/**
	 * Shared list read by AddressAdapter and refilled in place by getDis and getData; init and the
	 * handler clear it before refilling, so a bound adapter sees the new rows after
	 * notifyDataSetChanged.
	 */
	private List<Friend> friendslist = null;
	/**
	 * Holds the latest selectFriend reply, written on the background thread by both getPeoples and
	 * onRefresh.
	 */
	SoapObject resultObject = null;
	private final static String METHOD_NAME_SelectFriend = "selectFriend";
	private final static String SOAP_ACTION_SelectFriend = "http://tempuri.org/selectFriend";
	private LayoutInflater layoutInflater;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private ImageView back;

	DBWrapper dbWrapper;
	private ImageView add_group;
	private ProgressDialog dialog = null;

	private AddressAdapter addressAdapter;
	private MoMoRefreshListView mListView;
	/**
	 * Marker checked in onResume: while it holds its initial value the resume right after onCreate
	 * skips the network call that init already covered; onResume then changes it, so every later
	 * resume refetches.
	 */
	private String bookString = "第一次";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The database wrapper must exist before init runs, because init reads the cached friend
		// count from it.
		dbWrapper = DBWrapper.getInstance(this);

		queue = Volley.newRequestQueue(this);
		// The image loader is used by the adapter for avatars, and onDestroy stops this queue.
		imageLoader = new ImageLoader(queue, new BitmapCache());
		bookString = "第一次";

		// Order matters: initViews creates friendslist and finds mListView, which initEvents and
		// init then use.
		initViews();
		initEvents();
		init();

	}

	@Override
	protected void initViews() {
		mListView = (MoMoRefreshListView) findViewById(R.id.address_book_listView);

		add_group = (ImageView) findViewById(R.id.add_group_Image);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressBook.this.finish();
			}
		});
		add_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddressBook.this, MainTopRightDialog.class);
				startActivity(intent);
			}
		});

		// Starts empty so the adapter's row count is 4 (fixed rows only) until data arrives.
		friendslist = new ArrayList<Friend>();

	}

	protected void initEvents() {
		showCustomToast("正在加载中，请稍后...");
		mListView.setOnItemClickListener(this);
		mListView.setOnCancelListener(this);
		mListView.setOnRefreshListener(this);

	}

	protected void init() {

		// The cursor is used only for its row count; getDis opens a fresh one to read the rows.
		Cursor cursor = dbWrapper.selectUsers("haoyou", MainTabActivity.linjieID);
		int count = cursor.getCount();
		cursor.close();
		if (count != 0) {

			friendslist = getDis();

			try {
				addressAdapter = new AddressAdapter();
				mListView.setAdapter(addressAdapter);
			} catch (Exception e) {

			}
		} else {
			// With an empty cache the fetch is asynchronous, so the adapter bound just below first
			// shows only the four fixed rows; the handler fills friendslist and calls
			// notifyDataSetChanged on this adapter.
			getPeoples();

			try {
				addressAdapter = new AddressAdapter();
				mListView.setAdapter(addressAdapter);
			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			if ("第一次".equals(bookString)) {
				System.out.println("第一次：随时重新刷新通讯录界面");
			} else {
				// Refetches from the server and immediately binds a new adapter over the current
				// friendslist; the handler later refreshes whichever adapter addressAdapter then
				// points to.
				getPeoples();
				System.out.println("第二次：随时重新刷新通讯录界面");
				addressAdapter = new AddressAdapter();
				mListView.setAdapter(addressAdapter);

			}
			bookString = "第二次";
		} catch (Exception e) {
			System.out.println("第二次重新加载界面出现问题" + e);
		}

	}

	public List<Friend> getDis() {
		// Reads every cached friend row for the current user, clearing and refilling friendslist
		// itself, and returns that same list instance.
		Cursor cursor = dbWrapper.selectUsers("haoyou", MainTabActivity.linjieID);
		friendslist.clear();
		if (cursor.moveToFirst()) {

			// The cursor is advanced at the bottom of each pass, so the loop visits each row once
			// from the first.
			for (int i = 0; i < cursor.getCount(); i++) {

				Friend friend = new Friend();
				String linjieno = cursor.getString(cursor
						.getColumnIndex("friend_linjieid"));
				friend.setFriendlinjie(linjieno);

				String name = cursor.getString(cursor
						.getColumnIndex("nick_name"));
				friend.setNickname(name);
				String juli = cursor.getString(cursor.getColumnIndex("juli"));

				friend.setJuli(juli);

				String age = cursor.getString(cursor.getColumnIndex("age"));
				friend.setAge(age);

				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				friend.setSex(sex);

				String fans = cursor
						.getString(cursor.getColumnIndex("fansnum"));
				friend.setFansNum(fans);

				String suibi = cursor.getString(cursor.getColumnIndex("notenum"));
				friend.setLinjieQNum(suibi);

				String signature = cursor.getString(cursor
						.getColumnIndex("signature"));
				friend.setSignature(signature);

				String lastupdateminutes = cursor.getString(cursor
						.getColumnIndex("lastupdateminutes"));
				friend.setLastUpdateTimeMinutes(lastupdateminutes);

				String lastupdatedays = cursor.getString(cursor
						.getColumnIndex("lastupdatedays"));
				friend.setLastUpdateTimeDays(lastupdatedays);

				String lastupdatehours = cursor.getString(cursor
						.getColumnIndex("lastupdatehours"));
				friend.setLastUpdateTimeHours(lastupdatehours);

				// Picks the coarsest nonzero unit: days "0", hours "3" gives "3小时"; days "0",
				// hours "0", minutes "15" gives "15分钟"; days "2" gives "2天" whatever the hours;
				// all zero gives "0分钟".
				if (("0".equals(lastupdatedays)) && (!"0".equals(lastupdatehours))) {
					friend.setUpdateTime(lastupdatehours + "小时");
				} else if (("0".equals(lastupdatedays)) && ("0".equals(lastupdatehours)) && (!"0".equals(lastupdateminutes))) {
					friend.setUpdateTime(lastupdateminutes + "分钟");
				} else if (!"0".equals(lastupdatedays)) {
					friend.setUpdateTime(lastupdatedays + "天");
				} else {
					friend.setUpdateTime("0分钟");
				}
				String imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));
				friend.setImageUrl(imageurl);
				friendslist.add(friend);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return friendslist;
	}

	/**
	 * get friends informations from the linjie server
	 */
	private void getPeoples() {

		// The map is filled in onPreExecute, which runs on the calling thread before
		// doInBackground reads it.
		Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask((new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("linjieNo", MainTabActivity.linjieID);

			}

			@Override
			protected Boolean doInBackground(Void... params) {

				// Stays null if an exception is thrown before the result is known; the catch block
				// does nothing with it.
				Boolean flag = null;
				try {
					resultObject = WebService.callWebService(
							METHOD_NAME_SelectFriend, map,
							SOAP_ACTION_SelectFriend);

					if (resultObject != null) {

						// what = 1 is the only code the handler acts on; the parsing runs on the
						// handler's thread, not here.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultObject;
						handler.sendMessage(msg);
						// Holds the background task for two seconds after posting, so
						// onPostExecute runs at least that long after the message is queued.
						Thread.sleep(2000);
						flag = true;

					} else {
						flag = false;
					}
				} catch (Exception e) {
				}

				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					showCustomToast("数据加载失败...");
				}
			}
		}));
	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity, and
	 * handleMessage runs there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				friendslist.clear();
				SoapObject object = (SoapObject) msg.obj;
				if (object != null) {
					// getData clears the cache and friendslist, then refills both from the reply
					// before the adapter is told to redraw.
					getData(object);
					addressAdapter.notifyDataSetChanged();
				} else {
					showCustomToast("网络异常，请稍后再试");
				}

				break;

			}
		}

	};

	/**
	 * Replaces the cached friends of the current user with the server's list: the old rows are
	 * deleted first, so an empty reply leaves the cache empty.
	 */
	public void getData(SoapObject soapObject) {
		dbWrapper.deletefriendData("haoyou", MainTabActivity.linjieID);
		friendslist.clear();
		
		SoapObject soapChilds = (SoapObject) soapObject
				.getProperty("selectFriendResult");
		// The friend records are expected under the second child of selectFriendResult; when it
		// prints as "anyType{}" it has no content and no friends are parsed.
		SoapObject soap = (SoapObject) soapChilds.getProperty(1);
		if (!("anyType{}".equals(soap.toString()))) {
			SoapObject soap2 = (SoapObject) soap.getProperty(0);

			for (int i = 0; i < soap2.getPropertyCount(); i++) {
				SoapObject soap3 = (SoapObject) soap2.getProperty(i);

				if (soap3 != null) {
					Friend friend = new Friend();

					// A distance of exactly "0" is stored as "0.01", which the adapter shows as
					// "0.01km".
					if ("0".equals(soap3.getProperty("Juli").toString())) {
						friend.setJuli("0.01");
					} else {
						friend.setJuli(soap3.getProperty("Juli").toString());
					}

					friend.setLastUpdateTimeMinutes(soap3.getProperty(
							"LastUpdateTimeMinutes").toString());

					friend.setLastUpdateTimeDays(soap3.getProperty(
							"LastUpdateTimeDays").toString());

					friend.setLastUpdateTimeHours(soap3.getProperty(
							"LastUpdateTimeHours").toString());

					friend.setAge(soap3.getProperty("Age").toString());

					if (!("anyType{}".equals(soap3.getProperty("Sex")
							.toString()))) {
						friend.setSex(soap3.getProperty("Sex").toString());
					} else {
						// A missing sex defaults to "男"; getGendar shows the male style for any
						// value other than "女" anyway.
						friend.setSex("男");
					}

					if (!("anyType{}".equals(soap3.getProperty("Nickname")
							.toString()))) {
						friend.setNickname(soap3.getProperty("Nickname")
								.toString());
					} else {
						friend.setNickname("");
					}

					if (!("anyType{}".equals(soap3.getProperty("Signature")
							.toString()))) {
						friend.setSignature(soap3.getProperty("Signature")
								.toString());
					} else {
						friend.setSignature("");
					}

					// Same unit choice as in getDis, applied to the raw reply fields, so cached
					// and fresh rows get identical labels.
					if (("0".equals(soap3.getProperty("LastUpdateTimeDays")
							.toString()))
							&& (!"0".equals(soap3.getProperty(
									"LastUpdateTimeHours").toString()))) {
						friend.setUpdateTime(soap3.getProperty(
								"LastUpdateTimeHours").toString()
								+ "小时");
					} else if (("0".equals(soap3.getProperty("LastUpdateTimeDays").toString())) && ("0".equals(soap3.getProperty("LastUpdateTimeHours").toString())) && (!"0".equals(soap3.getProperty("LastUpdateTimeMinutes").toString()))){
						friend.setUpdateTime(soap3.getProperty(
								"LastUpdateTimeMinutes").toString()
								+ "分钟");
					} else if (!"0".equals(soap3.getProperty("LastUpdateTimeDays").toString())){
						friend.setUpdateTime(soap3
								.getProperty("LastUpdateTimeDays").toString()
								+ "天");
					} else {
						friend.setUpdateTime("0分钟");
					}
				
					// Records the owning user on each friend; the friend's own id comes from
					// LiejieNo below.
					friend.setLiejieNo(MainTabActivity.linjieID);
					String liejieNo = soap3.getProperty("LiejieNo").toString();
					friend.setFriendlinjie(liejieNo);

					// Concatenating with "" turns the property into a string without calling
					// toString on it directly.
					friend.setFansNum(soap3.getProperty("LinjieFanNum") + "");
					
					String suibi = soap3.getProperty("LinjieQNum") + "";
					friend.setLinjieQNum(suibi);

					String imageurl = soap3.getProperty("ImgUrl").toString();
					friend.setImageUrl(imageurl);

					friendslist.add(friend);
				}

			}
		}

		// Writes the parsed friends back to the "haoyou" table, so the next cold start in init can
		// skip the network.
		insertData(friendslist);
	}

	/**
	 * Inserts each friend of the given list as one row of the "haoyou" table, in list order.
	 */
	public void insertData(List<Friend> friendd) {
		Friend friend = new Friend();
		for (int i = 0; i < friendd.size(); i++) {
			friend = friendd.get(i);
			dbWrapper.insertDatafriend("haoyou", friend);
		}
	}

	/**
	 * Rows 0–3 are fixed entries with their own layouts; row 4 onward maps to friendslist index
	 * position − 4.
	 */
	class AddressAdapter extends BaseAdapter {
		viewHolder holder = null;
		LinearLayout linearLayout;

		final int VIEW_TYPE = 4;

		final int TYPE_0 = 0;
		final int TYPE_1 = 1;
		final int TYPE_2 = 2;
		final int TYPE_3 = 3;

		/**
		 * Positions 0–3 return types 0–3 and all others return VIEW_TYPE (4), giving five types,
		 * which matches getViewTypeCount.
		 */
		public int getItemViewType(int position) {
			int type = 1;
			switch (position) {
			case 0:
				type = TYPE_0;
				break;
			case 1:
				type = TYPE_1;
				break;
			case 2:
				type = TYPE_2;
				break;
			case 3:
				type = TYPE_3;
				break;
			default:
				type = VIEW_TYPE;
				break;
			}
			return type;
		}

		public int getViewTypeCount() {
			return 5;
		}

		public int getCount() {
			// Four fixed rows plus one per friend: three friends give seven rows.
			return friendslist.size() + 4;
		}

		public Object getItem(int position) {
			// Position 4 maps to friend 0 and position 6 to friend 2; positions 0–3 have no friend
			// behind them.
			return friendslist.get(position - 4);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// the first four rows are fixed entries, the rest are friends
			int viewType = getItemViewType(position);
			View viewTemp = convertView;

			// Because view types are declared, a recycled convertView always has this row's
			// layout; fixed rows need no further binding, and friend rows reuse the holder stored
			// in their tag.
			if (viewTemp == null) {
				switch (viewType) {
				case TYPE_0:
					viewTemp = layoutInflater.inflate(
							R.layout.address_book_item1, parent, false);
					break;
				case TYPE_1:
					viewTemp = layoutInflater.inflate(
							R.layout.address_book_item2, parent, false);
					break;
				case TYPE_2:
					viewTemp = layoutInflater.inflate(
							R.layout.address_book_item3, parent, false);
					break;
				case TYPE_3:
					viewTemp = layoutInflater.inflate(
							R.layout.address_book_item4, parent, false);
					break;
				case VIEW_TYPE:
					viewTemp = layoutInflater.inflate(
							R.layout.listitem_user_2, parent, false);
					// A holder is built only for friend rows and stored as the view's tag, so
					// later reuse skips the findViewById lookups.
					holder = new viewHolder();

					holder.imageHead = (ImageView) viewTemp
							.findViewById(R.id.user_item_iv_avatar1);

					holder.distanceText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_distance);
					holder.timeText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_time);
					holder.nameText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_name);

					holder.ageText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_age);

					holder.informalText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_note);
					holder.fansText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_fans);
					holder.signText = (HandyTextView) viewTemp
							.findViewById(R.id.user_item_htv_sign);

					holder.mLayoutNote = (LinearLayout) viewTemp
							.findViewById(R.id.user_item_layout_note);
					holder.mIvNote = (ImageView) viewTemp
							.findViewById(R.id.user_item_iv_note);
					holder.mLayoutFans = (LinearLayout) viewTemp
							.findViewById(R.id.user_item_layout_fans);
					holder.mIvFans = (ImageView) viewTemp
							.findViewById(R.id.user_item_iv_fans);

					holder.mLayoutGender = (LinearLayout) viewTemp
							.findViewById(R.id.user_item_layout_gender);
					holder.mIvGender = (ImageView) viewTemp
							.findViewById(R.id.user_item_iv_gender);

					holder.mIvAvatar = (NetworkImageView) viewTemp
							.findViewById(R.id.user_item_iv_avatar);

					viewTemp.setTag(holder);
					break;
				}
			} else
				switch (viewType) {

				case VIEW_TYPE:
					// The holder field is shared across calls and is reassigned here before
					// binding a reused friend row.
					holder = (viewHolder) viewTemp.getTag();

					break;
				}

			switch (viewType) {

			case VIEW_TYPE:

				if (friendslist != null) {
					Friend people = (Friend) getItem(position);

					holder.nameText.setText(people.getNickname());

					getGendar(people.getSex(), holder);

					holder.ageText.setText(people.getAge() + "");

					DecimalFormat df = new DecimalFormat(
							"##0.00");
					// The stored distance string is parsed and shown with two decimals: "3.5"
					// becomes "3.50km", "12" becomes "12.00km".
					String dPrice = df.format(Float.valueOf(people.getJuli()));
					holder.distanceText.setText(dPrice + "km");

					holder.timeText.setText(people.getUpdateTime());

					holder.signText.setText(people.getSignature());

					holder.fansText.setText(people.getFansNum());

					holder.mIvNote.setImageResource(R.drawable.img_note);
					holder.mIvFans.setImageResource(R.drawable.img_fans);

					holder.mLayoutNote
							.setBackgroundResource(R.drawable.bg_note_number);
					holder.mLayoutFans
							.setBackgroundResource(R.drawable.bg_fans_number);

					holder.informalText.setText(people.getLinjieQNum());

					// Without an image name the static head view gets the default picture; the
					// network avatar below is still given a URL built from the value.
					if (people.getImageUrl() == null
							|| "anyType{}".equals(people.getImageUrl())) {
						holder.imageHead.setImageResource(R.drawable.linjie);
					}

					String imagUrl = people.getImageUrl();

					holder.mIvAvatar.setImageUrl("http://api.images.example/UploadImg/"
							+ imagUrl, imageLoader);

				}
				break;

			}

			return viewTemp;
		}
	}

	class viewHolder {
		HandyTextView ageText;
		HandyTextView fansText;
		HandyTextView signText;
		HandyTextView timeText;
		HandyTextView nameText;
		ImageView imageHead;
		HandyTextView distanceText;
		HandyTextView informalText;

		LinearLayout mLayoutNote;
		ImageView mIvNote;
		LinearLayout mLayoutFans;
		ImageView mIvFans;
		LinearLayout mLayoutGender;
		ImageView mIvGender;

		NetworkImageView mIvAvatar;

	}

	/**
	 * Any value other than "女", including null, gets the male background and icon.
	 */
	public void getGendar(String sex, viewHolder holder) {
		if ("女".equals(sex)) {
			holder.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_famal);
			holder.mIvGender.setImageResource(R.drawable.ic_user_famale);

		} else {
			holder.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_male);
			holder.mIvGender.setImageResource(R.drawable.ic_user_male);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// Positions 1–4 open the new-friends, group-chat, attention and fans screens; any other
		// position is looked up through the list's own adapter as a friend.
		switch (arg2) {
		case 1:

			Intent intent = new Intent(AddressBook.this, NewFriends.class);
			startActivity(intent);
			break;
		case 2:
			Intent intent1 = new Intent(AddressBook.this,
					GroupChatActivity.class);
			startActivity(intent1);
			break;

		case 3:
			Intent intent2 = new Intent(AddressBook.this,
					AttentionActivity.class);
			startActivity(intent2);
			break;

		case 4:
			Intent intent3 = new Intent(AddressBook.this, FansActivity.class);
			startActivity(intent3);
			break;

		default:
			long id = arg3;
			Adapter ad = arg0.getAdapter();
			// Only a non-null friend opens its profile, passing the nickname and friend id as
			// extras.
			Friend friend = (Friend) ad.getItem(arg2);

			if (friend != null) {

				Intent intent4 = new Intent(AddressBook.this,
						OtherProfileSuibiActivity.class);
				intent4.putExtra("name", friend.getNickname());
				intent4.putExtra("linjieID", friend.getFriendlinjie());
				startActivity(intent4);

			}
			break;
		}

	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh starts location and reports the current position before querying, so
		// distances come from the latest location. getData replaces the cached friends only once a
		// response arrives.
		Map<String, Object> map = new HashMap<String, Object>();
		// Filled before the task starts, unlike getPeoples, which fills its map in onPreExecute.
		map.put("linjieNo", MainTabActivity.linjieID);
		putAsyncTask((new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean flag = null;
				try {
					BaseApplication.mLocationClient.start();
					WebService webService = new WebService();
					webService.SetLocationTime(BaseApplication.mLongitude,
							BaseApplication.mLatitude, MainTabActivity.linjieID);
					resultObject = WebService.callWebService(
							METHOD_NAME_SelectFriend, map,
							SOAP_ACTION_SelectFriend);

					if (resultObject != null) {

						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultObject;
						handler.sendMessage(msg);
						Thread.sleep(2000);
						flag = true;

					} else {
						flag = false;
					}

				} catch (InterruptedException e1) {

				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (result) {
						// A successful refresh binds a new adapter over the list that the handler
						// refilled.
						addressAdapter = new AddressAdapter();
						mListView.setAdapter(addressAdapter);
					} else {
						showCustomToast("更新失败...");
					}
				} catch (Exception e) {
					System.out.println("第一次加载异常" + e);
				}
				// Called whatever the outcome, so the list's refresh state ends even after a
				// failure toast.
				mListView.onRefreshComplete();

			}

		}));

	}

	@Override
	public void onCancel() {
		// Drops the pending tasks registered through putAsyncTask, then ends the refresh state of
		// the list.
		clearAsyncTask();
		mListView.onRefreshComplete();

	}

	public void onManualRefresh() {
		// Hands a refresh request to the list view, which reports back through onRefresh.
		mListView.onManualRefresh();
	}

	/**
	 * Back closes the screen and consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue created in onCreate, so avatar requests end with the activity.
		queue.stop();
	}

}
