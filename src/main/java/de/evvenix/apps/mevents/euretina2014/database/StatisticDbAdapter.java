/*
 * Wraps the Statistic DAO of the shared SettingDBHelper with listing, create-or-update and
 * delete-by-id. Each method catches and logs any exception and returns a fallback instead of
 * throwing.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.util.Log;

import de.evvenix.apps.mevents.euretina2014.model.Statistic;

import java.util.ArrayList;
import java.util.List;

public class StatisticDbAdapter {

	public static final String TAG = StatisticDbAdapter.class.getSimpleName();
	
	private SettingDBHelper dbHelper;
	private Context context;
	
	public StatisticDbAdapter(Context context) {
		this.context = context;
		this.dbHelper = SettingDBHelper.getHelper(context);
	}
	
	public List<Statistic> queryForAll() {
		List<Statistic> result = null;
		
		try {
			result = dbHelper.getStatisticDao().queryForAll();			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			// A failed query yields an empty list, never null.
			result = new ArrayList<Statistic>();
		}
		
		return result;
	}
	
	public boolean saveOrUpdate(Statistic item) {
		boolean result = false;
		
		try {
			// createOrUpdate inserts when the id has no row and updates otherwise; true only means
			// no exception was thrown.
			dbHelper.getStatisticDao().createOrUpdate(item);
			result = true;
		} catch (Exception exception) {	
			exception.printStackTrace();
			Log.e(TAG, exception.getMessage());
			result = false;
		}
		
		return result;
	}
	
	public boolean deleteById(int id) {
		boolean result = false;
		
		try {
			// The number of deleted rows is ignored, so deleting a missing id still returns true.
			dbHelper.getStatisticDao().deleteById(id);
			result = true;
		} catch (Exception exception) {	
			exception.printStackTrace();
			Log.e(TAG, exception.getMessage());
			result = false;
		}
		
		return result;
	}
	
} // end of class
