/*
 * A bottom filter sheet for the feed screens that picks a gender: all, male or female. Selecting a
 * radio button immediately writes the matching value to the static sex field of three feed
 * fragments, with all mapped to an empty string. The submit button only dismisses the sheet and
 * calls mOnSubmitClickListener, so that listener is expected to reload using the already-written
 * field. Tapping the root area or cancel dismisses the sheet, and any pick already made has still
 * been written.
 */
package www.weplat.linjie.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.fragmentdemo.FollowNoteFragment;
import www.weplat.linjie.android.fragmentdemo.GlobalNoteFragment;
import www.weplat.linjie.android.fragmentdemo.TheSameCityNoteFragment;

public class NearByFeedsPopupWindow extends BasePopupWindow {

    private LinearLayout mLayoutRoot;
    private RadioGroup mRgGender;

    private Button mBtnSubmit;
    private Button mBtnCancel;

    public NearByFeedsPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.include_dialog_nearbyfeeds_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Popup_Animation_PushDownUp);
    }

    @Override
    public void initViews() {
        mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_nearby_layout_root);
        mRgGender = (RadioGroup) findViewById(R.id.dialog_nearby_rg_gender);

        mBtnSubmit = (Button) findViewById(R.id.dialog_nearby_btn_submit);
        mBtnCancel = (Button) findViewById(R.id.dialog_nearby_btn_cancel);
    }

    @Override
    public void initEvents() {
        // The root layout fills the window width, so a tap outside the inner controls that lands
        // on it closes the sheet.
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the submit callback runs, so the callback sees it
                // already closing.
                dismiss();
                if (mOnSubmitClickListener != null) {
                    mOnSubmitClickListener.onClick();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println("mRgGender.setOnCheckedChangeListenermRgGender.setOnCheckedChangeListener");
                // The three fragments always get the same value. For example, checking the female
                // button sets all three to "女", and checking all clears them to an empty string.
                switch (checkedId) {
                    case R.id.dialog_nearby_rb_gender_all:
                        System.out.println("dialog_nearby_rb_gender_alldialog_nearby_rb_gender_all");
                        TheSameCityNoteFragment.sex = "";
                        FollowNoteFragment.sex = "";
                        GlobalNoteFragment.sex = "";
                        break;
                    case R.id.dialog_nearby_rb_gender_male:
                        System.out.println("dialog_nearby_rb_gender_maledialog_nearby_rb_gender_male");
                        TheSameCityNoteFragment.sex = "男";
                        FollowNoteFragment.sex = "男";
                        GlobalNoteFragment.sex = "男";
                        break;
                    case R.id.dialog_nearby_rb_gender_female:
                        System.out.println("dialog_nearby_rb_gender_femaledialog_nearby_rb_gender_female");
                        TheSameCityNoteFragment.sex = "女";
                        FollowNoteFragment.sex = "女";
                        GlobalNoteFragment.sex = "女";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void init() {
        // The default pick is the opposite of the user's own sex: a "女" user starts on male, a "男"
        // user starts on female, and any other value starts on all. When the change listener is
        // already attached, this check also writes the fragments' fields.
        String sex = MainTabActivity.sex;
        if ("女".equals(sex)) {
            mRgGender.check(R.id.dialog_nearby_rb_gender_male);
        } else if ("男".equals(sex)) {
            mRgGender.check(R.id.dialog_nearby_rb_gender_female);
        } else {
            mRgGender.check(R.id.dialog_nearby_rb_gender_all);
        }
    }

}
