/*
 * Turns each sports row into a Sportart insert. The JSON boolean active is stored as 1 or 0 to
 * match the table's INTEGER active column.
 */
package com.tordera.diabetesplus.typ1.communication;

import android.content.ContentProviderOperation;

import com.tordera.diabetesplus.typ1.provider.Sportart;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsListWithLocaleResponse extends AbstractListResponse {

	@Override
	protected ContentProviderOperation toInsert(JSONObject row) throws JSONException {
		return ContentProviderOperation.newInsert(Sportart.CONTENT_URI)
				.withValue(Sportart.NAME, row.getString(Sportart.NAME))
				.withValue(Sportart.ACTIVE, row.getBoolean(Sportart.ACTIVE) ? 1 : 0)
				.build();
	}
}
