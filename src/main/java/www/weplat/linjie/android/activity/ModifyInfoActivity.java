/*
 * Shows and edits one user's profile, keyed by the "linjieID" intent extra. On creation it reads
 * the user's row from the local users table when one exists, and otherwise calls UsersInfo, whose
 * SOAP result reaches the UI thread through the handler as message 2. Fields start read-only; the
 * edit button or a "modify" extra makes them editable and enables the birthday date picker.
 * Confirm copies the form into the shared request map and into a NearByPeopleProfile, in that
 * order. update() then sends UpdateUsersInfo, and on a "true" reply (message 1) the profile is
 * written to the local table; the activity finishes two seconds after the task ends.
 */
package www.weplat.linjie.android.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.LoadImage;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;

/**
 * Implements OnClickListener itself, so every registered view is routed to one onClick switch
 * keyed by view id.
 */
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Base for head images: the stored or returned image name is appended to it, and LoadImage
	 * fetches the result into mIcon.
	 */
	private static final String PATH = "http://api.neighbor.example/UploadImg/";
	ImageView mIcon;
	private EditText mNickname;
	private TextView mBirth;
	private EditText mConstellation;
	private EditText mHeight;
	private EditText mSign;
	private Button mCancle;
	private Button mConfirm;
	private HandyTextView mName;
	private EditText mLinjieID;
	private EditText mCompany;
	private EditText mCareer;
	private EditText mSchool;
	private EditText mRecord;
	private EditText mInterest;
	private EditText mHangout;
	private EditText mIntroduction;
	private EditText mSkill;
	private Button mEdit;
	private Spinner mSpinnerLookingfor;
	private Spinner mSpinnerState;
	/**
	 * Order matters: positions 0, 1 and 2 are what stored Lookingfor text is matched against in
	 * initUserInfo and the handler, and the selected label itself is what getMap sends.
	 */
	private String[] destination;
	/**
	 * Entries map by position to state codes 1, 2 and 3; getMap, getNearByProfile, initUserInfo
	 * and the handler all rely on this order.
	 */
	private String[] state;
	ArrayAdapter<String> dstAdapter;
	ArrayAdapter<String> stateAdapter;
	/**
	 * User key from the "linjieID" extra, used for the local users row, both server calls and the
	 * icon screen; it is null if the extra is absent.
	 */
	String mLinjieNo;
	LinearLayout mLayoutEdit;

	
	/**
	 * Obtained in initViews, so onCreate may query it only after initViews has run.
	 */
	private DBWrapper mDbWrapper;
	
	/**
	 * Method names and SOAP actions passed to WebService.callWebService: info uses the UsersInfo
	 * pair, update the UpdateUsersInfo pair.
	 */
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/UsersInfo";
	private String METHOD_NAME_UPDATEUSERINFO = "UpdateUsersInfo";
	private String SOAP_ACTION_UPDATEUSERINFO = "http://tempuri.org/UpdateUsersInfo";
	/**
	 * Built by getNearByProfile on confirm, and written to the local table by the handler only
	 * when the server answers "true".
	 */
	private NearByPeopleProfile profile;
	/**
	 * Request parameters for UpdateUsersInfo, filled by getMap and read by update's background
	 * call; as a field, its entries stay between confirms and are overwritten key by key.
	 */
	private Map<String, Object> map=new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyinfo);
		mLinjieNo = getIntent().getStringExtra("linjieID");
		System.out.println(mLinjieNo + "--mLinjieNo");
		initViews();
		initEvents();
		// The row count picks the source: zero rows fetch from the server via info(), otherwise
		// initUserInfo reads the cached row. This cursor is closed here because initUserInfo opens
		// its own.
		Cursor countCursor = mDbWrapper.selectUsers("users", mLinjieNo);
		int count = countCursor.getCount();
		countCursor.close();
		if (count == 0) {
			info();
		} else {
			System.out.println("ModifyInfoActivityModifyInfoActivity");
			initUserInfo();
		}
	}
	
	@Override
	protected void initViews() {
		
		mIcon = (ImageView) findViewById(R.id.activity_modify_img_icon);
		mName = (HandyTextView) findViewById(R.id.activity_modify_head_name);
		mLinjieID = (EditText) findViewById(R.id.activity_modify_linjieid);
		mNickname = (EditText) findViewById(R.id.activity_modify_nickname);
		mBirth = (TextView) findViewById(R.id.activity_modify_birth);
		mConstellation = (EditText) findViewById(R.id.activity_modify_constellation);
		mHeight = (EditText) findViewById(R.id.activity_modify_height);
		mSign = (EditText) findViewById(R.id.activity_modify_sign);
		mCompany = (EditText) findViewById(R.id.activity_modify_company);
		mCareer = (EditText) findViewById(R.id.activity_modify_career);
		mSchool = (EditText) findViewById(R.id.activity_modify_school);
		mRecord = (EditText) findViewById(R.id.activity_modify_record);
		mInterest = (EditText) findViewById(R.id.activity_modify_interest);
		mHangout = (EditText) findViewById(R.id.activity_modify_hangout);
		mIntroduction = (EditText) findViewById(R.id.activity_modify_introduction);
		mSkill = (EditText) findViewById(R.id.activity_modify_skill);
		mCancle = (Button) findViewById(R.id.activity_modify_cancle);
		mConfirm = (Button) findViewById(R.id.activity_modify_confirm);
		mEdit = (Button) findViewById(R.id.activity_modify_edit);
		
		// Assigned here rather than in onCreate, so initViews must run before the selectUsers call
		// there.
		mDbWrapper=DBWrapper.getInstance(this);
		// The id, birthday, both spinners and the icon start disabled; enable() turns on all of
		// these except the id field, which stays disabled.
		mLinjieID.setClickable(false);
		mLinjieID.setEnabled(false);
		mBirth.setClickable(false);
		mBirth.setEnabled(false);
		
		mSpinnerLookingfor = (Spinner)findViewById(R.id.activity_modify_lookingfor);
		destination = new String[]{"兴趣交友","技能交友","婚恋交友"};
		dstAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, destination);
		mSpinnerState = (Spinner)findViewById(R.id.activity_modify_state);
		state = new String[]{"单身","有男女朋友","已婚"};
		stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, state);
		mSpinnerLookingfor.setEnabled(false);
		mSpinnerState.setEnabled(false);
		mLayoutEdit = (LinearLayout) findViewById(R.id.mofidy_layout_edit);
		mIcon.setClickable(false);
		mIcon.setEnabled(false);
		// Opening with the "modify" extra enters edit mode at once, the same way the edit button
		// does in onClick.
		if("modify".equals(getIntent().getStringExtra("modify"))){
			if(mLayoutEdit.getVisibility() == View.GONE || mLayoutEdit.getVisibility() == View.INVISIBLE){
				mLayoutEdit.setVisibility(View.VISIBLE);
			} else {
				mLayoutEdit.setVisibility(View.GONE);
			}
			enable();
			setBackgroud();
		}
	}
	
	/**
	 * Makes the form editable: text fields become focusable by touch, and the birthday view and
	 * icon become enabled so onClick can open the date picker or the icon screen. Nothing here
	 * turns editing off, so a second edit-button press hides the panel but leaves the fields
	 * editable.
	 */
	public void enable(){
		mBirth.setEnabled(true);
		mSpinnerState.setEnabled(true);
		mSpinnerLookingfor.setEnabled(true);
		mNickname.setFocusableInTouchMode(true);
		mBirth.setFocusableInTouchMode(true);
		mConstellation.setFocusableInTouchMode(true);
		mHeight.setFocusableInTouchMode(true);
		mSign.setFocusableInTouchMode(true);
		mCompany.setFocusableInTouchMode(true);
		mCareer.setFocusableInTouchMode(true);
		mSchool.setFocusableInTouchMode(true);
		mRecord.setFocusableInTouchMode(true);
		mInterest.setFocusableInTouchMode(true);
		mHangout.setFocusableInTouchMode(true);
		mIntroduction.setFocusableInTouchMode(true);
		mSkill.setFocusableInTouchMode(true);
		mIcon.setClickable(true);
		mIcon.setEnabled(true);
	}

	@Override
	protected void initEvents() {
		
		// Only the birthday, cancel, confirm, edit and icon ids have cases in onClick; clicks on
		// the text fields fall through the switch with no effect.
		mNickname.setOnClickListener(this);;
		mBirth.setOnClickListener(this);
		mConstellation.setOnClickListener(this);
		mHeight.setOnClickListener(this);
		mSign.setOnClickListener(this);
		mCompany.setOnClickListener(this);
		mCareer.setOnClickListener(this);
		mSchool.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mInterest.setOnClickListener(this);
		mHangout.setOnClickListener(this);
		mIntroduction.setOnClickListener(this);
		mSkill.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		// The adapters are built in initViews, which must therefore run before this method.
		mSpinnerState.setAdapter(stateAdapter);
		mSpinnerLookingfor.setAdapter(dstAdapter);
		mSpinnerState.setOnItemSelectedListener(new SpinnerSelected());
		mSpinnerLookingfor.setOnItemSelectedListener(new SpinnerSelected());
		// Created once and reused. DatePickerDialog's month argument is zero-based, so the initial
		// date is the tenth of November 2014.
		mDatePickerDialog = new DatePickerDialog( ModifyInfoActivity.this,
				new DatePickerListener(), 2014, 10, 10);
		mEdit.setOnClickListener(this);
		mIcon.setOnClickListener(this);
	}
	
	/**
	 * Gives the text fields the edit-box background; constellation and birthday are not included.
	 */
	public void setBackgroud() {
		mNickname.setBackgroundResource(R.drawable.login_editbox);
		mHeight.setBackgroundResource(R.drawable.login_editbox);
		mSign.setBackgroundResource(R.drawable.login_editbox);
		mCompany.setBackgroundResource(R.drawable.login_editbox);
		mCareer.setBackgroundResource(R.drawable.login_editbox);
		mSchool.setBackgroundResource(R.drawable.login_editbox);
		mRecord.setBackgroundResource(R.drawable.login_editbox);
		mInterest.setBackgroundResource(R.drawable.login_editbox);
		mHangout.setBackgroundResource(R.drawable.login_editbox);
		mIntroduction.setBackgroundResource(R.drawable.login_editbox);
		mSkill.setBackgroundResource(R.drawable.login_editbox);
	}
	
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Toggles the edit panel's visibility, but always enables the fields.
		case R.id.activity_modify_edit:
			if(mLayoutEdit.getVisibility() == View.GONE || mLayoutEdit.getVisibility() == View.INVISIBLE){
				mLayoutEdit.setVisibility(View.VISIBLE);
			} else {
				mLayoutEdit.setVisibility(View.GONE);
			}
			enable();
			setBackgroud();
			break;
		// Reachable only after enable(). The icon screen receives the user key as "id", and on
		// return onRestart reloads the profile from the server.
		case R.id.activity_modify_img_icon:
			Intent intent = new Intent(this,ModifyIconActivity.class);
			intent.putExtra("id", mLinjieNo);
			startActivity(intent);
			break;
		case R.id.activity_modify_cancle://返回上一页
			finish();
			break;
		// The order is required: getMap and getNearByProfile fill the shared map and profile that
		// update and the handler then read.
		case R.id.activity_modify_confirm://数据库进行更新和修改
			getMap();
			getNearByProfile();
			update();
			break;
		case R.id.activity_modify_birth: //出生年月
			mDatePickerDialog.show();
			break;
		}
	}
	
	//从服务器获取mLinjieNo的用户信息并显示
	public void info(){
		
		 // A local map, separate from the shared field, carries only LinjieNo for the UsersInfo
		 // call; it is filled in onPreExecute on the UI thread before doInBackground reads it.
		 final Map<String, Object> map=new HashMap<String, Object>();
		 putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo", ModifyInfoActivity.this.mLinjieNo);
				ModifyInfoActivity.this.showLoadingDialog("正在读取信息,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Thread.sleep(2000);
					SoapObject resultSoapObject = WebService.callWebService(METHOD_NAME_USERINFO, map, SOAP_ACTION_USERINFO);
					System.out.println(resultSoapObject + "--resultSoapObject");
					// A non-null result goes to the handler as message 2, which fills the form on
					// the UI thread; a null result returns false and leaves the fields as they
					// were.
					if (resultSoapObject != null) {
						System.out.println("resultSoapObject+++++++..>>>>>>>");
						Message msg = new Message();
						msg.what = 2;
						msg.obj = resultSoapObject;
						handler.sendMessage(msg);
					
						return true;
					}
				} catch (InterruptedException e) {
					ModifyInfoActivity.this.showCustomToast("出错了！");
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The loading dialog is dismissed whatever the result; all display work is done by
				// the handler, not here.
				ModifyInfoActivity.this.dismissLoadingDialog();
				if(result){}
				
			}
		 });
	}
	
	//从数据库得到ui内容
	public void initUserInfo(){
		// The caller has already seen a row count above zero, so moveToFirst lands on this user's
		// row.
		Cursor cursor = mDbWrapper.selectUsers("users",mLinjieNo);
		cursor.moveToFirst();
		mLinjieID.setText(cursor.getString(cursor.getColumnIndex("linjieid")));
		String name = cursor.getString(cursor.getColumnIndex("nick_name"));

		// The text anyType{} marks an empty value and is shown as an empty field, here and for the
		// columns below.
		if("anyType{}".equals(name)){
			mName.setText("");
			mNickname.setText("");
		}else{
			mName.setText(name);
			mNickname.setText(name);
		}
		
		String birth = cursor.getString(cursor.getColumnIndex("birthday"));
		if(!"anyType{}".equals(birth)){
			// Keeps only the date before the T, so 1990-05-12T00:00:00 becomes 1990-05-12; an
			// empty value leaves the birthday text unchanged.
			mBirth.setText(birth.split("T")[0]);
		}
		String constellation = cursor.getString(cursor.getColumnIndex("constellation"));
		
		if("anyType{}".equals(constellation)){
			mConstellation.setText("");
		}else{
			mConstellation.setText(constellation);
		}
		String height = cursor.getString(cursor.getColumnIndex("height"));
		if("anyType{}".equals(height)){
			mHeight.setText("");
		}else{
			mHeight.setText(height);
		}
		
		String signature = cursor.getString(cursor.getColumnIndex("signature"));
		if("anyType{}".equals(signature)){
			mSign.setText("");
		}else{
			mSign.setText(signature);
		}
		String state = cursor.getString(cursor.getColumnIndex("state"));
		System.out.println(state+ "======state");
		// State codes 1, 2 and 3 select spinner entries 0, 1 and 2; any other code leaves the
		// current selection.
		if("1".equals(state)){
			mSpinnerState.setSelection(0, true);
		}else if("2".equals(state)){
			mSpinnerState.setSelection(1, true);
		}else if("3".equals(state)){
			mSpinnerState.setSelection(2, true);
		}

		String looking_for = cursor.getString(cursor.getColumnIndex("looking_for"));
		// The first two labels select entries 0 and 1, any other non-empty text selects entry 2,
		// and a null or empty value selects entry 0.
		if(!"anyType{}".equals(looking_for) && (looking_for != null)){
			if("兴趣交友".equals(looking_for)){
				mSpinnerLookingfor.setSelection(0, true);
			}else if("技能交友".equals(looking_for)){
				mSpinnerLookingfor.setSelection(1, true);
			}else{
				mSpinnerLookingfor.setSelection(2, true);
			}
		}else{
			mSpinnerLookingfor.setSelection(0, true);
		}
			
		String company = cursor.getString(cursor.getColumnIndex("company"));
		if("anyType{}".equals(company)){
			mCompany.setText("");
		}else{
			mCompany.setText(company);
		}
		
		String career = cursor.getString(cursor.getColumnIndex("career"));
		if("anyType{}".equals(career)){
			mCareer.setText("");
		}else{
			mCareer.setText(career);
		}
		 
		String school = cursor.getString(cursor.getColumnIndex("school"));
		if("anyType{}".equals(school)){
			mSchool.setText("");
		}else{
			mSchool.setText(school);
		}
		
		String education = cursor.getString(cursor.getColumnIndex("education"));
		if("anyType{}".equals(education)){
			mRecord.setText("");
		}else{
			mRecord.setText(education);
		}
		
		String interest = cursor.getString(cursor.getColumnIndex("interest"));
		if("anyType{}".equals(interest)){
			mInterest.setText("");
		}else{
			mInterest.setText(interest);
		}
		
		String place = cursor.getString(cursor.getColumnIndex("place"));
		if("anyType{}".equals(place)){
			mHangout.setText("");
		}else{
			mHangout.setText(place);
		}
		
		String description = cursor.getString(cursor.getColumnIndex("description"));
		if("anyType{}".equals(description)){
			mIntroduction.setText("");
		}else{
			mIntroduction.setText(description);
		}
		
		String skill = cursor.getString(cursor.getColumnIndex("skill"));
		if("anyType{}".equals(skill)){
			mSkill.setText("");
		}else{
			mSkill.setText(skill);
		}
		
		String imageUrl = cursor.getString(cursor.getColumnIndex("headurl"));
		// Closed before the image load, because every column has already been read.
		cursor.close();
		if("anyType{}".equals(imageUrl)){
			mIcon.setImageResource(R.drawable.female_icon);
		}else{
			// The stored image name is appended to PATH and loaded by LoadImage; an empty value
			// falls back to the default drawable.
			mIcon.setImageBitmap(new LoadImage(ModifyInfoActivity.this, mIcon).getBitmap(PATH+imageUrl));
		}
	}
	
	public void validate(){ 
		if(mBirth.getText().toString() == null){
			showCustomToast("请输入出生日期");
		}
		
		
	}
	
	/**
	 * Copies the form into the shared request map under the parameter names UpdateUsersInfo
	 * receives; the Lookingfor value is the selected label text itself.
	 */
	public void getMap(){
		System.out.println("{{{{{>>>>>>>>>>>>>>>>>");
		map.put("LinjieNo",mLinjieNo);
		map.put("Name",mNickname.getText().toString());
		map.put("Birthday",mBirth.getText().toString());
		map.put("Signature",mSign.getText().toString());
		map.put("Lookingfor", mSpinnerLookingfor.getSelectedItem().toString());
		map.put("Constellation",mConstellation.getText().toString());
		
		// State is sent as an Integer: entry 0, 1 or 2 sends 1, 2 or 3.
		if("单身".equals(mSpinnerState.getSelectedItem())){
			System.out.println("State----------------=============1");
			map.put("State", 1);
		}else if("有男女朋友".equals(mSpinnerState.getSelectedItem())){
			System.out.println("State----------------===================2");
			map.put("State", 2);
		}else if("已婚".equals(mSpinnerState.getSelectedItem())){
			System.out.println("State----------------==============3");
			map.put("State", 3);
		}
		// An empty height field is sent as the integer 1; otherwise the typed text is sent as a
		// string.
		if(!"".equals(mHeight.getText().toString()) && mHeight.getText().toString()!=null ){
			map.put("Height",mHeight.getText().toString());
		}else{
			map.put("Height",1);
		}
		
		map.put("Company",mCompany.getText().toString());
		map.put("Career",mCareer.getText().toString());
		map.put("School",mSchool.getText().toString());
		map.put("Education",mRecord.getText().toString());
		map.put("Interest",mInterest.getText().toString());
		map.put("Place",mHangout.getText().toString());
		map.put("Description",mIntroduction.getText().toString());
		map.put("Skill",mSkill.getText().toString());
		System.out.println(mLinjieNo + "-" + mSpinnerLookingfor.getSelectedItem().toString() + "-" +
		mSpinnerState.getSelectedItem().toString() + "-" +mConstellation.getText().toString());
	}
	
