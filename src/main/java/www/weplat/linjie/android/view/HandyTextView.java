/*
 * Declares a TextView subclass with no added behaviour, constructible either from code or from
 * XML.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
