/*
 * Shows the installed app's versionName centred on the screen, building a RelativeLayout with a
 * single TextView in code instead of inflating a layout resource.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import www.weplat.linjie.android.BaseActivity;

public class VersionActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mRelativeLayout = new RelativeLayout(this);
		//创建并设置RelativeLayout的布局参数
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mRelativeLayout.setLayoutParams(lp);
		// Stays null if the package lookup fails, and the label then ends with the text "null".
		String versionName = null;
		try {
			// Looks up this app's own package with flags 0, which is enough to read versionName.
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			int versionCode = pi.versionCode;
			String packageName = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView textView = new TextView(this);
		textView.setText("当前版本号："+versionName);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//设置居中显示
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(textView, mLayoutParams);
		//设置Activity视图
		setContentView(mRelativeLayout);
		
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		// Repeats the package lookup into local variables; nothing here changes the screen.
		try {
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			int versionCode = pi.versionCode;
			String packageName = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
