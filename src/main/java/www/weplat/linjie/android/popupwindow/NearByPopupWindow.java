/*
 * Shows a full-screen filter panel with three radio groups. On submit it copies the checked
 * button's label from each group into matching static fields on NewFriends and
 * NearByPeopleFragment. It then closes and runs the inherited submit callback, which can reload
 * using those fields. Tapping the background root or cancel only closes the panel and leaves the
 * fields unchanged.
 */
package www.weplat.linjie.android.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.NewFriends;
import www.weplat.linjie.android.activity.maintabs.NearByPeopleFragment;

/**
 * 附近的人筛选：性别、在线时间、排序。确定时把所选文字写进NewFriends和NearByPeopleFragment的静态条件，再回调
 */
public class NearByPopupWindow extends BasePopupWindow {
	private LinearLayout mLayoutRoot;
	private RadioGroup mRgGender;
	private RadioGroup mRgTime;
	private RadioGroup mRgSort;
	private Button mBtnSubmit;
	private Button mBtnCancel;

	public NearByPopupWindow(Context context) {
		// Both dimensions match the parent, so the root layout covers the screen and serves as the
		// tap-outside area that dismisses.
		super(LayoutInflater.from(context).inflate(R.layout.include_dialog_nearby_filter, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_nearby_layout_root);
		mRgGender = (RadioGroup) findViewById(R.id.dialog_nearby_rg_gender);
		mRgTime = (RadioGroup) findViewById(R.id.dialog_nearby_rg_time);
		mRgSort = (RadioGroup) findViewById(R.id.dialog_nearby_rg_sort);
		mBtnSubmit = (Button) findViewById(R.id.dialog_nearby_btn_submit);
		mBtnCancel = (Button) findViewById(R.id.dialog_nearby_btn_cancel);
	}

	@Override
	public void initEvents() {
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		mLayoutRoot.setOnClickListener(dismiss);
		mBtnCancel.setOnClickListener(dismiss);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both screens get the same text, so they filter identically. The stored value is
				// the button's visible label, so renaming a button in the layout changes what is
				// stored.
				NewFriends.sex = NearByPeopleFragment.sex = checkedText(mRgGender);
				NewFriends.time = NearByPeopleFragment.time = checkedText(mRgTime);
				NewFriends.paixu = NearByPeopleFragment.paixu = checkedText(mRgSort);
				// The fields are written before dismiss and the callback, so the callback already
				// reads the new selection.
				dismiss();
				if (mOnSubmitClickListener != null) {
					mOnSubmitClickListener.onClick();
				}
			}
		});
	}

	@Override
	public void init() {
	}

	/**
	 * Requires a checked button in the group, since the id from getCheckedRadioButtonId is looked
	 * up and cast without a check.
	 */
	private String checkedText(RadioGroup group) {
		return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
	}

	/**
	 * Centres the popup in the window that holds parent, with no offset.
	 */
	public void showViewCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
