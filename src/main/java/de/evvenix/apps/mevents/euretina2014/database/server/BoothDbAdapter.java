package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Booth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thin wrapper over the Booth DAO. Every method catches and logs exceptions instead of throwing
 * them, so callers learn of a failure only from the return value.
 */
public class BoothDbAdapter {
	
	public static final String TAG = BoothDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;


	/**
	 * Constructor
	 *
	 * @param _context
	 */
	public BoothDbAdapter(Context _context) {
		// OpenHelperManager hands out one shared, reference-counted DBHelper, so every adapter
		// built from a context works on the same database.
		dbHelper = OpenHelperManager.getHelper(_context, DBHelper.class);
	}

	/**
	 * Returns a list of all items.
	 * If an error occurs, an empty list will be returned.
	 *
	 * @return List<Booth>
	 */
	public List<Booth> queryForAll() {
		// Set before the query so that a failed lookup still returns an empty, non-null list.
		List<Booth> result = new ArrayList<Booth>();
		try {

			// get our Dao
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			result = daoRecords.queryForAll();

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

    public List<String> queryForAllIds() {
        // Stays null if getting the DAO or running the query throws. Callers must therefore handle
        // null here, unlike with queryForAll.
        List<String> result = null;
        try {

            // get our Dao
            Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
            // Returns the distinct id column as strings. If iteration fails partway, the rows read
            // so far are returned.
            GenericRawResults<String[]> rawResults = daoRecords.queryRaw("SELECT DISTINCT id FROM booths");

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

	/**
	 * Returns an item.
	 * If an error occurs, null will be returned.
	 *
	 * @param _id
	 * @return Booth
	 */
	public Booth queryForId(int _id) {
		Booth result = null;
		try {

			// get our Dao
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			// Null here means either that no row has this id or that an error occurred.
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
	public boolean saveOrUpdate(Booth _newEntry) {
		boolean result = false;
		try {

			// get our Dao
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			// Inserts when no row with the entry's id exists and updates otherwise. True only
			// means no exception was thrown.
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
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			// The deleted-row count is dropped, so true is also returned when no row had this id.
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
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			daoRecords.executeRaw("DELETE FROM booths");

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
			Dao<Booth, Integer> daoRecords = dbHelper.getBoothDao();
			// No where clause is set, so every row in the table is deleted.
			DeleteBuilder deleteBuilder = daoRecords.deleteBuilder();
			deleteBuilder.delete();

			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

    /**
     *
     * Returns a list of Booth based on the specified exhibitor_id
     * The list will be sorted by name.
     *
     * @param exhibitorId
     *
     * @return List<Booth>
     */
    public List<Booth> getByExhibitorID(int exhibitorId){

        try {

            Dao<Booth, Integer> dao = dbHelper.getBoothDao();

            QueryBuilder<Booth, Integer> queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where();
            where.eq("exhibitor_id", exhibitorId);

            // Both column names must match the Booth mapping. Results are sorted ascending by
            // name.
            queryBuilder.orderBy("name", true);

            PreparedQuery<Booth> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        // On error this returns an immutable empty list, unlike the other queries, so callers must
        // not add to it.
        return Collections.emptyList();

    }

}
