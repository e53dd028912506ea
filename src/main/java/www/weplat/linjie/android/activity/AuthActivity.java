/*
 * Declares AuthActivity as an empty class with no members or behavior.
 */
package www.weplat.linjie.android.activity;

public class AuthActivity {
}
