/*
 * Declares a PopupWindow subclass with no added behaviour.
 */
package www.weplat.linjie.android.util;

import android.widget.PopupWindow;

public class SelectAddPopupWindow extends PopupWindow {
}
