/*
 * Loads the native library once when the class initialises and hands out one lazily created
 * instance whose four native methods return URL strings.
 */
package www.weplat.linjie.android.jni;

public class JniManager {

  private static JniManager mJniManager;

  static {
    System.loadLibrary("immomoUrl");
  }

  public static JniManager getInstance() {
    if (mJniManager == null)
      mJniManager = new JniManager();
    return mJniManager;
  }

  public native String getHelpUrl();

  public native String getProtocolUrl();

  public native String getGroupLevelUrl();

  public native String getAgreementDialogUrl();
}
