/*
 * Declares a TextView subclass that adds nothing and is created from XML attributes.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示签名等文字的TextView
 */
public class EmoticonsTextView extends TextView {

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
