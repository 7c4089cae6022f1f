package com.tordera.diabetesplus.typ1.provider;

import android.content.Context;

import com.tordera.diabetesplus.typ1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Integer codes for the markings of an entry, stored in log_entry.kennzeichnungen as ids joined
 * by ";". asList, getImage and getString cover the same codes, so a new code must be added to
 * each.
 */
public class Kennzeichnung {
	public static final int NUECHTERN     = 0;
	public static final int VOR_MAHLZEIT  = 1;
	public static final int NACH_MAHLZEIT = 2;
	public static final int HYPO          = 3;
	public static final int KRANK         = 4;
	public static final int STRESS        = 5;

	/**
	 * Builds a new list on every call, in code order.
	 */
	public static List<Integer> asList() {
		List<Integer> kennzeichnungen = new ArrayList<Integer>();
		kennzeichnungen.add(NUECHTERN);
		kennzeichnungen.add(VOR_MAHLZEIT);
		kennzeichnungen.add(NACH_MAHLZEIT);
		kennzeichnungen.add(HYPO);
		kennzeichnungen.add(KRANK);
		kennzeichnungen.add(STRESS);
		return kennzeichnungen;
	}

	/**
	 * Maps a code to its drawable. Any code not handled below returns 0.
	 */
	public static int getImage(int kennzeichnung) {
		switch (kennzeichnung) {
			case NUECHTERN:
				return R.drawable.kennzeichnung_nuechtern;
			case VOR_MAHLZEIT:
				return R.drawable.kennzeichnung_vor_mahlzeit;
			case NACH_MAHLZEIT:
				return R.drawable.kennzeichnung_nach_mahlzeit;
			case HYPO:
				return R.drawable.kennzeichnung_hypo;
			case KRANK:
				return R.drawable.kennzeichnung_krank;
			case STRESS:
				return R.drawable.kennzeichnung_stress;
		}
		return 0;
	}

	/**
	 * Maps a code to its localized label. Any code not handled below returns null.
	 */
	public static String getString(int kennzeichnung, Context context) {
		switch (kennzeichnung) {
			case NUECHTERN:
				return context.getString(R.string.kennzeichnung_nuechtern);
			case VOR_MAHLZEIT:
				return context.getString(R.string.kennzeichnung_vor_mahlzeit);
			case NACH_MAHLZEIT:
				return context.getString(R.string.kennzeichnung_nach_mahlzeit);
			case HYPO:
				return context.getString(R.string.kennzeichnung_hypo);
			case KRANK:
				return context.getString(R.string.kennzeichnung_krank);
			case STRESS:
				return context.getString(R.string.kennzeichnung_stress);
		}
		return null;
	}

	/**
	 * Whether the code is among the stored ids, e.g. 3 is in {"1", "3"}.
	 */
	public static boolean isIn(Integer kennzeichnung, String[] ids) {
		for (String id : ids) {
			if (id.trim().equals(Integer.toString(kennzeichnung))) {
				return true;
			}
		}
		return false;
	}
}
