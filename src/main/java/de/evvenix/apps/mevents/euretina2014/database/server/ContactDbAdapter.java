package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Contact DAO. Failures are logged and reported through the return value, never thrown.
 */
public class ContactDbAdapter {
	
	public static final String TAG = ContactDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;


	/**
	 * Constructor
	 *
	 * @param _context
	 */
	public ContactDbAdapter(Context _context) {
		// Uses the shared, reference-counted DBHelper that the other adapters also use.
		dbHelper = OpenHelperManager.getHelper(_context, DBHelper.class);
	}

	/**
	 * Returns a list of all items.
	 * If an error occurs, an empty list will be returned.
	 *
	 * @return List<Contact>
	 */
	public List<Contact> queryForAll() {
		// Returned unchanged if the query throws, so callers always get a non-null list.
		List<Contact> result = new ArrayList<Contact>();
		try {

			// get our Dao
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			result = daoRecords.queryForAll();

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

    public List<String> queryForAllIds() {
        // Null when the query fails before the list exists. A partial list is returned when
        // iteration fails.
        List<String> result = null;
        try {

            // get our Dao
            Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
            GenericRawResults<String[]> rawResults = daoRecords.queryRaw("SELECT DISTINCT id FROM contacts");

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
	 * @return Contact
	 */
	public Contact queryForId(int _id) {
		Contact result = null;
		try {

			// get our Dao
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			// Null means either no such row or an error.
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
	public boolean saveOrUpdate(Contact _newEntry) {
		boolean result = false;
		try {

			// get our Dao
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			// Inserts or updates depending on whether the id exists. True means no exception was
			// thrown.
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
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			// True is returned even if no row matched the id.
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
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			daoRecords.executeRaw("DELETE FROM contacts");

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
			Dao<Contact, Integer> daoRecords = dbHelper.getContactDao();
			// No where clause is set, so every row is removed.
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
