package www.weplat.linjie.android.activity.register;

/**
 * 注册的头像步骤；只有PerfectData中一个未使用的字段引用它
 */
public class StepPhoto {
}
