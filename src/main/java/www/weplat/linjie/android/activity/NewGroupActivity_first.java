/*
 * Shows a grid of group types and opens CreateGroup with the chosen type. The tapped grid position
 * decides the "group_type" extra, and this screen closes once CreateGroup starts.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.MainUIAdapter;

/**
 * 新建群类型选择界面
 * */
public class NewGroupActivity_first extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAG = null;
	
	private GridView gv_main;	
	private MainUIAdapter mainUIAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_group_select);
		
		initViews();
		initEvents();
		
	}
	@Override
	protected void initViews() {
		gv_main = (GridView) findViewById(R.id.gv_main);	
		// The adapter's item order defines which position maps to which type.
		mainUIAdapter = new MainUIAdapter(this);
		gv_main.setAdapter(mainUIAdapter);
	}
	@Override
	protected void initEvents() {
		gv_main.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Log.i(TAG, "点击的位置"+position);
		// Positions 0 to 5 send group_type "1" to "6", that is, the position plus one as text; any
		// other position does nothing.
		switch (position) {
		case 0:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "1");
			startActivity(intent);
			// Finishing here means Back from CreateGroup skips this picker.
			this.finish();
			break;
		}
		case 1:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "2");
			startActivity(intent);
			this.finish();
			break;
		}
		case 2:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "3");
			startActivity(intent);
			this.finish();
			break;
		}
		case 3:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "4");
			startActivity(intent);
			this.finish();
			break;
		}
		case 4:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "5");
			startActivity(intent);
			this.finish();
			break;
		}
		case 5:
		{
			Intent intent = new Intent(NewGroupActivity_first.this,CreateGroup.class);
			intent.putExtra("group_type", "6");
			startActivity(intent);
			this.finish();
			break;
		}
		default:
			break;
		}
	}
	
}
