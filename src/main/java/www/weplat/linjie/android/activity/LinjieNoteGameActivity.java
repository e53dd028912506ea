/*
 * Shows the game layout with one back button that finishes the page. initViews runs after
 * setContentView, so the button exists when initEvents attaches its listener.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

/**
 * 发现页的“游戏”入口
 */
public class LinjieNoteGameActivity extends BaseActivity {
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linjienotegame);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mBtnBack = (Button) findViewById(R.id.linjienotegame_btn_back);
	}

	@Override
	protected void initEvents() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
