package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ChairsContentsessions;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the ChairsContentsessions DAO. Errors are logged and turned into false, null or empty
 * results, never thrown.
 */
public class ChairsContentSessionsDbAdapter {
	
	public static final String TAG = ChairsContentSessionsDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;


	/**
	 * Constructor
	 *
	 * @param _context
	 */
	public ChairsContentSessionsDbAdapter(Context _context) {
		// Shares the single reference-counted DBHelper with the other adapters.
		dbHelper = OpenHelperManager.getHelper(_context, DBHelper.class);
	}

	/**
	 * Returns a list of all items.
	 * If an error occurs, an empty list will be returned.
	 *
	 * @return List<ChairsContentsessions>
	 */
	public List<ChairsContentsessions> queryForAll() {
		// Non-null default returned when the query fails.
		List<ChairsContentsessions> result = new ArrayList<ChairsContentsessions>();
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			result = daoRecords.queryForAll();

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

    public List<String> queryForAllIds() {
        // Null only when the DAO or the query fails before the list is created. A failure during
        // iteration returns the ids read so far.
        List<String> result = null;
        try {

            // get our Dao
            Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
            GenericRawResults<String[]> rawResults = daoRecords.queryRaw("SELECT DISTINCT id FROM chairs_contentsessions");

            result = new ArrayList<String>();
            for (String[] resultArray : rawResults) {
                result.add(resultArray[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    public List<Integer> queryByContentsessionId(int content_id) {
        List<Integer> result = null;
        int userId = 0;
        try {
            // Created before the query, so this method returns an empty list rather than null when
            // the query fails.
            result = new ArrayList<Integer>();

            // get our Dao
            Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
            // content_id is an int, so concatenating it yields a plain number literal. DISTINCT
            // collapses duplicates: two rows with user_id 7 give a single entry 7.
            GenericRawResults<String[]> rawResults = daoRecords.queryRaw("SELECT DISTINCT user_id FROM chairs_contentsessions where contentsession_id="+content_id);


            for (String[] resultArray : rawResults) {
                // A null or non-numeric user_id throws NumberFormatException. That exception is
                // caught, so the list then holds only the ids parsed before that row.
                userId = Integer.parseInt(resultArray[0]);
                result.add(userId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

	/**
	 * Returns an item.
	 * If an error occurs, null will be returned.
	 *
	 * @param _id
	 * @return ChairsContentsessions
	 */
	public ChairsContentsessions queryForId(int _id) {
		ChairsContentsessions result = null;
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			// Null means either no matching row or an error.
			result = daoRecords.queryForId(_id);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

	/**
	 * Saves or updates an item in the database (depends on PK of the object)
	 *
	 * @param _newEntry
	 */
	public boolean saveOrUpdate(ChairsContentsessions _newEntry) {
		boolean result = false;
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			// Inserts or updates by id. True only means nothing was thrown.
			daoRecords.createOrUpdate(_newEntry);

			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}


	/**
	 * Removes an element specified by the id
	 *
	 * @param _id
	 */
	public boolean deleteById(int _id) {
		boolean result = false;
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			// Returns true even when no row had this id.
			daoRecords.deleteById(_id);

			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

	/**
	 * Removes all elements from this database table
	 *
	 */
	public void deleteAll() {
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			daoRecords.executeRaw("DELETE FROM chairs_contentsessions");

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Removes all elements from this database table
	 *
	 */
	public boolean clean() {
		boolean result = false;
		try {

			// get our Dao
			Dao<ChairsContentsessions, Integer> daoRecords = dbHelper.getChairsContentsessionsDao();
			// Without a where clause this deletes all rows.
			DeleteBuilder deleteBuilder = daoRecords.deleteBuilder();
			deleteBuilder.delete();

			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}



}
