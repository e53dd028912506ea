/*
 * Static wrapper for View.postOnAnimation, which requires API level 16 or newer.
 */
package www.weplat.linjie.android.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
	
}
