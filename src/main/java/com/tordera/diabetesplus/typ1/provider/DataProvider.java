/*
 * Exposes the app's SQLite data under one content authority, mapping each URI path to a table name
 * and running query, insert, update and delete against it. A static UriMatcher, built once when
 * the class loads, turns an incoming URI into an integer code, and every operation switches on
 * that code. onCreate must run before any operation because it sets the shared DatabaseHelper that
 * they all open. The write operations switch on SQLite foreign keys for the connection first and
 * afterwards notify the ContentResolver. query registers its cursor for those notifications and
 * can apply LIMIT and OFFSET taken from URI query parameters.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Each supported path answers to two codes, a collection code for "path" and an item code for
 * "path/<number>". Only query handles an item code, and only for log_entry; every other item URI
 * is rejected by query, insert, update and delete.
 */
public class DataProvider extends ContentProvider
{

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Has to match the authority the provider is registered under, because matcherURI only
	 * recognises URIs whose authority equals this string exactly.
	 */
	public static final String AUTHORITY = "com.tordera.diabetesplus.typ1.data";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" +  AUTHORITY);

	/**
	 * Names of URI query parameters read by query, for example
	 * ...data/log_entry?LIMIT=20&OFFSET=40. Uri.getQueryParameter matches keys case-sensitively,
	 * so "limit" in lower case is ignored.
	 */
	public static final String QUERY_PARAMETER_LIMIT = "LIMIT";
	public static final String QUERY_PARAMETER_OFFSET = "OFFSET";

	// URI types
	private static final int URI_GEWICHT = 0;
	/**
	 * Collection codes are even and the matching item code is the collection code plus one.
	 * UriMatcher only needs the codes to be distinct and different from NO_MATCH (-1), so a new
	 * path needs two fresh values, and the switches in every method must be updated to use them.
	 */
	private static final int URI_GEWICHT_ID = 1;
	private static final int URI_LOG_ENTRY = 2;
	private static final int URI_LOG_ENTRY_ID = 3;
	private static final int URI_VIEW_LOG_ENTRY_LIST = 4;
	private static final int URI_VIEW_LOG_ENTRY_LIST_ID = 5;
	private static final int URI_MEDIKAMENT = 6;
	private static final int URI_MEDIKAMENT_ID = 7;
	private static final int URI_MEDIKAMENT_EINNAHME = 8;
	private static final int URI_MEDIKAMENT_EINNAHME_ID = 9;
	private static final int URI_OAD_PROTOTYP = 10;
	private static final int URI_OAD_PROTOTYP_ID = 11;
	private static final int URI_BOLUS_INSULIN = 12;
	private static final int URI_BOLUS_INSULIN_ID = 13;
	private static final int URI_BASAL_INSULIN = 14;
	private static final int URI_BASAL_INSULIN_ID = 15;
	private static final int URI_SPORT = 16;
	private static final int URI_SPORT_ID = 17;
	private static final int URI_BLUTZUCKER = 18;
	private static final int URI_BLUTZUCKER_ID = 19;
	private static final int URI_BLUTDRUCK = 20;
	private static final int URI_BLUTDRUCK_ID = 21;
	private static final int URI_INSULIN_WERT = 22;
	private static final int URI_INSULIN_WERT_ID = 23;
	private static final int URI_PULS = 24;
	private static final int URI_PULS_ID = 25;
	private static final int URI_MAHLZEIT = 26;
	private static final int URI_MAHLZEIT_ID = 27;
	private static final int URI_SPORTEINHEIT = 28;
	private static final int URI_SPORTEINHEIT_ID = 29;
	private static final int URI_VIEW_MEDIKAMENT_PLUS_EINNAHME = 30;
	private static final int URI_VIEW_MEDIKAMENT_PLUS_EINNAHME_ID = 31;
	private static final int URI_BASALPROFIL = 32;
	private static final int URI_BASALPROFIL_ID = 33;

