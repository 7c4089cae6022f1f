package com.tordera.diabetesplus.typ1;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.tordera.diabetesplus.typ1.provider.DBConst;

/**
 * Übernimmt die Darstellung der Liste der Medikamente.
 */
public class MedikamenteAdapter extends SimpleCursorAdapter {

	/**
	 * ViewHolder in dem die
	 * jeweiligen Views (z.B. das Bild) für eine Spalte
	 * als Felder gespeichert und recycelt werden können.
	 */
	private class ViewHolder {

		/**
		 * Cached child views of one row, so findViewById runs only when the row is first inflated.
		 */
		private ImageView viewMedikamentTyp;
		private ImageView viewActive;
		private TextView viewMedikamentName;
		private TextView viewEinheitEinnahme;
		private TextView viewAnzahlEinnahmen;

	}

	/**
	 * Layout-Inflater zum Erzeugen der View-Objekte.
	 */
	private final LayoutInflater layoutInflater;

	/**
	 * @param context Context
	 * @param c Cursor mit den Daten
	 * @param layoutInflater Layout-Inflater zum Erzeugen des View-Objektes
	 */
	public MedikamenteAdapter(Context context, Cursor c, LayoutInflater layoutInflater) {
		// The empty from/to arrays switch off the superclass's automatic binding; getView fills
		// every field itself.
		super(context, R.layout.oad_listitem, c, new String[] {}, new int[] {});
		this.layoutInflater = layoutInflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder vh;

		// A null convertView means a new row: inflate it and cache its children in the tag.
		// Recycled rows reuse the holder, so every field must be set again on each call.
		if(v == null) {

			v = layoutInflater.inflate(R.layout.oad_listitem, parent, false);

			vh = new ViewHolder();

			vh.viewMedikamentTyp = (ImageView) v.findViewById(R.id.img_medikament_typ);
			vh.viewActive = (ImageView) v.findViewById(R.id.img_active);
			vh.viewMedikamentName = (TextView) v.findViewById(R.id.txt_medikament_name);
			vh.viewEinheitEinnahme = (TextView) v.findViewById(R.id.txt_einheit_einnahme);
			vh.viewAnzahlEinnahmen = (TextView) v.findViewById(R.id.txt_anzahl_einnahmen);

			v.setTag(vh);

		} else {
			vh = (ViewHolder) v.getTag();
		}

		// getItem returns the adapter's cursor moved to this position. All five columns must be in
		// its projection, or getColumnIndex returns -1 and the reads below fail.
		Cursor currentItem = (Cursor)getItem(position);

		int idxTyp = currentItem.getColumnIndex("typ");
		int idxActive = currentItem.getColumnIndex("active");
		int idxMedikamentname = currentItem.getColumnIndex("name");
		int idxEinheitEinnahme = currentItem.getColumnIndex("einheit_einnahme");
		int idxAnzahlEinnahmen = currentItem.getColumnIndex("anzahl_einnahmen");

		// Entsprechendes Bild anzeigen für
		// Tabletten vs.
		// Flasche vs.
		// Spritze
		switch(currentItem.getInt(idxTyp)) {

			// Any other value changes nothing, so a recycled row keeps the image of its previous
			// item.
			case DBConst.MedikamentTyp.Tablette:
				vh.viewMedikamentTyp.setBackgroundResource(R.drawable.pill);
				break;

			case DBConst.MedikamentTyp.Saft:
				vh.viewMedikamentTyp.setBackgroundResource(R.drawable.bottle);
				break;

			case DBConst.MedikamentTyp.Injektion:
				vh.viewMedikamentTyp.setBackgroundResource(R.drawable.injection_needle);
				break;

			default:
				break;
		}

		// Grünen Haken oder rotes Kreuz anzeigen für
		// Active und Inactive
		vh.viewActive.setBackgroundResource((currentItem.getInt(idxActive) == 1) ? R.drawable.green_check : R.drawable.red_cross);

		vh.viewMedikamentName.setText(currentItem.getString(idxMedikamentname));
		vh.viewEinheitEinnahme.setText(currentItem.getString(idxEinheitEinnahme));
		vh.viewAnzahlEinnahmen.setText(Integer.toString(currentItem.getInt(idxAnzahlEinnahmen)));

		return v;
	}

}
