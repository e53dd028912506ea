/*
 * Shows a dialog with a custom title bar and a list. The constructor inflates the layout and makes
 * this dialog the list's click handler. A tap closes the dialog and then passes the tapped
 * position to the registered listener. Callers set the adapter, title and listener after
 * construction.
 */
package www.weplat.linjie.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.SimpleListDialogAdapter;

/**
 * 带标题的单选列表对话框，点选一项后关闭并回调位置
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private TextView mHtvTitle;
	private View mViewTitleLine;
	private ListView mListView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		// The title feature must be requested before setContentView or Android throws; dropping
		// the window title leaves mHtvTitle as the only visible title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.include_dialog_simplelist);
		mHtvTitle = (TextView) findViewById(R.id.dialog_simplelist_htv_title);
		mViewTitleLine = findViewById(R.id.dialog_simplelist_view_titleline);
		mListView = (ListView) findViewById(R.id.dialog_simplelist_list);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Sends Dialog titles to the custom text view, since the window's own title bar was removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
	}

	public void setTitleLineVisibility(int visibility) {
		mViewTitleLine.setVisibility(visibility);
	}

	public void setAdapter(SimpleListDialogAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(onSimpleListItemClickListener l) {
		mOnSimpleListItemClickListener = l;
	}

	/**
	 * Dismisses first, then reports the position; with no listener set, a tap only closes the
	 * dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
	}

	public interface onSimpleListItemClickListener {
		void onItemClick(int position);
	}
}
