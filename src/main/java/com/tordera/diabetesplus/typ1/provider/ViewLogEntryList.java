/*
 * Holds the name, content URI, MIME types and column names of a combined log entry view. The URI
 * and both MIME types are built from TABLE_NAME, so renaming the view updates all three. Three
 * lookup methods map an InsulinType to the matching column name for basal, bolus or correction
 * insulin, so a caller can handle all three types with one code path instead of branching on each
 * column itself.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class ViewLogEntryList {
    public static final String TABLE_NAME               = "view_log_entry_list";
	public static final Uri    CONTENT_URI              = Uri.parse("content://com.tordera.diabetesplus.typ1.data/" + TABLE_NAME);

    /**
     * Gives "vnd.android.cursor.dir/vnd.diabetesplus.view_log_entry_list" for a result with many
     * rows; the item type below differs only in its "item" prefix.
     */
    public static final String CONTENT_TYPE             = "vnd.android.cursor.dir/vnd.diabetesplus." + TABLE_NAME;

    public static final String CONTENT_ITEM_TYPE        = "vnd.android.cursor.item/vnd.diabetesplus." + TABLE_NAME;

    public static final String _ID                      = "_id";
    
	public static final String TAG                      = "tag";

	public static final String UHRZEIT                  = "uhrzeit";

	public static final String TAG_PLUS_UHRZEIT         = "tag_plus_uhrzeit";

    public static final String BLUTZUCKER_WERT          = "blutzucker_wert";

    public static final String BLUTZUCKER_EINHEIT       = "blutzucker_einheit";
    
    public static final String MAHLZEIT_WERT            = "mahlzeit_wert";

    public static final String MAHLZEIT_EINHEIT         = "mahlzeit_einheit";
    
    public static final String BLUTDRUCK_SYSTOLISCH     = "blutdruck_systolisch";

    public static final String BLUTDRUCK_DIASTOLISCH    = "blutdruck_diastolisch";
    
    public static final String PULS_WERT                = "puls_wert";
    
    public static final String GEWICHT                  = "gewicht";

    public static final String GEWICHT_EINHEIT          = "gewicht_einheit";
    
    public static final String ERSTES_MEDIKAMENT_NAME   = "erstes_medikament_name";

    public static final String ERSTES_MEDIKAMENT_MENGE  = "erstes_medikament_menge";

    public static final String ERSTES_MEDIKAMENT_EINHEIT = "erstes_medikament_einheit";

    public static final String BASAL_INSULIN_NAME        = "basal_insulin_name";

    public static final String BASAL_INSULIN_MENGE       = "basal_insulin_menge";

    public static final String BOLUS_INSULIN_NAME        = "bolus_insulin_name";

    public static final String BOLUS_INSULIN_MENGE       = "bolus_insulin_menge";

    public static final String KORREKTUR_INSULIN_NAME    = "korrektur_insulin_name";

    public static final String KORREKTUR_INSULIN_MENGE   = "korrektur_insulin_menge";

    public static final String PUMPENEREIGNIS            = "pumpenereignis";

    public static final String NOTIZEN                   = "notizen";

    public static final String KENNZEICHNUNGEN           = "kennzeichnungen";

    public static final String SPORTEINHEIT_SPORTART     = "sporteinheit_sportart";

    public static final String SPORTEINHEIT_LAENGE       = "sporteinheit_laenge";
        
    /**
     * The FK_ columns are separate from the value columns above; each insulin type has its own FK_
     * column, which getFkInsulinWert picks.
     */
    public static final String FK_BLUTZUCKER             = "fk_blutzucker";

    public static final String FK_MAHLZEIT               = "fk_mahlzeit";

    public static final String FK_BLUTDRUCK              = "fk_blutdruck";

    public static final String FK_PULS                   = "fk_puls";

    public static final String FK_GEWICHT                = "fk_gewicht";

    public static final String FK_BASAL_INSULIN_WERT     = "fk_basal_insulin_wert";

    public static final String FK_BOLUS_INSULIN_WERT     = "fk_bolus_insulin_wert";

    public static final String FK_KORREKTUR_INSULIN_WERT = "fk_korrektur_insulin_wert";
  
    public static final String FK_SPORTEINHEIT           = "fk_sporteinheit";

    /**
     * Returns the FK_ column for the given type, for example BOLUS gives "fk_bolus_insulin_wert".
     * A null type throws NullPointerException at the switch, and an enum constant with no case
     * returns null.
     */
    public  static String getFkInsulinWert(InsulinType type){
    	String s = null;
    	switch (type){
    		case BOLUS:
    			s = FK_BOLUS_INSULIN_WERT;
    			break;
    		case KORREKTUR:
    			s = FK_KORREKTUR_INSULIN_WERT;
    			break;
    		case BASAL:
    			s = FK_BASAL_INSULIN_WERT;
    			break;
    	}
    	return s;
    }
    
    /**
     * Returns the name column for the type, for example KORREKTUR gives "korrektur_insulin_name";
     * the null rules match getFkInsulinWert.
     */
    public  static String getInsulinName(InsulinType type){
    	String s = null;
    	switch (type){
    		case BOLUS:
    			s = BOLUS_INSULIN_NAME;
    			break;
    		case KORREKTUR:
    			s = KORREKTUR_INSULIN_NAME;
    			break;
    		case BASAL:
    			s = BASAL_INSULIN_NAME;
    			break;
    	}
    	return s;
    }
    
    /**
     * Returns the amount column for the type, for example BASAL gives "basal_insulin_menge"; a
     * caller can pair it with getInsulinName to read both values for one type.
     */
    public  static String getInsulinMenge(InsulinType type){
    	String s = null;
    	switch (type){
    		case BOLUS:
    			s = BOLUS_INSULIN_MENGE;
    			break;
    		case KORREKTUR:
    			s = KORREKTUR_INSULIN_MENGE;
    			break;
    		case BASAL:
    			s = BASAL_INSULIN_MENGE;
    			break;
    	}
    	return s;
    }


}
