/*
 * Turns each row of the long-acting list into an insert of its name into BasalInsulin's table. A
 * row without the name key throws JSONException and stops readRows.
 */
package com.tordera.diabetesplus.typ1.communication;

import android.content.ContentProviderOperation;

import com.tordera.diabetesplus.typ1.provider.BasalInsulin;

import org.json.JSONException;
import org.json.JSONObject;

public class LongActingListWithLocaleResponse extends AbstractListResponse {

	@Override
	protected ContentProviderOperation toInsert(JSONObject row) throws JSONException {
		return ContentProviderOperation.newInsert(BasalInsulin.CONTENT_URI).withValue(BasalInsulin.NAME, row.getString(BasalInsulin.NAME)).build();
	}
}
