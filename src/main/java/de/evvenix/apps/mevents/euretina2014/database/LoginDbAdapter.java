/*
 * Wraps the Login DAO of the settings database behind methods that never throw. Each call fetches
 * the DAO from the helper obtained through SettingDBHelper.getHelper and runs one query or write.
 * Any exception is turned into a log entry plus a fallback value: reads fall back to an empty list
 * or null, and writes to false.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;

import de.evvenix.apps.mevents.euretina2014.model.Login;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class LoginDbAdapter {

	public static final String TAG = LoginDbAdapter.class.getSimpleName();
	/**
	 * Obtained once in the constructor and reused by every method.
	 */
	private SettingDBHelper dbHelper;

	public LoginDbAdapter(Context context) {
		this.dbHelper = SettingDBHelper.getHelper(context);
	}

	/**
	 * On failure this returns a fresh empty list, so callers can iterate without a null check.
	 */
	public List<Login> queryForAll() {
		List<Login> result = null;
		try {
			result = this.dbHelper.getLoginDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = new ArrayList<Login>();
		}
		return result;
	}
	
	/**
	 * Reads the id column with raw SQL, so values come back as strings, and DISTINCT collapses
	 * duplicates. Unlike queryForAll, a failure yields null.
	 */
	public List<String> queryForAllIds() {
		List<String> result = null;
		try {
			GenericRawResults<String[]> rawResults = this.dbHelper.getLoginDao().queryRaw("SELECT DISTINCT id FROM Login");
			result = new ArrayList<String>();
			for(String[] item : rawResults){
				result.add(item[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Loads every row and keeps the first. isNotEmpty guards both a null and an empty list, so an
	 * empty table gives null.
	 */
	public Login queryForFirst() {
		Login result = null;
		try {
			List<Login> tempResult = this.dbHelper.getLoginDao().queryForAll();
			if(CollectionUtils.isNotEmpty(tempResult)){
				result = tempResult.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Null when no row has this id or when the query fails.
	 */
	public Login queryForId(int id) {
		Login result = null;
		try {
			result = this.dbHelper.getLoginDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * createOrUpdate inserts when the item's id is not yet stored and updates the row otherwise.
	 * Only an exception makes this return false.
	 */
	public boolean saveOrUpdate(Login item) {
		boolean result = true;
		try {
			this.dbHelper.getLoginDao().createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Returns true even when no row had this id, since only an exception changes the result.
	 */
	public boolean deleteById(int id) {
		boolean result = true;
		try {
			this.dbHelper.getLoginDao().deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Empties the Login table with raw SQL. Failures are only logged, so the caller cannot tell
	 * whether rows remain. clean removes the rows through OrmLite and reports failure as false.
	 */
	public void deleteAll() {
		try {
			this.dbHelper.getLoginDao().executeRaw("DELETE FROM Login");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
	}

	public boolean clean(){
		boolean result = true;
		try {
			this.dbHelper.getLoginDao().deleteBuilder().delete();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
}
