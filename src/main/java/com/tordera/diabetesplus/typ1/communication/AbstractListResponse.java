package com.tordera.diabetesplus.typ1.communication;

import android.content.ContentProviderOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list answer of the sync server: the HTTP status (null when no answer came) and one insert per
 * row of the answer.
 */
public abstract class AbstractListResponse {

	private Integer status;
	private final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

	public Integer getStatus() {
		return status;
	}

	void setStatus(Integer status) {
		this.status = status;
	}

	public ArrayList<ContentProviderOperation> getOperationList() {
		return operationList;
	}

	void readRows(JSONArray rows) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			operationList.add(toInsert(rows.getJSONObject(i)));
		}
	}

	protected abstract ContentProviderOperation toInsert(JSONObject row) throws JSONException;
}
