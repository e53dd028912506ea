/*
 * Collects the inputs of a form for posting an activity: a theme, a type, a place and three dates.
 * Clicks on the type and place rows start PostActivityType and a place-picking activity for a
 * result. onActivityResult then writes the returned text into the matching label and keeps the
 * place's lat and lng in fields. The three date rows share one DatePickerDialog. Each click
 * records which row it serves in TimeChoose before showing the dialog, and DatePickerListener
 * reads that field to choose the label that receives the formatted date.
 */
package www.weplat.linjie.android.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.PostActivityPosterAdapter;

public class PostActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText theme_EditText;
	private RelativeLayout chooseType_rel;
	private RelativeLayout chooseAddre_rel; // 选择地址容器
	private TextView address_post_activity;
	private TextView activity_type_choose; // 活动类型
	private RelativeLayout start_rel;
	private RelativeLayout end_rel;
	private RelativeLayout close_rel;
	private TextView startTime;
	private TextView endTime;
	private TextView closeTime;
	/**
	 * year, month and day are filled from the current Calendar in onCreate and give the date the
	 * shared picker opens on; month stays zero-based as Calendar returns it.
	 */
	private int year;
	private int month;
	private int day;
	private int TimeChoose;
	private Calendar calendar;
	private DatePickerDialog mDatePickerDialog;
	private String time;
	private GridView posterGridView;
	private ImageView camera;
	private String lat;
	private String lng;

	/**
	 * Request codes and date-row selectors are separate value sets, so REQUEST_CODE_PLACE and
	 * START_TIME both being 0 never collide: the first is matched only in onActivityResult, the
	 * second only against TimeChoose.
	 */
	private static final int REQUEST_CODE_PLACE = 0;
	private static final int START_TIME = 0;
	private static final int END_TIME = 1;
	private static final int CLOSE_TIME = 2;
	private static final int REQUEST_CODE_TYPE = 1;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_activity_main);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		theme_EditText = (EditText) findViewById(R.id.activity_theme_text);
		// 活动类型
		chooseType_rel = (RelativeLayout) findViewById(R.id.choose_activity_type_rel);

		// 选择地点
		chooseAddre_rel = (RelativeLayout) findViewById(R.id.choose_addre_activity);

		address_post_activity = (TextView) findViewById(R.id.activity_addre_choose);

		activity_type_choose = (TextView) findViewById(R.id.activity_type_choose);
		// 时间
		startTime = (TextView) findViewById(R.id.activity_start_text);
		endTime = (TextView) findViewById(R.id.activity_end_text);
		closeTime = (TextView) findViewById(R.id.activity_close_text);

		start_rel = (RelativeLayout) findViewById(R.id.start_rel);
		end_rel = (RelativeLayout) findViewById(R.id.end_rel);
		close_rel = (RelativeLayout) findViewById(R.id.close_rel);

		posterGridView = (GridView) findViewById(R.id.post_activity_gridview);
		camera = (ImageView) findViewById(R.id.camera_imageview);

	}

	/**
	 * Builds the one date dialog shared by the three date rows from the date fields set in
	 * onCreate, so every row opens on that same initial date. It also wires each row to onClick,
	 * which needs initViews to have run first.
	 */
	@Override
	protected void initEvents() {
		// 获得时间选择器对话框
		mDatePickerDialog = new DatePickerDialog(PostActivity.this,
				new DatePickerListener(), year, month, day);
		System.out.println("当前时间：" + END_TIME + "  " + CLOSE_TIME);
		chooseType_rel.setOnClickListener(this);
		chooseAddre_rel.setOnClickListener(this);

		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		close_rel.setOnClickListener(this);

		camera.setOnClickListener(this);

		posterGridView.setAdapter(new PostActivityPosterAdapter(this, null));
		posterGridView.setOnItemClickListener(this);
	}

	class DatePickerListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based
			time = String.valueOf(year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			System.out.println("22222222");
			// time carries the month shifted to one-based and unpadded: for example, month index 0
			// and day 5 in year Y give Y-1-5. It is shown only on the row whose constant matches
			// TimeChoose, in the same fixed color used for a chosen type.
			if (TimeChoose == START_TIME) {
				startTime.setText(time);
				startTime.setTextColor(0xFF303030);
			} else if (TimeChoose == END_TIME) {
				endTime.setText(time);
				endTime.setTextColor(0xFF303030);
			} else if (TimeChoose == CLOSE_TIME) {
				closeTime.setText(time);
				closeTime.setTextColor(0xFF303030);
			}
			System.out.println(String.valueOf(year) + "-" + monthOfYear + "-"
					+ dayOfMonth);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_activity_type_rel:
				Intent intentType = new Intent(PostActivity.this,
				PostActivityType.class);
				startActivityForResult(intentType, REQUEST_CODE_TYPE);
				break;
			case R.id.start_rel:
				// The label is emptied before the dialog opens, so a cancelled dialog leaves the
				// row blank rather than showing the earlier date.
				startTime.setText(null);
				TimeChoose = START_TIME;
				mDatePickerDialog.show();
				break;
			case R.id.end_rel:
				endTime.setText(null);
				TimeChoose = END_TIME;
				mDatePickerDialog.show();
				break;
			case R.id.close_rel:
				closeTime.setText(null);
				TimeChoose = CLOSE_TIME;
				mDatePickerDialog.show();
				break;
			case R.id.choose_addre_activity:
				Intent intentPlace = new Intent(PostActivity.this,
				OpenBaiduMap.class);
				startActivityForResult(intentPlace, REQUEST_CODE_PLACE);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PLACE:
			// A result counts only when data is present and the code is RESULT_OK; a cancel leaves
			// the label and lat/lng as they were.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					String city = data.getStringExtra("city");
					lat = data.getStringExtra("lat");
					lng = data.getStringExtra("lng");
					address_post_activity.setTextColor(getResources().getColor(
							R.color.place_text_black));
					address_post_activity.setText(city);
				}
			}
			break;
		case REQUEST_CODE_TYPE:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// The string is the "type" extra that PostActivityType sets when one of its
					// rows is tapped.
					String type = data.getStringExtra("type");
					activity_type_choose.setTextColor(0xFF303030);
					activity_type_choose.setText(type);
				}
			}
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
