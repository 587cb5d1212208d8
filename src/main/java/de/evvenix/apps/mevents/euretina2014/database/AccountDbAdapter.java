/*
 * Wraps ORMLite access to Account rows through the DAO that SettingDBHelper supplies. Each method
 * fetches the DAO anew. No method lets an exception escape: failures are printed, logged under TAG
 * and replaced by a fallback result, which is an empty list, null or false depending on the
 * method.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.evvenix.apps.mevents.euretina2014.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class AccountDbAdapter {
    public static final String TAG = AccountDbAdapter.class.getSimpleName();

    private SettingDBHelper dbHelper;

    public AccountDbAdapter(Context context) {
        // Takes the helper from SettingDBHelper.getHelper rather than constructing one.
        this.dbHelper = SettingDBHelper.getHelper(context);
    }

    /**
     * Returns an empty list rather than null on failure, so callers can iterate without a check.
     */
    public List<Account> queryForAll() {
        List<Account> items;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            items = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            items = new ArrayList<Account>();
        }
        return items;
    }
    /**
     * Reads the id column with raw SQL; DISTINCT drops duplicates, and values come back as
     * strings. Returns null if getting the DAO or running the query fails. A failure during
     * iteration returns the ids read so far.
     */
    public List<String> queryForAllIds() {
        List<String> items=null;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();

            String query = "SELECT DISTINCT id FROM Account";
            GenericRawResults<String[]> rawResults = dao.queryRaw(query);
             items = new ArrayList<String>();
            for (String[] resultArray : rawResults) {
                items.add(resultArray[0]);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());

        }
        return items;
    }

    /**
     * Loads every row and keeps the first in the order queryForAll returns them. Returns null for
     * an empty table or on error.
     */
    public Account queryForFirst() {
        Account item = null;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            List<Account> items = dao.queryForAll();
            if (CollectionUtils.isNotEmpty(items)) {
                item = items.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return item;
    }

    /**
     * Returns null both when no row has this id and on error.
     */
    public Account queryForId(int id) {
        Account item = null;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            item = dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return item;
    }

    /**
     * createOrUpdate inserts the item when no row has its id and updates the row otherwise.
     * Returns true only when no exception occurred.
     */
    public boolean saveOrUpdate(Account item) {
        boolean success = false;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            dao.createOrUpdate(item);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return success;
    }


    /**
     * Returns true even when no row matched, because the deleted-row count is not checked.
     */
    public boolean deleteById(int id) {
        boolean success = false;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            dao.deleteById(id);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return success;
    }

    /**
     * Runs a raw DELETE with no WHERE clause. Unlike clean, the caller gets no indication of
     * failure.
     */
    public void deleteAll(){
        try {
            Dao<Account, Integer> dao = dbHelper.getAccountDao();

            String query = "DELETE FROM Account";

            dao.executeRaw(query);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * A DeleteBuilder with no WHERE clause removes every row, the same effect as deleteAll, but
     * this method reports whether it succeeded.
     */
    public boolean clean() {
        boolean success = false;
        try {
            Dao<Account, Integer> dao = this.dbHelper.getAccountDao();
            DeleteBuilder<Account, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return success;
    }
}
