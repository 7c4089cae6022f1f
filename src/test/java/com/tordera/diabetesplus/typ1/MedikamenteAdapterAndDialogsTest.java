/*
 * Robolectric tests for two UI helpers. The first test inserts medications and intakes through the
 * ContentResolver, queries ViewMedikamentPlusEinnahmen and renders each row with
 * MedikamenteAdapter, handing the previous row back as the view to reuse. The second test opens
 * the error, question and info dialogs of AlertDialogFactory one after another. It clicks a button
 * in each and records the button codes that reach a shared listener.
 */
package com.tordera.diabetesplus.typ1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordera.diabetesplus.typ1.provider.DBConst;
import com.tordera.diabetesplus.typ1.provider.LogEntry;
import com.tordera.diabetesplus.typ1.provider.Medikament;
import com.tordera.diabetesplus.typ1.provider.MedikamentEinnahme;
import com.tordera.diabetesplus.typ1.provider.ViewMedikamentPlusEinnahmen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedikamenteAdapterAndDialogsTest {

	/**
	 * Every medication gets the unit "mg", so the unit column can be checked with one expected
	 * value. The new row id is parsed from the URI that insert returns.
	 */
	private long medikament(ContentResolver resolver, String name, int typ, int active) {
		ContentValues cv = new ContentValues();
		cv.put(Medikament.NAME, name);
		cv.put(Medikament.EINHEIT_EINNAHME, "mg");
		cv.put(Medikament.TYP, typ);
		cv.put(Medikament.ACTIVE, active);
		return ContentUris.parseId(resolver.insert(Medikament.CONTENT_URI, cv));
	}

	/**
	 * Each call creates its own log entry with a single intake of amount 1 pointing at it. Two
	 * calls therefore give the medication two intakes on two separate entries.
	 */
	private void einnahme(ContentResolver resolver, long medikament) {
		ContentValues entry = new ContentValues();
		entry.put(LogEntry.DATUM, "2026-03-05 09:30:00");
		ContentValues cv = new ContentValues();
		cv.put(MedikamentEinnahme.FK_LOG_ENTRY, ContentUris.parseId(resolver.insert(LogEntry.CONTENT_URI, entry)));
		cv.put(MedikamentEinnahme.FK_MEDIKAMENT, medikament);
		cv.put(MedikamentEinnahme.MENGE, 1f);
		resolver.insert(MedikamentEinnahme.CONTENT_URI, cv);
	}

	@Test
	public void medicationRowsShowTypeActiveMarkNameUnitAndIntakes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver resolver = activity.getContentResolver();
		long metformin = medikament(resolver, "Metformin", DBConst.MedikamentTyp.Tablette, 1);
		medikament(resolver, "Saft", DBConst.MedikamentTyp.Saft, 0);
		medikament(resolver, "Spritze", DBConst.MedikamentTyp.Injektion, 1);
		einnahme(resolver, metformin);
		einnahme(resolver, metformin);
		// Sorting by _id keeps the rows in insert order: Metformin, Saft, Spritze. The expected
		// arrays below are indexed by that order.
		Cursor cursor = resolver.query(ViewMedikamentPlusEinnahmen.CONTENT_URI, null, null, null, "_id");
		MedikamenteAdapter adapter = new MedikamenteAdapter(activity, cursor, activity.getLayoutInflater());
		FrameLayout parent = new FrameLayout(activity);

		// Row i must match index i. Tablette maps to pill, Saft to bottle and Injektion to the
		// needle. Active 1 maps to the green check and 0 to the red cross. Only Metformin has
		// intakes, so only row 0 counts "2".
		int[] typPictures = {R.drawable.pill, R.drawable.bottle, R.drawable.injection_needle};
		int[] activeMarks = {R.drawable.green_check, R.drawable.red_cross, R.drawable.green_check};
		String[] intakes = {"2", "0", "0"};
		// From the second row on, the last row is passed as convertView, and the adapter must
		// return that same object refilled instead of inflating a new one.
		View recycled = null;
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, recycled, parent);
			assertEquals(typPictures[i], shadowOf(row.findViewById(R.id.img_medikament_typ).getBackground()).getCreatedFromResId());
			assertEquals(activeMarks[i], shadowOf(row.findViewById(R.id.img_active).getBackground()).getCreatedFromResId());
			assertEquals("mg", text(row, R.id.txt_einheit_einnahme));
			assertEquals(intakes[i], text(row, R.id.txt_anzahl_einnahmen));
			if (recycled != null) {
				assertSame(recycled, row);
			}
			recycled = row;
		}
		// After the loop, recycled is the third row built on the reused view. Its name proves the
		// reused view was rebound to Spritze and not left showing older data.
		assertEquals("Spritze", text(recycled, R.id.txt_medikament_name));
		cursor.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void errorQuestionAndInfoDialogsShowTheirTextsAndAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener appends each button code it receives, so the list records both the clicks
		// and their order across all dialogs.
		final List<Integer> answers = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answers.add(which);
			}
		};
		AlertDialogFactory factory = AlertDialogFactory.getInstance();

		// The error dialog must not be cancelable and must offer one neutral close button, whose
		// click goes to the listener.
		factory.showError("kaputt", activity, listener);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_dialog_title_error), shadowOf(dialog).getTitle().toString());
		assertEquals("kaputt", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.dialog_close), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// The same listener serves both answers here, and the test clicks the negative one.
		factory.showQuestion("Löschen?", activity, listener, listener);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_dialog_title_confirmation), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// With a null listener, the info dialog's neutral button must still close it. Idling the
		// main looper lets the dismissal run before isShowing is checked.
		factory.showInfo("Hinweis", activity, null);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_dialog_title_info), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// The expected list is neutral from the error dialog, then negative from the question. The
		// info dialog had no listener, so it adds nothing.
		assertEquals("[" + DialogInterface.BUTTON_NEUTRAL + ", " + DialogInterface.BUTTON_NEGATIVE + "]", answers.toString());
	}
}
