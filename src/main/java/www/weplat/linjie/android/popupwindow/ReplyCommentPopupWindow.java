/*
 * A bottom reply box that slides up with a text field and a send button, and whose send click is
 * handled by the listener passed in. The window is focusable, asks for the soft keyboard and has a
 * transparent background. A touch released above the reply panel closes it.
 */
package www.weplat.linjie.android.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import www.weplat.linjie.android.R;

public class ReplyCommentPopupWindow extends PopupWindow {

  private View mMenuView;

  private Button mBtnSend;

  public EditText mEdtReply;

  public ReplyCommentPopupWindow(Activity context,
      View.OnClickListener itemsOnClick) {

    // mEdtReply is public, so the caller's send listener can read the typed reply from this field.
    super(context);

    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    mMenuView = inflater.inflate(
        R.layout.item_activity_note_comment_reply, null);
    mEdtReply = (EditText) mMenuView
        .findViewById(R.id.item_activity_comment_edt_reply);
    mBtnSend = (Button) mMenuView
        .findViewById(R.id.item_activity_comment_btn_send);
    // 设置按钮监听
    mBtnSend.setOnClickListener(itemsOnClick);
    // 设置弹出窗体的View
    this.setContentView(mMenuView);
    // 设置弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    // 设置弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // 设置弹出窗体可点击
    this.setFocusable(true);
    // 设置弹出窗体动画效果
    this.setAnimationStyle(R.style.AnimBottom);
    this.setInputMethodMode(INPUT_METHOD_NEEDED);// 设置可响应键盘
    // 实例化一个ColorDrawable颜色为透明
    ColorDrawable dw = new ColorDrawable(0x00000000);
    // 设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
    // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
    mMenuView.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        // The panel's top edge is read on every touch rather than once, so it reflects the
        // laid-out position. For example, with the panel's top at 300, a release at y 120 closes
        // the window and a release at y 350 keeps it open.
        int height = mMenuView.findViewById(
            R.id.item_activity_note_comment_reply_pop_layout)
            .getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < height) {
            dismiss();
          }
        }
        // Every touch on the root view is consumed, including those inside the panel area that do
        // not close it.
        return true;
      }
    });

  }

}