	/**
	 * The root code is NO_MATCH, so match() returns -1 for any URI with an unregistered authority
	 * or path. -1 is never a case label, so each switch falls to its default branch, or to
	 * returning null in getType.
	 */
	private static final UriMatcher matcherURI = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Static, so every instance of the provider in the process shares one helper; it stays null
	 * until onCreate has run, and any earlier call would fail with a NullPointerException.
	 */
	private static DatabaseHelper databaseHelper = null;

	/**
	 * Registers each path twice. In "%s/#" the # wildcard matches only a numeric segment, so
	 * ...data/gewicht/5 yields URI_GEWICHT_ID while ...data/gewicht/abc yields NO_MATCH.
	 */
	static
	{
		matcherURI.addURI(AUTHORITY, "gewicht", URI_GEWICHT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "gewicht"), URI_GEWICHT_ID);

		matcherURI.addURI(AUTHORITY, "log_entry", URI_LOG_ENTRY);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "log_entry"), URI_LOG_ENTRY_ID);

		matcherURI.addURI(AUTHORITY, "view_log_entry_list", URI_VIEW_LOG_ENTRY_LIST);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "view_log_entry_list"), URI_VIEW_LOG_ENTRY_LIST_ID);

		matcherURI.addURI(AUTHORITY, "medikament", URI_MEDIKAMENT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "medikament"), URI_MEDIKAMENT_ID);

		matcherURI.addURI(AUTHORITY, "medikament_einnahme", URI_MEDIKAMENT_EINNAHME);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "medikament_einnahme"), URI_MEDIKAMENT_EINNAHME_ID);

		matcherURI.addURI(AUTHORITY, "oad_prototyp", URI_OAD_PROTOTYP);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "oad_prototyp"), URI_OAD_PROTOTYP_ID);

		matcherURI.addURI(AUTHORITY, "bolus_insulin", URI_BOLUS_INSULIN);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "bolus_insulin"), URI_BOLUS_INSULIN_ID);

		matcherURI.addURI(AUTHORITY, "basal_insulin", URI_BASAL_INSULIN);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "basal_insulin"), URI_BASAL_INSULIN_ID);

		// The path is "sportart" but the code is URI_SPORT; getType reports the subtype "sport"
		// for it, while delete, insert, query and update use the table name "sportart".
		matcherURI.addURI(AUTHORITY, "sportart", URI_SPORT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "sportart"), URI_SPORT_ID);

		matcherURI.addURI(AUTHORITY, "blutzucker", URI_BLUTZUCKER);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "blutzucker"), URI_BLUTZUCKER_ID);

		matcherURI.addURI(AUTHORITY, "blutdruck", URI_BLUTDRUCK);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "blutdruck"), URI_BLUTDRUCK_ID);

		matcherURI.addURI(AUTHORITY, "insulin_wert", URI_INSULIN_WERT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "insulin_wert"), URI_INSULIN_WERT_ID);

		matcherURI.addURI(AUTHORITY, "puls", URI_PULS);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "puls"), URI_PULS_ID);

		matcherURI.addURI(AUTHORITY, "mahlzeit", URI_MAHLZEIT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "mahlzeit"), URI_MAHLZEIT_ID);

		matcherURI.addURI(AUTHORITY, "sporteinheit", URI_SPORTEINHEIT);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "sporteinheit"), URI_SPORTEINHEIT_ID);

		matcherURI.addURI(AUTHORITY, "view_medikament_plus_einnahmen", URI_VIEW_MEDIKAMENT_PLUS_EINNAHME);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "view_medikament_plus_einnahmen"), URI_VIEW_MEDIKAMENT_PLUS_EINNAHME_ID);

		matcherURI.addURI(AUTHORITY, "basalprofil", URI_BASALPROFIL);
		matcherURI.addURI(AUTHORITY, String.format("%s/#", "basalprofil"), URI_BASALPROFIL_ID);
	}

	@Override
	public boolean onCreate()
	{
		// getWritableDatabase is called once here so the database file is created or upgraded at
		// provider start rather than on the first client request; the returned instance is not
		// kept, and each operation asks the helper again.
		databaseHelper = new DatabaseHelper(getContext());
		databaseHelper.getWritableDatabase();
		return true;
	}

	/**
	 * Returns a "vnd.android.cursor.dir/..." type for a collection URI and
	 * "vnd.android.cursor.item/..." for an item URI. Unlike the other operations it accepts every
	 * registered item code, and for an unknown URI it returns null instead of throwing.
	 */
	@Override
	public String getType(Uri uri)
	{
		String result = null;

		switch (matcherURI.match(uri))
		{
			case URI_GEWICHT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.gewicht";
				break;

			case URI_GEWICHT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.gewicht";
				break;

			case URI_LOG_ENTRY:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.log_entry";
				break;

			case URI_LOG_ENTRY_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.log_entry";
				break;

			case URI_VIEW_LOG_ENTRY_LIST:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.view_log_entry_list";
				break;

			case URI_VIEW_LOG_ENTRY_LIST_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.view_log_entry_list";
				break;

			case URI_MEDIKAMENT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.medikament";
				break;

			case URI_MEDIKAMENT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.medikament";
				break;

			case URI_MEDIKAMENT_EINNAHME:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.medikament_einnahme";
				break;

			case URI_MEDIKAMENT_EINNAHME_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.medikament_einnahme";
				break;

			case URI_OAD_PROTOTYP:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.oad_prototyp";
				break;

			case URI_OAD_PROTOTYP_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.oad_prototyp";
				break;

			case URI_BOLUS_INSULIN:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.bolus_insulin";
				break;

			case URI_BOLUS_INSULIN_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.bolus_insulin";
				break;

			case URI_BASAL_INSULIN:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.basal_insulin";
				break;

			case URI_BASAL_INSULIN_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.basal_insulin";
				break;

			case URI_SPORT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.sport";
				break;

			case URI_SPORT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.sport";
				break;

			case URI_BLUTZUCKER:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.blutzucker";
				break;

			case URI_BLUTZUCKER_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.blutzucker";
				break;

			case URI_BLUTDRUCK:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.blutdruck";
				break;

			case URI_BLUTDRUCK_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.blutdruck";
				break;

			case URI_INSULIN_WERT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.insulin_wert";
				break;

			case URI_INSULIN_WERT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.insulin_wert";
				break;

			case URI_PULS:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.puls";
				break;

			case URI_PULS_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.puls";
				break;

			case URI_MAHLZEIT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.mahlzeit";
				break;

			case URI_MAHLZEIT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.mahlzeit";
				break;

			case URI_SPORTEINHEIT:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.sporteinheit";
				break;

			case URI_SPORTEINHEIT_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.sporteinheit";
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.view_medikament_plus_einnahmen";
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.view_medikament_plus_einnahmen";
				break;

			case URI_BASALPROFIL:
				result = "vnd.android.cursor.dir/vnd.diabetesplus.basalprofil";
				break;

			case URI_BASALPROFIL_ID:
				result = "vnd.android.cursor.item/vnd.diabetesplus.basalprofil";
				break;
		}
		return result;
	}

	/**
	 * Accepts only collection URIs: an item URI such as .../gewicht/5 throws
	 * IllegalArgumentException, so a single row has to be deleted through the collection URI with
	 * a selection such as "_id = ?". Passing a null selection deletes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase sqlDatabase = databaseHelper.getWritableDatabase();
		enableForeignKeySupport(sqlDatabase);
		String tableName = null;
		int resultCount = 0;

		switch (matcherURI.match(uri))
		{
			case URI_GEWICHT:
				tableName = "gewicht";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_LOG_ENTRY:
				tableName = "log_entry";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_VIEW_LOG_ENTRY_LIST:
				tableName = "view_log_entry_list";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_MEDIKAMENT:
				tableName = "medikament";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_MEDIKAMENT_EINNAHME:
				tableName = "medikament_einnahme";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_OAD_PROTOTYP:
				tableName = "oad_prototyp";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_BOLUS_INSULIN:
				tableName = "bolus_insulin";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_BASAL_INSULIN:
				tableName = "basal_insulin";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_SPORT:
				tableName = "sportart";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_BLUTZUCKER:
				tableName = "blutzucker";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_BLUTDRUCK:
				tableName = "blutdruck";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_INSULIN_WERT:
				tableName = "insulin_wert";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_PULS:
				tableName = "puls";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_MAHLZEIT:
				tableName = "mahlzeit";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_SPORTEINHEIT:
				tableName = "sporteinheit";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME:
				tableName = "view_medikament_plus_einnahmen";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			case URI_BASALPROFIL:
				tableName = "basalprofil";
				resultCount = sqlDatabase.delete(tableName, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException(String.format("Unknown URI: '%s'", uri.toString()));
		}

		// Notifies the exact URI that was passed in, even when resultCount is 0. Cursors
		// registered on that URI by query are told to reload, as are cursors registered on any URI
		// beneath it.
		ContentResolver contentResolver = getContext().getContentResolver();
		contentResolver.notifyChange(uri, null);
		return resultCount;
	}

	/**
	 * Copies the caller's values, or uses an empty set when values is null, and inserts them into
	 * the table chosen by the collection URI. On success it returns the new row's URI, built on
	 * the class's CONTENT_URI rather than on the incoming URI, and notifies that URI. Item URIs
	 * are rejected with IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase sqlDatabase = databaseHelper.getWritableDatabase();
		enableForeignKeySupport(sqlDatabase);
		ContentValues contentValuesToInsert = null;
		String tableName = null;
		Uri contentUriToNotify = null;
		
		// The copy means the caller's ContentValues object is never handed to SQLiteDatabase, so
		// the caller's map stays as it was.
		if (values == null)
		{
			contentValuesToInsert = new ContentValues();
		}
		else
		{
			contentValuesToInsert = new ContentValues(values);
		}

		switch (matcherURI.match(uri))
		{
			case URI_GEWICHT:
				tableName = "gewicht";
				// Each branch pairs a table with the CONTENT_URI of a class that is not part of
				// this file. The returned URI is built from that constant, so it has to point at
				// the same path as the table for clients to be able to query it again.
				contentUriToNotify = Gewicht.CONTENT_URI;
				break;

			case URI_LOG_ENTRY:
				tableName = "log_entry";
				contentUriToNotify = LogEntry.CONTENT_URI;
				break;

			case URI_VIEW_LOG_ENTRY_LIST:
				tableName = "view_log_entry_list";
				contentUriToNotify = ViewLogEntryList.CONTENT_URI;
				break;

			case URI_MEDIKAMENT:
				tableName = "medikament";
				contentUriToNotify = Medikament.CONTENT_URI;
				break;

			case URI_MEDIKAMENT_EINNAHME:
				tableName = "medikament_einnahme";
				contentUriToNotify = MedikamentEinnahme.CONTENT_URI;
				break;

			case URI_OAD_PROTOTYP:
				tableName = "oad_prototyp";
				contentUriToNotify = OadPrototyp.CONTENT_URI;
				break;

			case URI_BOLUS_INSULIN:
				tableName = "bolus_insulin";
				contentUriToNotify = BolusInsulin.CONTENT_URI;
				break;

			case URI_BASAL_INSULIN:
				tableName = "basal_insulin";
				contentUriToNotify = BasalInsulin.CONTENT_URI;
				break;

			case URI_SPORT:
				tableName = "sportart";
				contentUriToNotify = Sportart.CONTENT_URI;
				break;

			case URI_BLUTZUCKER:
				tableName = "blutzucker";
				contentUriToNotify = Blutzucker.CONTENT_URI;
				break;

			case URI_BLUTDRUCK:
				tableName = "blutdruck";
				contentUriToNotify = Blutdruck.CONTENT_URI;
				break;

			case URI_INSULIN_WERT:
				tableName = "insulin_wert";
				contentUriToNotify = InsulinWert.CONTENT_URI;
				break;

			case URI_PULS:
				tableName = "puls";
				contentUriToNotify = Puls.CONTENT_URI;
				break;

			case URI_MAHLZEIT:
				tableName = "mahlzeit";
				contentUriToNotify = Mahlzeit.CONTENT_URI;
				break;

			case URI_SPORTEINHEIT:
				tableName = "sporteinheit";
				contentUriToNotify = Sporteinheit.CONTENT_URI;
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME:
				tableName = "view_medikament_plus_einnahmen";
				contentUriToNotify = ViewMedikamentPlusEinnahmen.CONTENT_URI;
				break;

			case URI_BASALPROFIL:
				tableName = "basalprofil";
				contentUriToNotify = Basalprofil.CONTENT_URI;
				break;

			default:
				throw new IllegalArgumentException(String.format("Unknown URI: '%s'", uri.toString()));
		}

		ContentResolver contentResolver = getContext().getContentResolver();
		// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, for example
		// because of a constraint violation. It reports failure through that value instead of
		// throwing.
		long resultRow = sqlDatabase.insert(tableName, null, contentValuesToInsert);
		Uri resultUri = null;

		// Rowids assigned by SQLite start at 1, so a positive value means success. For example, a
		// result of 12 on the gewicht branch gives Gewicht.CONTENT_URI with "/12" appended. When
		// the insert fails, the method returns null and sends no notification.
		if (resultRow > 0)
		{
			resultUri = ContentUris.withAppendedId(contentUriToNotify, resultRow);
			contentResolver.notifyChange(resultUri, null);
		}

		return resultUri;
	}

	/**
	 * Resolves the URI to a table, optionally limits the rows, runs the query on the readable
	 * database and returns a cursor that observes the requested URI. Foreign keys are not enabled
	 * here because nothing is written.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder)
	{
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		String limitQuery = null;

		String limit = uri.getQueryParameter(QUERY_PARAMETER_LIMIT);
		String offset = uri.getQueryParameter(QUERY_PARAMETER_OFFSET);

		// OFFSET is only used together with LIMIT; an OFFSET on its own is dropped. With
		// LIMIT=20&OFFSET=40 the clause becomes "40, 20", which SQLite reads as skipping 40 rows
		// and returning up to 20, that is rows 41 to 60.
		if(limit != null && offset != null)
		{
			limitQuery = String.format("%s, %s", toLimitValue(offset), toLimitValue(limit));
		}
		else if(limit != null)
		{
			limitQuery = toLimitValue(limit);
		}

		switch (matcherURI.match(uri))
		{
			case URI_GEWICHT:
				sqlBuilder.setTables("gewicht");
				break;

			case URI_LOG_ENTRY:
				sqlBuilder.setTables("log_entry");
				break;

			// The only item URI query accepts. It replaces any selection and selectionArgs from
			// the caller with "_id = ?" bound to the numeric last segment, so .../log_entry/7
			// returns at most the row whose _id is 7.
			case URI_LOG_ENTRY_ID:
				sqlBuilder.setTables("log_entry");
				selection = String.format("%s = ?", BaseColumns._ID);
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;

			case URI_VIEW_LOG_ENTRY_LIST:
				sqlBuilder.setTables("view_log_entry_list");
				break;

			case URI_MEDIKAMENT:
				sqlBuilder.setTables("medikament");
				break;

			case URI_MEDIKAMENT_EINNAHME:
				sqlBuilder.setTables("medikament_einnahme");
				break;

			case URI_OAD_PROTOTYP:
				sqlBuilder.setTables("oad_prototyp");
				break;

			case URI_BOLUS_INSULIN:
				sqlBuilder.setTables("bolus_insulin");
				break;

			case URI_BASAL_INSULIN:
				sqlBuilder.setTables("basal_insulin");
				break;

			case URI_SPORT:
				sqlBuilder.setTables("sportart");
				break;

			case URI_BLUTZUCKER:
				sqlBuilder.setTables("blutzucker");
				break;

			case URI_BLUTDRUCK:
				sqlBuilder.setTables("blutdruck");
				break;

			case URI_INSULIN_WERT:
				sqlBuilder.setTables("insulin_wert");
				break;

			case URI_PULS:
				sqlBuilder.setTables("puls");
				break;

			case URI_MAHLZEIT:
				sqlBuilder.setTables("mahlzeit");
				break;

			case URI_SPORTEINHEIT:
				sqlBuilder.setTables("sporteinheit");
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME:
				sqlBuilder.setTables("view_medikament_plus_einnahmen");
				break;

			case URI_BASALPROFIL:
				sqlBuilder.setTables("basalprofil");
				break;

			default:
				throw new IllegalArgumentException(String.format("Unknown URI: '%s'", uri.toString()));
		}

		SQLiteDatabase sqlDatabase = databaseHelper.getReadableDatabase();
		ContentResolver contentResolver = getContext().getContentResolver();
		// groupBy and having are always null here; limitQuery is null when no LIMIT parameter was
		// given, and in that case all matching rows are returned.
		Cursor resultCursor = sqlBuilder.query(sqlDatabase, projection, selection, selectionArgs, null, null, sortOrder, limitQuery);
		// Ties the cursor to the requested URI, so a later notifyChange on this URI, or on a URI
		// above it, from delete, insert or update makes observers such as loaders reload.
		resultCursor.setNotificationUri(contentResolver, uri);

		return resultCursor;
	}

	/**
	 * Accepts only collection URIs, like delete, and passes values, selection and selectionArgs
	 * straight to SQLiteDatabase.update. The return value is the number of rows that changed, and
	 * a null selection updates every row of the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		SQLiteDatabase sqlDatabase = databaseHelper.getWritableDatabase();
		// Turns foreign keys on for the connection before the update, as delete and insert do, so
		// key changes are checked against the schema's constraints.
		enableForeignKeySupport(sqlDatabase);
		String tableName = null;
		int resultCount = 0;

		switch (matcherURI.match(uri))
		{
			case URI_GEWICHT:
				tableName = "gewicht";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_LOG_ENTRY:
				tableName = "log_entry";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_VIEW_LOG_ENTRY_LIST:
				tableName = "view_log_entry_list";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_MEDIKAMENT:
				tableName = "medikament";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_MEDIKAMENT_EINNAHME:
				tableName = "medikament_einnahme";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_OAD_PROTOTYP:
				tableName = "oad_prototyp";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_BOLUS_INSULIN:
				tableName = "bolus_insulin";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_BASAL_INSULIN:
				tableName = "basal_insulin";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_SPORT:
				tableName = "sportart";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_BLUTZUCKER:
				tableName = "blutzucker";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_BLUTDRUCK:
				tableName = "blutdruck";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_INSULIN_WERT:
				tableName = "insulin_wert";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_PULS:
				tableName = "puls";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_MAHLZEIT:
				tableName = "mahlzeit";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_SPORTEINHEIT:
				tableName = "sporteinheit";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_VIEW_MEDIKAMENT_PLUS_EINNAHME:
				tableName = "view_medikament_plus_einnahmen";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			case URI_BASALPROFIL:
				tableName = "basalprofil";
				resultCount = sqlDatabase.update(tableName, values, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException(String.format("Unknown URI: '%s'", uri.toString()));
		}

		// Notifies the incoming URI whether or not any rows changed, which means observers also
		// reload when the update matched nothing.
		ContentResolver contentResolver = getContext().getContentResolver();
		contentResolver.notifyChange(uri, null);
		return resultCount;
	}

	/**
	 * Parses the value as a long and prints it back, so only a plain integer goes into the LIMIT
	 * clause. " 20 " becomes "20" and "007" becomes "7", while "20; x" or an empty string throws
	 * NumberFormatException out of query.
	 */
	private static String toLimitValue(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private void enableForeignKeySupport(SQLiteDatabase sqlDatabase)
	{
		sqlDatabase.execSQL("PRAGMA foreign_keys=ON;");
	}
}
