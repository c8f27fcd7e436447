/*
 * Reads typed values out of an org.json JSONObject without throwing. Each helper tries the key,
 * catches any exception and prints its stack trace, then falls back to a default: an empty string,
 * an empty object or array, or -1000 for integers. Callers therefore test for the default instead
 * of handling errors.
 */
package com.dorlevel.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理jsonObject文本数据的转换类
 */
public class CzJsonTool {

    /**
     * 获取Json信息中的字符串数据
     * getstr:请求的数据字符串
     */
    public static String GetStringFromJSON(JSONObject getObj, String item) {
        // A JSON null becomes the text "null" through String.valueOf and is then mapped to "", as
        // is a real string "null"; numbers come back as text, so 12 gives "12".
        String getStr = "";
        try {
            if (getObj.has(item))
                getStr = String.valueOf(getObj.get(item));

            if (getStr.equals("null"))
                getStr = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getStr;
    }

    public static JSONObject GetJsonFromJSON(JSONObject getObj, String item) {

        // A missing key and a value that is not an object both yield a fresh empty object, never
        // null.
        JSONObject getStr = new JSONObject();
        try {
            if (getObj.has(item))
                getStr = getObj.getJSONObject(item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getStr;
    }

    /**
     * 获取Json信息中的对象数据，以字符串返回
     * getstr:请求的数据字符串
     */
    public static String GetStrFromJSON(JSONObject getObj, String item) {


        String getStr = "";

        try {
            if (getObj.has(item))
                getStr = getObj.getJSONObject(item).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getStr;
    }

    /**
     * 获取Json信息中的整数数据，失败返回-1000
     */
    public static int GetIntegerFromJSON(JSONObject getObj, String item) {
        // Goes through text, so 12 and "12" both give 12, while 12.5 or a JSON null fail parsing
        // and give -1000; a missing key also gives -1000, so a stored -1000 cannot be told apart.
        int getInt = -1000;
        try {
            if (getObj.has(item))
                getInt = Integer.valueOf(String.valueOf(getObj.get(item)));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getInt;
    }

    public static int getIntfromJson(JSONObject getObj, String item) {
        int getInt = -1000;
        try {

            // Unlike the method above there is no has check; a missing key makes getInt throw, and
            // the -1000 default is returned.
            getInt = getObj.getInt(item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getInt;
    }

    /**
     * 获取Json信息中的数组数据
     */
    public static JSONArray getJSONArrayFromJson(JSONObject getObj, String item) {

        JSONArray mjsonArray = new JSONArray();

        try {
            if (getObj.has(item)){
                mjsonArray=getObj.getJSONArray(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mjsonArray;
    }

}
