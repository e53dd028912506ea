/*
 * Base for popups. The constructor makes the window focusable with a transparent background and
 * outside touches enabled, then runs initViews, initEvents and init against the content view. Four
 * setters store callbacks that subclasses call from their own buttons.
 */
package www.weplat.linjie.android;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：构造时依次调用initViews、initEvents、init
 */
public abstract class BasePopupWindow extends PopupWindow {
	protected onSubmitClickListener mOnSubmitClickListener;
	protected OnSendTextEssayClickListener mOnSendTextEssayClickListener;
	protected OnSendPhotoEssayClickListener mOnSendPhotoEssayClickListener;
	protected OnPostActivityClickListener mOnPostActivityClickListener;

	public BasePopupWindow(View contentView, int width, int height) {
		// The final true makes the window focusable, so it takes key and touch focus while shown.
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// These run inside the base constructor, before any subclass field initializers, so they
		// may rely only on the content view.
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		// Searches the content view given to the constructor, not an activity.
		return getContentView().findViewById(id);
	}

	public interface onSubmitClickListener {
		void onClick();
	}

	public interface OnSendTextEssayClickListener {
		Void onClick();
	}

	public interface OnSendPhotoEssayClickListener {
		Void onClick();
	}

	public interface OnPostActivityClickListener {
		void OnClick();
	}

	public void setOnSubmitClickListener(onSubmitClickListener l) {
		mOnSubmitClickListener = l;
	}

	public void setOnSendTextEssayClickListener(OnSendTextEssayClickListener l) {
		mOnSendTextEssayClickListener = l;
	}

	public void setOnSendPhotoEssayClickListener(OnSendPhotoEssayClickListener l) {
		mOnSendPhotoEssayClickListener = l;
	}

	public void setOnPostActivityClickListener(OnPostActivityClickListener l) {
		mOnPostActivityClickListener = l;
	}
}
