/*
 * Robolectric tests of SyncService. Each test points the sync server preference at a local server,
 * creates the service, and waits for its timer thread to store the LAST_SYNC_* times. It then
 * checks four tables (OAD prototypes, sports, bolus and basal insulins) and those times. One test
 * uses the real sync server. Two others use servers that answer 500 or drop the connection, and
 * there the tables and times must stay as they were.
 */
package com.tordera.diabetesplus.typ1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.tordera.diabetesplus.typ1.provider.BasalInsulin;
import com.tordera.diabetesplus.typ1.provider.BolusInsulin;
import com.tordera.diabetesplus.typ1.provider.OadPrototyp;
import com.tordera.diabetesplus.typ1.provider.Sportart;
import com.tordera.diabetesplus.typ1.services.SyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/**
	 * One key for each synced list; each key stays at LAST_SYNC_DEFAULT until that list has been
	 * synced.
	 */
	private static final String[] SYNC_KEYS = {SyncService.LAST_SYNC_OAD, SyncService.LAST_SYNC_SPORT,
			SyncService.LAST_SYNC_BOLUS_INSULIN, SyncService.LAST_SYNC_BASAL_INSULIN};

	private Context context;
	private ContentResolver resolver;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Waits until the sync time under key is stored, as the timer thread does it last.
	 */
	static void awaitSync(Context context, String key) throws InterruptedException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Polls every 100 ms up to 300 times, so the wait is about 30 s at most, and stops as soon
		// as the key holds anything but LAST_SYNC_DEFAULT.
		for (int i = 0; i < 300 && prefs.getLong(key, SyncService.LAST_SYNC_DEFAULT) == SyncService.LAST_SYNC_DEFAULT; i++) {
			Thread.sleep(100);
		}
		assertTrue("no sync of " + key, prefs.getLong(key, SyncService.LAST_SYNC_DEFAULT) != SyncService.LAST_SYNC_DEFAULT);
	}

	/**
	 * java.util.Timer names its threads "Timer-" plus a number. Taking a snapshot before and after
	 * the service starts isolates the thread it created.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private List<String> names(Uri uri, String selection) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = resolver.query(uri, null, selection, null, "_id");
		while (cursor.moveToNext()) {
			// The column is read by the literal "name" because all tables passed here have a
			// column of that name.
			names.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return names;
	}

	/**
	 * active is only put when it is not null, under Sportart.ACTIVE, so a non-null value only
	 * makes sense for the sport table.
	 */
	private void insert(Uri uri, String name, Integer active) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		if (active != null) {
			cv.put(Sportart.ACTIVE, active);
		}
		resolver.insert(uri, cv);
	}

	@Test
	public void firstSyncFillsTheFourTablesAndStoresTheirTimes() throws Exception {
		// The preexisting "Alt" row must be gone afterwards, since the expected bolus list holds
		// only the synced names.
		insert(BolusInsulin.CONTENT_URI, "Alt", null);
		long before = System.currentTimeMillis();
		Set<Thread> timers = timerThreads();
		try (SyncServerProcess server = SyncServerProcess.start()) {
			prefs.edit().putString(context.getString(R.string.prefkey_sync_server), server.url()).commit();
			ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
			awaitSync(context, SyncService.LAST_SYNC_BASAL_INSULIN);
			Set<Thread> started = timerThreads();
			started.removeAll(timers);
			// Exactly one new timer thread is expected, and destroying the service must end it
			// within the 5 s join.
			assertEquals(1, started.size());
			service.destroy();
			for (Thread timer : started) {
				timer.join(5000);
				assertFalse("the timer runs on after destroy", timer.isAlive());
			}
		}
		for (String key : SYNC_KEYS) {
			// Each time must be at least the start of this test, so all four were written by this
			// sync.
			assertTrue(key, prefs.getLong(key, SyncService.LAST_SYNC_DEFAULT) >= before);
		}
		assertEquals("[Metformin, Glimepirid]", names(OadPrototyp.CONTENT_URI, null).toString());
		assertEquals("[Insulin lispro, Insulin aspart]", names(BolusInsulin.CONTENT_URI, null).toString());
		assertEquals("[Insulin glargin, Insulin detemir]", names(BasalInsulin.CONTENT_URI, null).toString());
		// the first sport sync turns the default sports on
		assertEquals("[Running, Cycling, Swimming]", names(Sportart.CONTENT_URI, null).toString());
		// Running and Cycling are active, and Swimming is in the table but inactive.
		assertEquals("[Running, Cycling]", names(Sportart.CONTENT_URI, "active = 1").toString());
	}

	@Test
	public void sendsTheActiveSportsAndSkipsListsSyncedWithinADay() throws Exception {
		// Swimming starts out active. The sport sync time is two days old (172,800,000 ms), and
		// the bolus time is one hour old (3,600,000 ms).
		insert(Sportart.CONTENT_URI, "Swimming", 1);
		insert(BolusInsulin.CONTENT_URI, "Alt", null);
		long recent = System.currentTimeMillis() - 60 * 60 * 1000;
		prefs.edit().putLong(SyncService.LAST_SYNC_SPORT, System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000)
				.putLong(SyncService.LAST_SYNC_BOLUS_INSULIN, recent).commit();
		try (SyncServerProcess server = SyncServerProcess.start()) {
			prefs.edit().putString(context.getString(R.string.prefkey_sync_server), server.url()).commit();
			Robolectric.buildService(SyncService.class).create();
			awaitSync(context, SyncService.LAST_SYNC_BASAL_INSULIN);
		}
		// The active set stays [Swimming], and the server's other sports arrive inactive, unlike
		// the first sync, which turns the defaults on.
		assertEquals("[Swimming]", names(Sportart.CONTENT_URI, "active = 1").toString());
		assertEquals("[Running, Cycling, Swimming]", names(Sportart.CONTENT_URI, null).toString());
		// The bolus list was synced within the last day, so it is neither fetched nor rewritten,
		// and its time keeps the old value.
		assertEquals("[Alt]", names(BolusInsulin.CONTENT_URI, null).toString());
		assertEquals(recent, prefs.getLong(SyncService.LAST_SYNC_BOLUS_INSULIN, 0));
	}

	@Test
	public void aNon200AnswerLeavesTablesAndTimesAsTheyWere() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Status 500 with length -1 sends no body at all.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			requests.incrementAndGet();
		});
		server.start();
		try {
			assertSyncChangesNothing("http://127.0.0.1:" + server.getAddress().getPort(), requests);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noAnswerLeavesTablesAndTimesAsTheyWere() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Every connection is accepted and closed at once, so the client gets no HTTP answer. Each
		// accept counts as one request.
		final java.net.ServerSocket socket = new java.net.ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread closer = new Thread(() -> {
			try {
				while (true) {
					socket.accept().close();
					requests.incrementAndGet();
				}
			} catch (Exception e) {
				// socket closed
			}
		});
		closer.start();
		try {
			assertSyncChangesNothing("http://127.0.0.1:" + socket.getLocalPort(), requests);
		} finally {
			socket.close();
		}
	}

	private void assertSyncChangesNothing(String url, AtomicInteger requests) throws Exception {
		insert(OadPrototyp.CONTENT_URI, "Alt", null);
		prefs.edit().putString(context.getString(R.string.prefkey_sync_server), url).commit();
		Robolectric.buildService(SyncService.class).create();
		// The test waits up to about 30 s for at least four requests, one per list, before
		// checking that nothing changed.
		for (int i = 0; i < 300 && requests.get() < 4; i++) {
			Thread.sleep(100);
		}
		// a reset connection may be tried twice
		assertTrue(requests.get() >= 4);
		// The extra second gives any late write time to land before the checks.
		Thread.sleep(1000);
		for (String key : SYNC_KEYS) {
			assertEquals(key, SyncService.LAST_SYNC_DEFAULT, prefs.getLong(key, SyncService.LAST_SYNC_DEFAULT));
		}
		// The "Alt" row survives and the sport table stays empty, so a failed sync neither clears
		// nor fills the tables.
		assertEquals("[Alt]", names(OadPrototyp.CONTENT_URI, null).toString());
		assertEquals(0, names(Sportart.CONTENT_URI, null).size());
	}
}
