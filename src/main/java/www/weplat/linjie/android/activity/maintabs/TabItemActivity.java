/*
 * Abstract base for tab screens, requiring each subclass to supply init().
 */
package www.weplat.linjie.android.activity.maintabs;

import www.weplat.linjie.android.BaseActivity;

public abstract class TabItemActivity extends BaseActivity{
	protected abstract void init();
}
