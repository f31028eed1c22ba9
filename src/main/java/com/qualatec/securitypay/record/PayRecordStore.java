/*
 * Stores records in one private SharedPreferences file. Each key holds a JSON object that maps
 * random UUID strings to record objects. Callers load the records for a set of keys, send them,
 * and then delete exactly those IDs, so records saved in the meantime are kept.
 */
package com.qualatec.securitypay.record;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付与初始化记录的本地存储：每个键（如"PayRecord"、"InitRecord"）下保存一组记录，
 * 每条记录有唯一的编号，重启后仍在。
 */
public final class PayRecordStore {

	private static final String PREFS = "tw_pay_records";

	/**
	 * 保存一条记录。
	 * @param append true时追加到该键已有的记录，false时替换它们
	 */
	public static void saveRecord(Context context, JSONObject record, String key, boolean append) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// With append false, every earlier record under the key is dropped. With append true, an
		// unreadable stored value is treated as empty.
		JSONObject records = append ? read(prefs, key) : new JSONObject();
		try {
			records.put(UUID.randomUUID().toString(), record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString(key, records.toString()).commit();
	}

	/**
	 * @return 各键下的全部记录：编号到记录（JSONObject）
	 */
	public static HashMap loadRecords(Context context, String[] keys) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// IDs from all the given keys go into one map, and random UUIDs make a clash between keys
		// unlikely.
		HashMap result = new HashMap();
		for (String key : keys) {
			JSONObject records = read(prefs, key);
			for (Iterator it = records.keys(); it.hasNext();) {
				String id = (String) it.next();
				result.put(id, records.optJSONObject(id));
			}
		}
		return result;
	}

	/**
	 * 删除loadRecords取得的记录，之后保存的记录保留。
	 */
	public static void deleteRecords(Context context, HashMap records, String[] keys) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			JSONObject stored = read(prefs, key);
			// Every loaded ID is removed under every key. remove simply skips an ID that the key
			// does not hold.
			for (Object id : records.keySet()) {
				stored.remove((String) id);
			}
			editor.putString(key, stored.toString());
		}
		editor.commit();
	}

	private static JSONObject read(SharedPreferences prefs, String key) {
		try {
			return new JSONObject(prefs.getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
