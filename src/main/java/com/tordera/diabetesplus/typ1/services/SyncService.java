/*
 * Keeps four reference lists in the local database up to date from a server: OAD prototypes, sport
 * types, bolus insulins and basal insulins. Once the service is created, a timer task checks each
 * list every minute against its last sync time in the default SharedPreferences and syncs only the
 * lists that are due. A sync fetches a response through the Communication singleton, deletes the
 * local table, applies the returned batch of content provider operations and then stores the new
 * sync time. Errors and non-200 responses are only logged, and because the time is not stored, the
 * list is retried on the next tick.
 */
package com.tordera.diabetesplus.typ1.services;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tordera.diabetesplus.typ1.communication.Communication;
import com.tordera.diabetesplus.typ1.communication.LongActingListWithLocaleResponse;
import com.tordera.diabetesplus.typ1.communication.OadWithLocaleResponse;
import com.tordera.diabetesplus.typ1.communication.ShortActingListWithLocaleResponse;
import com.tordera.diabetesplus.typ1.communication.SportsListWithLocaleResponse;
import com.tordera.diabetesplus.typ1.provider.BasalInsulin;
import com.tordera.diabetesplus.typ1.provider.BolusInsulin;
import com.tordera.diabetesplus.typ1.provider.OadPrototyp;
import com.tordera.diabetesplus.typ1.provider.Sportart;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SyncService extends Service {

    /**
     * Preference keys for the last successful sync of each list, in milliseconds since the epoch;
     * LAST_SYNC_DEFAULT marks a list that has never been synced.
     */
    public static final String   LAST_SYNC_OAD          = "lastSyncOad";
    public static final String   LAST_SYNC_SPORT        = "lastSyncSport";
    public static final String   LAST_SYNC_BASAL_INSULIN= "lastSyncBasalInsulin";
    public static final String   LAST_SYNC_BOLUS_INSULIN= "lastSyncBolusInsulin";
    public static final long     LAST_SYNC_DEFAULT      = -1;
    
    /**
     * 60,000 ms, so the due check runs once a minute while the service is alive.
     */
    private static final long TIMER_INTERVAL = 60 * 1000;
    
    private final String LOG_TAG = getClass().getSimpleName();
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age after which a list counts as stale.
     */
    private static final long SYNC_INTERVAL = 24 * 60 * 60 * 1000;
    
    private Timer timer;
    
    @Override
    public void onCreate() {       
        super.onCreate();
        // The Timer runs its tasks one at a time on its own background thread, so the network
        // calls in the sync methods stay off the main thread and never overlap.
        timer = new Timer();
        SyncTask task = new SyncTask();
        // A delay of 0 runs the first check at once; later runs follow with a fixed delay of
        // TIMER_INTERVAL after each run.
        timer.schedule(task, 0, TIMER_INTERVAL);
    }

    @Override
    public void onDestroy() {
        // Ends the timer thread with the service. A new service starts its own in onCreate.
        timer.cancel();
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent){
    	return null;
    }

    // Checks every timer tick which data sets are due for a sync (never synced or older than SYNC_INTERVAL)
    private class SyncTask extends TimerTask {        
        @Override
        public void run() {
            // Read once so all four checks compare against the same time.
            long now = System.currentTimeMillis();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            long lastSyncOad = sharedPreferences.getLong(LAST_SYNC_OAD, LAST_SYNC_DEFAULT);
            // Due if never synced or older than a day: with a last sync at 1,000,000 the list is
            // due only once now exceeds 87,400,000, since the comparison is strict.
            if (lastSyncOad == LAST_SYNC_DEFAULT || lastSyncOad + SYNC_INTERVAL  < now) {
                syncOad();
            }

            long lastSyncSport = sharedPreferences.getLong(LAST_SYNC_SPORT, LAST_SYNC_DEFAULT);
            if (lastSyncSport == LAST_SYNC_DEFAULT || lastSyncSport + SYNC_INTERVAL  < now) {
            	// Passes true only when no sync time is stored yet, so the request can tell a
            	// first sync from a refresh.
            	syncSport(lastSyncSport == LAST_SYNC_DEFAULT);       
            }

            long lastSyncBolusInsulin = sharedPreferences.getLong(LAST_SYNC_BOLUS_INSULIN, LAST_SYNC_DEFAULT);
            if (lastSyncBolusInsulin == LAST_SYNC_DEFAULT || lastSyncBolusInsulin + SYNC_INTERVAL  < now) {
            	syncBolusInsulin();       
            }

            long lastSyncBasalInsulin = sharedPreferences.getLong(LAST_SYNC_BASAL_INSULIN, LAST_SYNC_DEFAULT);
            if (lastSyncBasalInsulin == LAST_SYNC_DEFAULT || lastSyncBasalInsulin + SYNC_INTERVAL  < now) {
            	syncBasalInsulin();       
            }
        }
    }

    private void syncOad() {
    	try{
            OadWithLocaleResponse response = Communication.getInstance().getOadWithLocale(this);
            // A null status or any status other than 200 leaves the table and the stored time
            // unchanged.
            if (response.getStatus() != null && response.getStatus().intValue() == HttpStatus.SC_OK){
                Log.d(LOG_TAG, String.format("about to sync %d oad prototypes", response.getOperationList().size()));
                ArrayList<ContentProviderOperation> listOperations = response.getOperationList();
                // The old rows are removed before the new batch is inserted; the stored time is
                // updated only after both calls return without an exception.
                getContentResolver().delete(OadPrototyp.CONTENT_URI, null, null);
                // Applies all returned operations as one batch under the provider authority that
                // the CONTENT_URI constants also use.
                getApplicationContext().getContentResolver().applyBatch("com.tordera.diabetesplus.typ1.data", listOperations);
                updatePreference(LAST_SYNC_OAD);
            }
            else {
            	Log.e(LOG_TAG, "unable to sync (status <> HttpStatus.SC_OK)");
            }
    	}
    	catch (Exception e) {
    		Log.e(LOG_TAG, "Error while syncing Oad", e);
    	}
    }

    /**
     * Unlike the other sync methods, sends the names of the locally active sports and the
     * firstSync flag along with the request.
     */
    private void syncSport(boolean firstSync) {
    	try{
            // Selection "active = ?" with the argument "1" limits the cursor to rows marked
            // active.
            Cursor cursorAktiveSportarten = getContentResolver().query(Sportart.CONTENT_URI, 
            		null, 
            		String.format("%s = ?", Sportart.ACTIVE), 
            		new String[]{Integer.toString(1)}, 
            		null);
            // A set, so a name that appears in several active rows is sent only once.
            Set<String> aktiveSportarten = new HashSet<String>();
            while (cursorAktiveSportarten.moveToNext()){
            	int idxName = cursorAktiveSportarten.getColumnIndex(Sportart.NAME);
            	String name = cursorAktiveSportarten.getString(idxName);
            	aktiveSportarten.add(name);
            	Log.d(LOG_TAG, String.format("adding sportart: %s",name));
            }
            // Closed before the network call, so the cursor is not held open during the request.
            cursorAktiveSportarten.close();

            SportsListWithLocaleResponse response = Communication.getInstance().getSportsListWithLocale(this, aktiveSportarten, firstSync);
            if (response.getStatus() != null && response.getStatus().intValue() == HttpStatus.SC_OK){
                Log.d(LOG_TAG, String.format("about to sync %d sports", response.getOperationList().size()));
                ArrayList<ContentProviderOperation> listOperations = response.getOperationList();
                getContentResolver().delete(Sportart.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().applyBatch("com.tordera.diabetesplus.typ1.data", listOperations);
                updatePreference(LAST_SYNC_SPORT);
            }
            else {
            	Log.e(LOG_TAG, "unable to sync (status <> HttpStatus.SC_OK)");
            }
    	}
    	catch (Exception e) {
    		Log.e(LOG_TAG, "Error while syncing sport", e);
    	}
    }

    /**
     * Same steps as syncOad, but with the short-acting list from the server, the BolusInsulin
     * table and its own preference key.
     */
    private void syncBolusInsulin() {
    	try{
            ShortActingListWithLocaleResponse response = Communication.getInstance().getShortActingListWithLocale(this);
            if (response.getStatus() != null && response.getStatus().intValue() == HttpStatus.SC_OK){
                Log.d(LOG_TAG, String.format("about to sync %d bolus insuline", response.getOperationList().size()));
                ArrayList<ContentProviderOperation> listOperations = response.getOperationList();
                getContentResolver().delete(BolusInsulin.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().applyBatch("com.tordera.diabetesplus.typ1.data", listOperations);
                updatePreference(LAST_SYNC_BOLUS_INSULIN);
            }
            else {
            	Log.e(LOG_TAG, "unable to sync (status <> HttpStatus.SC_OK)");
            }
    	}
    	catch (Exception e) {
    		Log.e(LOG_TAG, "Error while syncing bolus", e);
    	}
    }

    /**
     * Same steps as syncOad, but with the long-acting list from the server, the BasalInsulin table
     * and its own preference key.
     */
    private void syncBasalInsulin() {
    	try{
            LongActingListWithLocaleResponse response = Communication.getInstance().getLongActingListWithLocale(this);
            if (response.getStatus() != null && response.getStatus().intValue() == HttpStatus.SC_OK){
                Log.d(LOG_TAG, String.format("about to sync %d basal insuline", response.getOperationList().size()));
                ArrayList<ContentProviderOperation> listOperations = response.getOperationList();
                getContentResolver().delete(BasalInsulin.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().applyBatch("com.tordera.diabetesplus.typ1.data", listOperations);
                updatePreference(LAST_SYNC_BASAL_INSULIN);
            }
            else {
            	Log.e(LOG_TAG, "unable to sync (status <> HttpStatus.SC_OK)");
            }
    	}
    	catch (Exception e) {
    		Log.e(LOG_TAG, "Error while syncing basal", e);
    	}
    }

    /**
     * Stores the current time under the key; commit writes to storage synchronously on the timer
     * thread, so the next tick already reads the new value.
     */
    private void updatePreference(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }
}
