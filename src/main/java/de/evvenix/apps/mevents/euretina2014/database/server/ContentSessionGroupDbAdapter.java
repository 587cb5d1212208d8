/*
 * Looks up one ContentSessionGroup row by integer key through the ORMLite DAO from a DBHelper
 * obtained once in the constructor. The lookup returns null for a null key, a missing row, or any
 * exception, which is logged.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionGroup;

public class ContentSessionGroupDbAdapter {
	
	public static final String TAG = ContentSessionGroupDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;


	/**
	 * Constructor
	 *
	 * @param _context
	 */
	public ContentSessionGroupDbAdapter(Context _context) {
		// OpenHelperManager supplies the DBHelper that queryForId later asks for its DAO.
		dbHelper = OpenHelperManager.getHelper(_context, DBHelper.class);
	}

	/**
	 * Returns an item.
	 * If an error occurs, null will be returned.
	 *
	 * @param _id
	 * @return ContentSessionGroup
	 */
	public ContentSessionGroup queryForId(Integer _id) {
		ContentSessionGroup result = null;
		try {

			// get our Dao
			Dao<ContentSessionGroup, Integer> daoRecords = dbHelper.getContentSessionGroupDao();
			// A null key short-circuits to null, so queryForId is never handed null.
			result = _id == null ? null : daoRecords.queryForId(_id);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}
}
