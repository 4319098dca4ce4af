/*
 * Static helpers over one private SharedPreferences file named by SETTING. Each call reopens the
 * file, and every write ends in a synchronous commit, so the data is on disk when the method
 * returns and the calling thread blocks meanwhile. Readers pick the overload by the type of the
 * default value.
 */
package com.welvitro.myutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharePreferencesUtil {
	//SharePreferences的文件名称
	public static final String SETTING = "PersonalInfo";

	/**  保存Boolean类值  **/
	public static void putValue(Context context,String key,boolean value){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		//提交修改
		editor.commit();
	}


    /**  保存String类值  **/
    public static void putValue(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**  保存Map类值  **/
    public static void putValue(Context context, Map<String,Object> map){
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each value is stored by its runtime type; Long, Double and other types fall to the last
        // branch and become text. For example, 3L is stored as "3", so a later getValue(ctx, key,
        // 0) throws ClassCastException because the stored value is a String. A null value becomes
        // the text "null".
        for (String key : map.keySet()) {
            if(map.get(key) instanceof String){
                editor.putString(key, (String) map.get(key));
            }else if(map.get(key) instanceof Boolean){
                editor.putBoolean(key, (Boolean) map.get(key));
            }else if(map.get(key) instanceof Integer){
                editor.putInt(key, (Integer) map.get(key));
            }else if(map.get(key) instanceof Float){
                editor.putFloat(key, (Float) map.get(key));
            }else{
                editor.putString(key, String.valueOf(map.get(key)));
            }
        }
        editor.commit();
    }

	/**  取出String类值 **/
	public static String getValue(Context context, String key, String defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		String mValue = sp.getString(key, defValue);
		return mValue;
	}

	/**  取出boolean类值  **/
	public static boolean getValue(Context context, String key, boolean defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		boolean mValue = sp.getBoolean(key, defValue);
		return mValue;
	}

	/**  取出int类值  **/
	public static int getValue(Context context, String key, int defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException when the key was stored under another type.
		int mValue = sp.getInt(key, defValue);
		return mValue;
	}

	/**  取出float类值  **/
	public static float getValue(Context context, String key, float defValue){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		float mValue = sp.getFloat(key, defValue);
		return mValue;
	}

	public static void clear(Context context){
		SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the file, including the isFirstEnter flag that BaseApplication
		// writes at launch.
		editor.clear();
		editor.commit();
	}
}
