/*
 * Gathers database constants and turns string resources into integer unit codes. Every getter
 * reads a string resource through the given Context and parses it with Integer.parseInt. A
 * resource that is not a plain integer therefore throws NumberFormatException at the call.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.content.Context;

import com.tordera.diabetesplus.typ1.R;

public class DBConst {

    /**
     * Trennzeichen bei der Speicherung der Dosierungen eines Medikaments.
     */
    public static String DOSIERUNGEN_DELIMITER = ";";

    /**
     * Static, so its getters are called as DBConst.MahlzeitEinheit.getKohlenhydrate(context)
     * without a DBConst instance.
     */
    public static class MahlzeitEinheit {
        public static int getKohlenhydrate(Context context) {
            return Integer.parseInt(context.getString(R.string.prefvalue_mahlzeit_einheit_kh));
        }

        public static int getBroteinheit(Context context) {
            return Integer.parseInt(context.getString(R.string.prefvalue_mahlzeit_einheit_be));
        }

        public static int getKohlenhydrateinheit(Context context) {
            return Integer.parseInt(context.getString(R.string.prefvalue_mahlzeit_einheit_ke));
        }
    }

    /**
     * Although this nested class is not static, its fields are compile-time constants, read as
     * DBConst.MedikamentTyp.Injektion without any instance.
     */
    public class MedikamentTyp {
        public static final int Tablette = 0;
        public static final int Saft = 1;
        public static final int Injektion = 2;

    }

    public static int getMgDlEinheit(Context context) {
        return Integer.parseInt(context.getString(R.string.prefvalue_blutzucker_einheit_mg_dl));
    }

    public static int getMmolLEinheit(Context context) {
        return Integer.parseInt(context.getString(R.string.prefvalue_blutzucker_einheit_mmol_l));
    }

    public static int getKgUnit(Context context) {
        return Integer.parseInt(context.getString(R.string.prefvalue_gewicht_einheit_kg));
    }

    public static int getLbsUnit(Context context) {
        return Integer.parseInt(context.getString(R.string.prefvalue_gewicht_einheit_lbs));
    }

}
