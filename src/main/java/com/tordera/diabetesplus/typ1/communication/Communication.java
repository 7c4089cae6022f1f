/*
 * Sends a GET request for one of four reference lists to the sync server, each request carrying
 * the device locale, and passes the answer to a list response that turns the JSON rows into
 * content provider inserts. Every public method creates its response, fills it through get and
 * returns it even when the request failed. Callers tell the outcomes apart by status: null means
 * no answer or a failed read, any other value is the HTTP code, and rows are read only for 200.
 * The server address comes from the settings first and from Constants otherwise.
 */
package com.tordera.diabetesplus.typ1.communication;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tordera.diabetesplus.typ1.Constants;
import com.tordera.diabetesplus.typ1.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

/**
 * Fetches the reference lists from the sync server's REST API. Each call is a GET with the
 * device's locale; the answer is a JSON array of rows.
 */
public class Communication {

	private final String LOG_TAG = getClass().getSimpleName();

	private static Communication instance = null;

	private Communication() {
	}

	public static Communication getInstance() {
		if (instance == null) {
			instance = new Communication();
		}
		return instance;
	}

	public OadWithLocaleResponse getOadWithLocale(Context context) {
		OadWithLocaleResponse response = new OadWithLocaleResponse();
		get(context, "oad", localeQuery(), response);
		return response;
	}

	/**
	 * Each active sport name becomes its own "active" parameter after the locale, for example
	 * locale=de_DE&active=A&active=B&first=true.
	 */
	public SportsListWithLocaleResponse getSportsListWithLocale(Context context, Set<String> activeSportNames, boolean firstSync) {
		Uri.Builder query = localeQuery();
		for (String name : activeSportNames) {
			query.appendQueryParameter("active", name);
		}
		query.appendQueryParameter("first", Boolean.toString(firstSync));
		SportsListWithLocaleResponse response = new SportsListWithLocaleResponse();
		get(context, "sports", query, response);
		return response;
	}

	public ShortActingListWithLocaleResponse getShortActingListWithLocale(Context context) {
		ShortActingListWithLocaleResponse response = new ShortActingListWithLocaleResponse();
		get(context, "short-acting", localeQuery(), response);
		return response;
	}

	public LongActingListWithLocaleResponse getLongActingListWithLocale(Context context) {
		LongActingListWithLocaleResponse response = new LongActingListWithLocaleResponse();
		get(context, "long-acting", localeQuery(), response);
		return response;
	}

	/**
	 * Locale.toString gives forms such as en_US. A new builder on each call keeps one request's
	 * parameters out of the next.
	 */
	private Uri.Builder localeQuery() {
		return new Uri.Builder().appendQueryParameter("locale", Locale.getDefault().toString());
	}

	/**
	 * The server's address from the settings, else the host that CURRENT_HOST selects.
	 */
	private String getServerUrl(Context context) {
		// A non-empty setting wins over the built-in hosts. It must include the scheme, because
		// nothing is added in front of it.
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefkey_sync_server), null);
		if (!TextUtils.isEmpty(server)) {
			return server;
		}
		switch (Constants.DiabetesConnectHost.CURRENT_HOST) {
			case DEV:
				return "https://" + Constants.DiabetesConnectHost.DEV;
			case LOCALHOST:
				return "http://" + Constants.DiabetesConnectHost.LOCALHOST;
			default:
				return "https://" + Constants.DiabetesConnectHost.PROD;
		}
	}

	/**
	 * Leaves the status null when no answer came, and reads the rows only from a 200 answer.
	 */
	private void get(Context context, String list, Uri.Builder query, AbstractListResponse response) {
		HttpURLConnection connection = null;
		try {
			// The URL joins the server, the REST_API path and the list name with slashes, followed
			// by the encoded query.
			URL url = new URL(String.format("%s/%s/%s?%s", getServerUrl(context), Constants.DiabetesConnectURL.REST_API, list, query.build().getEncodedQuery()));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", Constants.USER_AGENT);
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			// The status is stored only after the rows were parsed. A body that fails to parse
			// leaves status null, though rows parsed before the failure stay in the list. A
			// non-200 code is stored with an empty list.
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				response.readRows(new JSONArray(read(connection.getInputStream())));
			}
			response.setStatus(status);
		} catch (Exception e) {
			Log.e(LOG_TAG, String.format("request for %s failed", list), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the whole body into memory and decodes it as UTF-8. The stream is closed even when
	 * reading fails.
	 */
	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
