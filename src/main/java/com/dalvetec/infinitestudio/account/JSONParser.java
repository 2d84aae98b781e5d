/*
 * Posts the parameter pairs to a URL through HttpUtil and turns the reply into a JSONObject,
 * returning an empty object when there is no reply or it fails to parse, so callers never receive
 * null.
 */
package com.dalvetec.infinitestudio.account;

import android.util.Log;

import com.dalvetec.infinitestudio.utils.HttpUtil;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	static InputStream is = null;
	/**
	 * Static, so the last parsed object is shared by every instance.
	 */
	static JSONObject jObj = null;
	static String json = "";

	public JSONObject getJSONFromUrl(String url, List<String[]> params) {
		String result = HttpUtil.sendPostsToHTTP(url, params);
		if(result == null){
			jObj = new JSONObject();
		}else{
			try {
				jObj = new JSONObject(result);
			} 
			catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				jObj = new JSONObject();
				Log.v("JSON Parser", "Result = " +  result);
			}
		}
		return jObj;
	}
	
}
