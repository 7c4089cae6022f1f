/*
 * Robolectric run of the app start. It checks that the manifest's Application is in place, that
 * the blood sugar unit default already exists, and that the provider is registered with an empty
 * log. It then takes the service the Application started and runs it against a sync server
 * launched by SyncServerProcess, waiting until the basal insulin time is stored. Finally it opens
 * every launcher activity and prints the visible texts each one shows.
 */
package com.tordera.diabetesplus.typ1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tordera.diabetesplus.typ1.provider.BolusInsulin;
import com.tordera.diabetesplus.typ1.provider.DataProvider;
import com.tordera.diabetesplus.typ1.provider.LogEntry;
import com.tordera.diabetesplus.typ1.services.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as Android does it: the Application from the manifest, SyncService against the sync
 * stand-in, and each launcher activity opened through its launcher intent, printing what it shows.
 * This is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsAppSyncsAndOpensEveryLauncherScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof DiabetesPlusApplication);
		// No screen has opened yet, so the stored "0" shows that the default was written during
		// application start.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.prefkey_blutzucker_einheit), null));
		assertNotNull(app.getPackageManager().resolveContentProvider(DataProvider.AUTHORITY, 0));
		Cursor entries = app.getContentResolver().query(LogEntry.CONTENT_URI, null, null, null, null);
		assertEquals(0, entries.getCount());
		entries.close();

		// The intent the Application started is reused below, so the service is built exactly as
		// the app asked for it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), service.getComponent().getClassName());
		try (SyncServerProcess server = SyncServerProcess.start()) {
			// The server URL is committed before the service is created, so it is in place when
			// the service starts.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefkey_sync_server), server.url()).commit();
			Robolectric.buildService(SyncService.class, service).create();
			// The test waits on the basal insulin key because, per awaitSync, the timer thread
			// stores that one last, so all four lists are done by then.
			SyncServiceTest.awaitSync(app, SyncService.LAST_SYNC_BASAL_INSULIN);
		}
		Cursor bolus = app.getContentResolver().query(BolusInsulin.CONTENT_URI, null, null, null, null);
		System.out.printf("SyncService: %d bolus insulins from the sync stand-in%n", bolus.getCount());
		assertTrue(bolus.getCount() > 0);
		bolus.close();

		// The launcher query is limited to this package, and exactly four activities must answer
		// it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> screens = app.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(4, screens.size());
		for (ResolveInfo screen : screens) {
			// Each activity gets a copy of the launcher intent aimed at its own class, as a tap on
			// its icon would send.
			Intent intent = new Intent(launcher).setClassName(app, screen.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
			List<String> texts = new ArrayList<String>();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.printf("%s: %s%n", screen.activityInfo.name, texts);
			assertTrue(texts.size() > 0);
		}
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children. Only non-empty TextView texts are collected, which includes buttons because they
	 * are TextViews.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
