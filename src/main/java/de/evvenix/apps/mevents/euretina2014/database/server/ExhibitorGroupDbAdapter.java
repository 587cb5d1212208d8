/*
 * Looks up the exhibitor group linked to one exhibitor through the exhibitorgroup_exhibitors join
 * table, using the ExhibitorGroup DAO from the shared DBHelper. The query runs as raw SQL and maps
 * rows with the DAO's default raw row mapper. Failures are logged and give null.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorGroup;

public class ExhibitorGroupDbAdapter {

    // Tag for Log
    public static final String TAG = ExhibitorGroupDbAdapter.class.getSimpleName();

    /**
     * Helper from OpenHelperManager that supplies the ExhibitorGroup DAO.
     */
    private DBHelper dbHelper;

    private Context context;

    public ExhibitorGroupDbAdapter(Context context)
    {
        dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);

        this.context = context;
    }

    /**
     * Returns null when no group is linked to the exhibitor or the query throws.
     */
    public ExhibitorGroup getByExhibitorID(int exhibitorID){
        ExhibitorGroup result = null;

        try {
            // SQL String
            StringBuilder strSQL = new StringBuilder();

            // SQL String part 1
            strSQL.append(
                    "SELECT exhibitorgroups.* FROM exhibitorgroups "
                            + "INNER JOIN exhibitorgroup_exhibitors ON exhibitorgroup_exhibitors.exhibitorgroup_id=exhibitorgroups.id "
            );

            // range of exhibitor
            StringBuilder ranges = new StringBuilder();

            // The exhibitor id is an int concatenated into the SQL, so no query argument is
            // needed.
            ranges.append(" AND exhibitorgroup_exhibitors.exhibitor_id=" + exhibitorID);

            strSQL.append(ranges);

            // Get Data Access Object
            Dao<ExhibitorGroup, Integer> exhibitorGroupDao = dbHelper.getExhibitorGroupDao();

            // Get Raw Row Mapper
            RawRowMapper<ExhibitorGroup> rowMapper = exhibitorGroupDao.getRawRowMapper();

            // Execute Query
            GenericRawResults<ExhibitorGroup> rawResults = exhibitorGroupDao.queryRaw(strSQL.toString(), rowMapper);

            // Each row overwrites the previous one, so with several linked groups the last row
            // returned wins.
            for (ExhibitorGroup exhibitorGroup : rawResults) {
                result = exhibitorGroup;
            }

            // Closed only on the success path; if iteration throws, the catch block is reached
            // without closing.
            rawResults.close();

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return result;
    }
}
