package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Shows JSON data as rows of "name: value", one row for each field of an object and of each
 * object in an array. Text that is no JSON shows nothing.
 */
public class JsonPanel extends LinearLayout {

	public JsonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setJsonData(String data) {
		removeAllViews();
		try {
			Object json = new JSONTokener(data == null ? "" : data).nextValue();
			JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				for (Iterator<String> keys = object == null ? null : object.keys(); keys != null && keys.hasNext();) {
					String key = keys.next();
					TextView row = new TextView(getContext());
					row.setText(key + "：" + object.optString(key));
					addView(row);
				}
			}
		} catch (JSONException e) {
			// no JSON: nothing to show
		}
	}
}
