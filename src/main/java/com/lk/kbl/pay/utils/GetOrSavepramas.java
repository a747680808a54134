/*
 * Stores and reads login form state in the private "save" preferences file. save writes the name,
 * the two flags, and the password, which is kept only when remembering or auto-login is on. getMsg
 * reads the values back as a four-element array, with defaults for keys that were never written.
 */
package com.lk.kbl.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GetOrSavepramas {
    /**
     * Save entered username and password in preferences
     * @param context
     * @param name
     * @param pass
     * @param flag
     * @param autoLogin
     * @return
     */
    public static boolean save(Context context,String name,String pass,boolean flag,boolean autoLogin){
        SharedPreferences preferences=context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("name", name);
        // Auto-login needs the password too. With flag false and autoLogin false, an empty string
        // overwrites any earlier password.
        if(flag || autoLogin){
            editor.putString("pass", pass);
        }else{
            editor.putString("pass", "");
        }
        // Auto-login implies remembering, so flag is stored as true whenever autoLogin is true.
        // For example, flag=false and autoLogin=true stores flag=true.
        if(autoLogin){
            editor.putBoolean("flag", true);
        } else {
            editor.putBoolean("flag", flag);
        }
        editor.putBoolean("autoLogin", autoLogin);
        // commit writes synchronously, but its result is ignored, so this method returns true
        // regardless.
        editor.commit();
        return true;
    }

    /**
     *Read username and password from preference
     *@param context
     *@return
     */
    public static Object[] getMsg(Context context){
        SharedPreferences preferences=context.getSharedPreferences("save", Context.MODE_PRIVATE);
        // Slot order is fixed: 0 name (String), 1 pass (String), 2 flag (Boolean), 3 autoLogin
        // (Boolean). Callers cast by index.
        Object[] params={"","",false,false};
        String name=preferences.getString("name", "");
        String pass=preferences.getString("pass", "");
        boolean flag=preferences.getBoolean("flag", false);
        boolean autoLogin=preferences.getBoolean("autoLogin", false);
        params[0]=name;
        params[1]=pass;
        params[2]=flag;
        params[3]=autoLogin;
        return params;
    }
}
