/*
 * Shows a full-width, content-height menu with a push animation and three image buttons. A tap
 * closes the menu and then runs the inherited callback that matches the tapped button, if one is
 * set.
 */
package www.weplat.linjie.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;

/**
 * 发布菜单：文字随笔、图片随笔、发起活动
 */
public class SendEssayPopupWindow extends BasePopupWindow implements View.OnClickListener {

	public SendEssayPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.send_essay_popupwindow, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initEvents() {
		findViewById(R.id.sendtext_essay_imageview).setOnClickListener(this);
		findViewById(R.id.sendphoto_essay_imageview).setOnClickListener(this);
		findViewById(R.id.post_activity_imageview).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	/**
	 * Dismisses before dispatching, so the menu is already closed when the callback runs. A button
	 * with no callback set only closes the menu.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.sendtext_essay_imageview && mOnSendTextEssayClickListener != null) {
			mOnSendTextEssayClickListener.onClick();
		} else if (v.getId() == R.id.sendphoto_essay_imageview && mOnSendPhotoEssayClickListener != null) {
			mOnSendPhotoEssayClickListener.onClick();
		} else if (v.getId() == R.id.post_activity_imageview && mOnPostActivityClickListener != null) {
			mOnPostActivityClickListener.OnClick();
		}
	}
}
