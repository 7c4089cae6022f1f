/*
 * Turns each row of the short-acting list into an insert of its name into BolusInsulin's table. A
 * row without the name key throws JSONException and stops readRows.
 */
package com.tordera.diabetesplus.typ1.communication;

import android.content.ContentProviderOperation;

import com.tordera.diabetesplus.typ1.provider.BolusInsulin;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortActingListWithLocaleResponse extends AbstractListResponse {

	@Override
	protected ContentProviderOperation toInsert(JSONObject row) throws JSONException {
		return ContentProviderOperation.newInsert(BolusInsulin.CONTENT_URI).withValue(BolusInsulin.NAME, row.getString(BolusInsulin.NAME)).build();
	}
}
