/*
 * Turns each oad row into an OadPrototyp insert carrying the name, typ and intake unit. A missing
 * key or a non-numeric typ throws JSONException and stops readRows.
 */
package com.tordera.diabetesplus.typ1.communication;

import android.content.ContentProviderOperation;

import com.tordera.diabetesplus.typ1.provider.OadPrototyp;

import org.json.JSONException;
import org.json.JSONObject;

public class OadWithLocaleResponse extends AbstractListResponse {

	@Override
	protected ContentProviderOperation toInsert(JSONObject row) throws JSONException {
		return ContentProviderOperation.newInsert(OadPrototyp.CONTENT_URI)
				.withValue(OadPrototyp.NAME, row.getString(OadPrototyp.NAME))
				.withValue(OadPrototyp.TYP, row.getInt(OadPrototyp.TYP))
				.withValue(OadPrototyp.EINHEIT_EINNAHME, row.getString(OadPrototyp.EINHEIT_EINNAHME))
				.build();
	}
}
