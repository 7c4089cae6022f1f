package com.tordera.diabetesplus.typ1;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tordera.diabetesplus.typ1.services.SyncService;

/**
 * Stores the default settings on the first start and starts the sync of the reference lists.
 */
public class DiabetesPlusApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		startService(new Intent(this, SyncService.class));
	}
}