/**
 * Mirrors getMap into a NearByPeopleProfile for the local users row. State is stored as the string
 * "1", "2" or "3", and height is copied as typed, so an empty field stays empty here even though
 * the request carries 1.
 */
public void getNearByProfile(){
		
		profile=new NearByPeopleProfile();
		profile.setLinjieID(mLinjieNo);
		profile.setName(mNickname.getText().toString());
		profile.setBirthday(mBirth.getText().toString());
		profile.setSignature(mSign.getText().toString());
		profile.setLookingFor(mSpinnerLookingfor.getSelectedItem().toString());
		profile.setConstellation(mConstellation.getText().toString());
		
		if("单身".equals(mSpinnerState.getSelectedItem())){
			profile.setState("1");
		}else if("有男女朋友".equals(mSpinnerState.getSelectedItem())){
			profile.setState("2");
		}else if("已婚".equals(mSpinnerState.getSelectedItem())){
			profile.setState("3");
		}
		
		profile.setHeight(mHeight.getText().toString());
		
		profile.setCompany(mCompany.getText().toString());
		profile.setCareer(mCareer.getText().toString());
		profile.setSchool(mSchool.getText().toString());
		profile.setEducation(mRecord.getText().toString());
		profile.setInterest(mInterest.getText().toString());
		profile.setPlace(mHangout.getText().toString());
		profile.setDescription(mIntroduction.getText().toString());
		profile.setSkill(mSkill.getText().toString());
		
		System.out.println(mLinjieNo + "-" + mSpinnerLookingfor.getSelectedItem().toString() + "-" +
				mSpinnerState.getSelectedItem().toString() + "-" +mConstellation.getText().toString());
	}
	
		
	/**
	 * Sends the shared map to UpdateUsersInfo on a background thread, so getMap must have run
	 * first. The handler judges the reply as message 1, and the activity finishes once the task
	 * ends.
	 */
	public void update(){
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ModifyInfoActivity.this.showCustomToast("正在修改,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
					System.out.println(">>>>>>>>>>>>>>>>>>>>>>");
					try {
						System.out.println("<<<<<<<<<<<<<<<<<<");
						// A non-null reply is passed on as message 1; a null reply or any
						// exception makes the task return false.
						SoapObject resultObject = 
								WebService.callWebService(METHOD_NAME_UPDATEUSERINFO, map, SOAP_ACTION_UPDATEUSERINFO);
						System.out.println(resultObject+ "--resultObject>>>>>>>>>");
						if (resultObject != null) {
							System.out.println("resultObject<<<<<<resultObject");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = resultObject;
							handler.sendMessage(msg);
							return true;
						}
					} catch (Exception e) {
						ModifyInfoActivity.this.showCustomToast("出错了！");
					}
					return false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				System.out.println("onPostExecute>>>>>>");
				ModifyInfoActivity.this.dismissLoadingDialog();
				// The date dialog is closed as well, because the activity is about to finish.
				ModifyInfoActivity.this.mDatePickerDialog.dismiss();
				if (result) {
				}
				// The activity finishes after this two-second pause whether or not the update
				// succeeded; success or failure is reported by the handler's toast.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}

	/**
	 * Created during construction on the UI thread, so both background tasks post their SOAP
	 * results here: what 1 carries update replies and what 2 carries profile data.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject resultObject = (SoapObject) msg.obj;
				if (resultObject != null) {
					// Only the literal result "true" counts as success. The local row is then
					// overwritten with profile, so the cache matches what the server accepted.
					if ("true".equals(
								String.valueOf(resultObject.getProperty("UpdateUsersInfoResult")))) {
						//同步更新本地数据库
						mDbWrapper.updateUser(mLinjieNo, profile);
						System.out.println("handler;;;;;;;;;true");
						showCustomToast("修改成功");
					}else{
						showCustomToast("修改失败");
					}
				}else{
					showCustomToast("网络异常，请稍后再试");
				}

				break;
			// Builds the form from UsersInfoResult; optional fields that are null or anyType{}
			// become empty strings.
			case 2:
				SoapObject rlObject= (SoapObject) msg.obj;
				if (rlObject != null) {
					SoapObject createInfo = (SoapObject) rlObject.getProperty("UsersInfoResult");
					String linjieID = createInfo.getProperty("LinJieNo").toString();
					String name = createInfo.getProperty("Name").toString();
					String birth=createInfo.getProperty("Birthday").toString();
					String imageurl = "";
					if(createInfo.getProperty("HeadImgUrl") == null||"anyType{}".equals(createInfo.getProperty("HeadImgUrl").toString())){
					}else {
						imageurl = createInfo.getProperty("HeadImgUrl").toString();
					}
					String constellation = "";
					if(createInfo.getProperty("Constellation") == null||"anyType{}".equals(createInfo.getProperty("Constellation").toString())){
					}else {
						constellation = createInfo.getProperty("Constellation").toString();
					}
					
					String height = "";
					if(createInfo.getProperty("Height") == null||"anyType{}".equals(createInfo.getProperty("Height").toString())){
					}else {
						height = createInfo.getProperty("Height").toString();
					}
					String sign = "";
					if(createInfo.getProperty("Signature") == null||"anyType{}".equals(createInfo.getProperty("Signature").toString())){
					}else {
						sign = createInfo.getProperty("Signature").toString();
					}
					if((createInfo.getProperty("Lookingfor") != null) && !"anyType{}".equals(createInfo.getProperty("Lookingfor").toString())){
						if("兴趣交友".equals(createInfo.getProperty("Lookingfor").toString())){
							mSpinnerLookingfor.setSelection(0, true);
						}else if("技能交友".equals(createInfo.getProperty("Lookingfor").toString())){
							mSpinnerLookingfor.setSelection(1, true);
						}else{
							mSpinnerLookingfor.setSelection(2, true);
						}
					}else{
						mSpinnerLookingfor.setSelection(0, true);
					}
					
					// Unlike initUserInfo, an unknown state code here selects entry 0.
					if("1".equals(createInfo.getProperty("State").toString())){
						mSpinnerState.setSelection(0, true);
					} else if("2".equals(createInfo.getProperty("State").toString())){
						mSpinnerState.setSelection(1, true);
					}else if("3".equals(createInfo.getProperty("State").toString())){
						mSpinnerState.setSelection(2, true);
					} else {
						mSpinnerState.setSelection(0, true);
					}
					String company = "";
					if("anyType{}".equals(createInfo.getProperty("Company")+"")||createInfo.getProperty("Company") == null){
					}else {
						company = createInfo.getProperty("Company").toString();
					}
					String career = "";
					if("anyType{}".equals(createInfo.getProperty("Career")+"")||createInfo.getProperty("Career") == null){
					}else {
						career = createInfo.getProperty("Career").toString();
					}
					
					String school = "";
					if("anyType{}".equals(createInfo.getProperty("School")+"")||createInfo.getProperty("School") == null){
					}else {
						school = createInfo.getProperty("School").toString();
					}
					String education = "";
					if("anyType{}".equals(createInfo.getProperty("Education")+"")||createInfo.getProperty("Education") == null){
					}else {
						education = createInfo.getProperty("Education") + "";
					}
					
					String interest ="";
					if("anyType{}".equals(createInfo.getProperty("Interest")+"")||createInfo.getProperty("Interest") == null){
					}else {
						interest = createInfo.getProperty("Interest").toString();
					}
					
					String place = "";
					if("anyType{}".equals(createInfo.getProperty("Place")+"")||createInfo.getProperty("Place") == null){
					}else {
						place = createInfo.getProperty("Place").toString();
					}
					
					String description = "";
					if("anyType{}".equals(createInfo.getProperty("Description")+"")||createInfo.getProperty("Description") == null){
					}else {
						description = createInfo.getProperty("Description").toString();
					}
					
					String skill = "";
					if("anyType{}".equals(createInfo.getProperty("Skill")+"")||createInfo.getProperty("Skill") == null){
					}else {
						skill = createInfo.getProperty("Skill").toString();
					}
					
					
					// An empty image name falls back to the default female icon drawable.
					if(!"".equals(imageurl)){
						mIcon.setImageBitmap(new LoadImage(ModifyInfoActivity.this, mIcon).getBitmap(PATH+imageurl));
					}else{
						mIcon.setImageResource(R.drawable.female_icon);
					}
					mName.setText(name);
					mLinjieID.setText(linjieID);
					mNickname.setText(name);
					// Only the date part before the T is shown, as in initUserInfo.
					mBirth.setText(birth.split("T")[0]);
					if (constellation != null) {
						mConstellation.setText(constellation);
					} else {
						mConstellation.setText("");
					}
					// Logs the year and month when the date splits on dashes; the display is
					// unaffected.
					if (birth.split("T")[0].split("-").length > 1) {
						System.out.println(birth.split("T")[0].split("-")[0] + "->>>>>-" + birth.split("T")[0].split("-")[1] );
					}
					mHeight.setText(height);
					mSign.setText(sign);
					mCompany.setText(company);
					mCareer.setText(career);
					mSchool.setText(school);
					mRecord.setText(education);
					mInterest.setText(interest);
					mHangout.setText(place);
					mIntroduction.setText(description);
					mSkill.setText(skill);
				}else{
					showCustomToast("网络异常，请稍后再试");
				}
				break;
			}	
		};
	};
	
	//Spinner处理   
    class SpinnerSelected implements AdapterView.OnItemSelectedListener{
        //表示选项选中时调用
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            // Re-applies the chosen position with animation. The value is stored nowhere else;
            // getMap and getNearByProfile read it back from the spinner.
            switch (parent.getId()) {
            case R.id.activity_modify_state:
            	mSpinnerState.setSelection(position,true);
				break;
            case R.id.activity_modify_lookingfor:
            	mSpinnerLookingfor.setSelection(position,true);
				break;
            default:
				break;
			}
        }
			
        //表示没有选项选中时调用
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
	/**
	 * Created in initEvents, shown by the birthday click and dismissed when update finishes.
	 */
	DatePickerDialog mDatePickerDialog = null;
	class DatePickerListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,  
                int dayOfMonth) {  
			// Only years before 1998 are accepted; a later year shows a toast and leaves the
			// birthday and constellation unchanged.
			if(year < 1998){
				// monthOfYear is zero-based, so picking 12 March 1990 gives 2 and writes
				// 1990-3-12, with no zero padding.
				int birhtmonth = (monthOfYear+1);
				System.out.println(year + "-" + monthOfYear + "-" + dayOfMonth);
				mBirth.setText(year+"-"+ birhtmonth+"-"+dayOfMonth);
				// The constellation helper takes the one-based month.
				mConstellation.setText(TextUtils.getconstellation(birhtmonth,dayOfMonth));
			}else{
				showCustomToast("您选的年龄不符合要求..");
			}
		}  
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop=========onStop");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart=========onRestart");
		// Reloads from the server on every return, for example from the icon screen, which
		// overwrites any unsaved edits in the form.
		info();
	}

}
