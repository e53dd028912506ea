package www.weplat.linjie.android.entity;

/**
 * 回复（只在列表声明中出现）
 */
public class ReplyEssay {

}
