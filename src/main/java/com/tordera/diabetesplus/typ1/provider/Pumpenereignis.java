/*
 * Defines the three pump event codes as integer constants and turns a code into a localized label,
 * long or short, through the Android string resources of the given context.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.content.Context;

import com.tordera.diabetesplus.typ1.R;

import java.util.ArrayList;
import java.util.List;

public class Pumpenereignis {
	public static final int KATHETER_WECHSEL         = 0;   
    public static final int KATHETER_VERSTOPFUNG     = 1;  
    public static final int DEPOT_WECHSEL            = 2;
    
    /**
     * Builds a new list on every call, in numeric order 0, 1, 2, so a caller may change its copy
     * without affecting later calls.
     */
    public static List<Integer> asList(){
    	List<Integer> pumpenereignisse = new ArrayList<Integer>();
    	pumpenereignisse.add(KATHETER_WECHSEL);
    	pumpenereignisse.add(KATHETER_VERSTOPFUNG);
    	pumpenereignisse.add(DEPOT_WECHSEL);
    	return pumpenereignisse;
    }
    
    /**
     * Looks up the full label for a code; any code outside the three constants matches no case and
     * returns null.
     */
    public static String getString(int ereignis, Context context){
    	String s = null;
    	switch (ereignis){
    		case KATHETER_WECHSEL:
    			s = context.getString(R.string.pumpenereignis_katheterwechsel);
    			break;
    		case DEPOT_WECHSEL:
    			s = context.getString(R.string.pumpenereignis_depotwechsel);
    			break;
    		case KATHETER_VERSTOPFUNG:
    			s = context.getString(R.string.pumpenereignis_katheterverstopfung);
    			break;
    	}
    	return s;    	   		
    }
    
    /**
     * Same mapping as getString but to the short string resources; an unknown code also returns
     * null.
     */
    public static String getShortcutString(int ereignis, Context context){
    	String s = null;
    	switch (ereignis){
    		case KATHETER_WECHSEL:
    			s = context.getString(R.string.pumpenereignis_katheterwechsel_short);
    			break;
    		case DEPOT_WECHSEL:
    			s = context.getString(R.string.pumpenereignis_depotwechsel_short);
    			break;
    		case KATHETER_VERSTOPFUNG:
    			s = context.getString(R.string.pumpenereignis_katheterverstopfung_short);
    			break;
    	}
    	return s;    	   		
    }
}
