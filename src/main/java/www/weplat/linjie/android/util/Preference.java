/*
 * Wraps the private SharedPreferences file "ssun". Each save method opens the file, writes its
 * keys and calls commit, which writes synchronously; the boolean that commit returns is ignored.
 * getPreference reads all seven keys back in one map and fills in defaults for keys that were
 * never written.
 */
package www.weplat.linjie.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Preference {
	private Context context;
	public Preference(Context context){
		this.context=context;
	}
	
	/**
	 * 保存手机号码和 site
	 * @param phone
	 * @param site
	 */
	public void save(String phone,String site) {
		// 得到SharedPreferences对象,第一个参数为SharedPreferences文件的名称
		// 第二个参数为SharedPreferences文件的打开方式
		
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE); //创建
		// 得到SharedPreferences的编辑器Editor
		SharedPreferences.Editor edit = perferences.edit(); //编辑
		// 开始向SharedPreferences中添加数据
		
		edit.putString("phone", phone);
		// Both keys go into one commit, so phone and site are stored together.
		edit.putString("site", site);
		
		// 提交改变
		edit.commit();
	}
	/**
	 * 保存勾选状态
	 * @param isChecked
	 */
	
	public void save(boolean isChecked){
		// Overload picked by a boolean argument; it writes only isChecked.
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = perferences.edit();
		edit.putBoolean("isChecked", isChecked);
		edit.commit();
	}
	
	/**
	 * 保存积分和天数
	 * @param jifen
	 * @param tian
	 */
	
	public void savedlzt(int jifen,int tian){
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = perferences.edit();
		edit.putInt("jifen", jifen);
		edit.putInt("tian", tian);
		edit.commit();
	}
	
	/**
	 * 读取保存的全部数据
	 * @return
	 */
	public Map<String,Object> getPreference(){
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE);
		Map<String,Object> reMap=new HashMap<String,Object>();
		reMap.put("phone", perferences.getString("phone", ""));
		reMap.put("site", String.valueOf(perferences.getString("site", "")));
		reMap.put("isChecked", perferences.getBoolean("isChecked", false));
		// Reads "time", which is written by save(String); it defaults to "0-0".
		reMap.put("time",perferences.getString("time", "0-0"));
		// Defaults to 5 for jifen and 1 for tian until savedlzt has been called.
		reMap.put("jifen",perferences.getInt("jifen", 5));
		reMap.put("tian",perferences.getInt("tian", 1));
		// The key is spelled "accont" here and in saveaccount; the two must match for the read to
		// find the stored value.
		reMap.put("accont",perferences.getString("accont", ""));
		
		return reMap;
	}
	/**
	 * Told apart from save(String, String) only by argument count; it writes the key "time".
	 */
	public void save(String time) {
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = perferences.edit();
		edit.putString("time", time);
		edit.commit();
	}
	public void saveaccount(String zhanghao) {
		SharedPreferences perferences=context.getSharedPreferences("ssun", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = perferences.edit();
		edit.putString("accont", zhanghao);
		edit.commit();
	}
	

}
