/*
 * A pop-up menu activity with three entries: adding a friend, creating a group and joining a
 * group. Tapping an entry opens the matching screen and closes the menu. A touch that reaches the
 * activity without being handled by an entry closes the menu without opening anything.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

public class MainTopRightDialog extends BaseActivity implements View.OnClickListener {
	private LinearLayout layout ,jiahaoyou,create_group,add_group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_head_meun);
		initViews();
		initEvents();
	}
	/**
	 * Touches consumed by a clickable entry never reach this method, so only other touches dismiss
	 * the menu; returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	protected void initViews() {
		layout = (LinearLayout) findViewById(R.id.pop_layout2);
		jiahaoyou = (LinearLayout) findViewById(R.id.addfriends);
		create_group = (LinearLayout) findViewById(R.id.create_group);
		add_group = (LinearLayout) findViewById(R.id.addgroups);
	}

	@Override
	protected void initEvents() {
		jiahaoyou.setOnClickListener(this);
		create_group.setOnClickListener(this);
		add_group.setOnClickListener(this);
	}

	/**
	 * Each case starts its screen first and then finishes, so pressing back from that screen skips
	 * the menu; any other view id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_group:
			startActivity(NewGroupActivity_first.class);
			finish();
			break;
		case R.id.addfriends:
			startActivity(AddFriendActivity.class);
			finish();
			break;
		case R.id.addgroups:
			startActivity(AddGroupActivity.class);
		    finish();
			break;
		default:
			break;
		}
	}
}
