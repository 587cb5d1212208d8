/*
 * Reads and writes exhibitor rows in the local database through the ORMLite exhibitor DAO from a
 * shared DBHelper, one DAO call or raw SQL query per method. Every method catches any exception,
 * prints and logs it, and returns a default instead of throwing: an empty list or map, null, or
 * false. The A-to-Z listing runs a raw join with exhibitor groups and buckets the results into
 * letter slots. The location lookups first ask ExhibitorMappingDbAdapter for the booth mappings at
 * a position, then fetch the exhibitors on those booths.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.RawRowMapperImpl;
import com.j256.ormlite.table.TableInfo;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.util.Strings;

public class ExhibitorDbAdapter {

    // Tag for Log
    public static final String TAG = ExhibitorDbAdapter.class.getSimpleName();

    /**
     * Shared helper from OpenHelperManager; every method gets its DAO from it on each call rather
     * than caching one.
     */
    private DBHelper dbHelper;

    /**
     * Kept so the location lookups can build an ExhibitorMappingDbAdapter with the same context.
     */
    private Context context;

    public ExhibitorDbAdapter(Context context)
    {
        dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);

        this.context = context;
    }

    /**
     * Returns an empty list, not null, when the DAO call throws.
     */
    public List<Exhibitor> queryForAll()
    {
        List<Exhibitor> results = new ArrayList<Exhibitor>();

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Execute Query
            results = dao.queryForAll();

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return results;
    }

    public List<String> queryForAllIds()
    {
        // Stays null if the query throws, so unlike queryForAll a failure gives null rather than
        // an empty list.
        List<String> results = null;

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Execute Query
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT DISTINCT id FROM exhibitors");

            results = new ArrayList<String>();

            // The raw query selects one column, so each row holds just the id as text at index 0.
            for(String[] row : rawResults)
            {
                results.add(row[0]);
            }

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return results;
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public Exhibitor queryForId(int id)
    {
        Exhibitor result = null;

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Execute Query
            result = dao.queryForId(id);

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return result;
    }

    /**
     * Returns exhibitors keyed by a one-character slot, optionally filtered by a name substring.
     * Each row carries the exhibitor columns plus the joined group name. Because of the LEFT
     * JOINs, an exhibitor without a group still appears, and one linked to several groups comes
     * back once per link.
     */
    public Map<String, List<Exhibitor>> getExhibitorListAZ(String name)
    {
        // TreeMap keeps slots in String order, so "!" sorts before "#", then A to Z, then Ä, Ö, Ü,
        // which sort after Z by code point.
        Map<String, List<Exhibitor>> results = new TreeMap<String, List<Exhibitor>>();

        try {
            // SQL String
            StringBuilder strSQL = new StringBuilder();

            // SQL String part 1
            strSQL.append(
                    "SELECT exhibitors.*, exhibitorgroups.name AS group_name FROM exhibitors " +
                    "LEFT JOIN exhibitorgroup_exhibitors ON exhibitorgroup_exhibitors.exhibitor_id=exhibitors.id " +
                    "LEFT JOIN exhibitorgroups ON exhibitorgroup_exhibitors.exhibitorgroup_id=exhibitorgroups.id " +
                    "WHERE 1=1 "
            );

            // Query arguments
            List<String> arguments = new ArrayList<String>();

            // Search by name
            if(!Strings.isEmpty(name))
            {
                strSQL.append(" AND exhibitors.name LIKE ?");
                // Wrapped in % on both sides for a substring match. For example, "opt" matches any
                // name containing it, and the value is bound as a query argument rather than
                // spliced into the SQL.
                arguments.add("%" + name + "%");
            }

            // Case-insensitive ordering here carries through to each slot's list, since rows are
            // appended in result order.
            strSQL.append(" ORDER BY exhibitors.name COLLATE NOCASE");

            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Built from the DAO's own table metadata so the custom mapper can turn result column
            // names into Exhibitor fields.
            TableInfo<Exhibitor, Integer> tableInfo = new TableInfo<Exhibitor, Integer>(dao.getConnectionSource(), (BaseDaoImpl<Exhibitor,Integer>) dao, dao.getDataClass());

            // Maps the exhibitor columns plus the joined group name
            RawRowMapper<Exhibitor> rowMapper = new RawRowMapperImpl<Exhibitor, Integer>(tableInfo)
            {
                // The default mapper would not know the extra group_name column, so this one
                // handles it by hand and maps every other column by name through the table info.
                public Exhibitor mapRow(String[] columnNames, String[] resultColumns) throws SQLException {

                    Exhibitor rowObj = new Exhibitor();
                    for (int i = 0; i < columnNames.length; i++) {
                        // Guards against a row with fewer values than column names.
                        if (i >= resultColumns.length) {
                            continue;
                        }
                        if ("group_name".equalsIgnoreCase(columnNames[i])) {
                            // String.valueOf turns a null group (no group from the LEFT JOIN) into
                            // the text "null", which never equals "main".
                            rowObj.setGroupName(String.valueOf(resultColumns[i]));
                        } else {
                            FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);

                            // The column index is passed as the position for ORMLite's
                            // string-to-field conversion.
                            Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);

                            fieldType.assignField(rowObj, fieldObj, false, null);
                        }
                    }
                    return rowObj;
                }
            };

            // Execute Query
            GenericRawResults<Exhibitor> rawResults = dao.queryRaw(strSQL.toString(), rowMapper, arguments.toArray(new String[0]));

            List<Exhibitor> exhibitorList;
            String groupName;
            String exhibitorName;
            String slotName;

            // Slot rules: uppercase first letter, or "#" for an empty name. If that letter is not
            // in the listed alphabet, the slot becomes "#". A lettered name in the "main" group
            // goes to "!".
            for (Exhibitor exhibitor : rawResults) {
                groupName = exhibitor.getGroupName();
                exhibitorName = exhibitor.getName();

                if(!Strings.isEmpty(exhibitorName)) {
                    // For example, "alpha" gives "A"; "3D Vision" gives "3", which the check below
                    // turns into "#".
                    slotName = exhibitorName.toUpperCase().substring(0, 1);
                }
                else
                {
                    slotName = "#";
                }


                // Names not starting with a listed letter go to the other group
                if("ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ".contains(slotName)) {
                    // Info Point
                    if("main".equalsIgnoreCase(groupName))
                    {
                        // For example, "Boston" in group "main" lands in "!" instead of "B". A
                        // digit-started name in "main" still goes to "#", because this check runs
                        // only for letters.
                        slotName="!";
                    }
                }
                else
                {
                    slotName="#";
                }

                // Creates a slot's list on its first exhibitor, so the map only holds slots that
                // have at least one entry.
                exhibitorList = results.get(slotName);
                if(exhibitorList == null)
                {
                    exhibitorList = new ArrayList<Exhibitor>();
                    results.put(slotName, exhibitorList);
                }

                exhibitorList.add(exhibitor);
            }

            // Reached only when iteration succeeds; on an exception the results are left unclosed
            // and the partly filled map is returned.
            rawResults.close();

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return results;
    }

    /**
     * Matches names against a fixed lowercase pattern after lowering the name, so the match
     * ignores case. Returns an empty list on failure.
     */
    public List<Exhibitor> getSponsors()
    {
        List<Exhibitor> results = new ArrayList<Exhibitor>();

        try {

            // SQL String
            StringBuilder strSQL = new StringBuilder();

            // SQL String part 1
            strSQL.append(
                    "SELECT exhibitors.* FROM exhibitors " +
                    "WHERE LOWER(exhibitors.name) LIKE '%zeiss%'"
            );

            strSQL.append(" ORDER BY exhibitors.name COLLATE NOCASE");

            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Get Raw Row Mapper
            RawRowMapper<Exhibitor> rowMapper = dao.getRawRowMapper();


            // Execute Query
            GenericRawResults<Exhibitor> rawResults = dao.queryRaw(strSQL.toString(), rowMapper);

            for (Exhibitor exhibitor: rawResults)
            {
                results.add(exhibitor);
            }

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return results;
    }

    /**
     * ORMLite createOrUpdate inserts when the item's id has no row, otherwise updates. True means
     * only that no exception was thrown.
     */
    public boolean saveOrUpdate(Exhibitor item)
    {
        boolean saved = false;

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Execute Query
            dao.createOrUpdate(item);

            saved = true;
        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return saved;
    }

    /**
     * The deleted-row count from the DAO is ignored, so this returns true even when no row had
     * that id.
     */
    public boolean deleteById(int exhibitorId)
    {
        boolean ok = false;

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            dao.deleteById(exhibitorId);

            ok = true;
        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());
        }

        return ok;
    }

    /**
     * Removes every exhibitor row with raw SQL and gives the caller no success flag, unlike clean.
     */
    public void deleteAll()
    {
        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            // Execute Query
            dao.executeRaw("DELETE FROM exhibitors");

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }
    }

    /**
     * A DeleteBuilder with no where clause deletes every exhibitor row. Returns true only if that
     * completes without an exception.
     */
    public boolean clean()
    {
        boolean ok = false;

        try {
            // Get Data Access Object
            Dao<Exhibitor, Integer> dao = dbHelper.getExhibitorDao();

            DeleteBuilder<Exhibitor, Integer> deleteBuilder = dao.deleteBuilder();

            deleteBuilder.delete();

            ok = true;
        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());
        }

        return ok;
    }

    /**
     * get Exhibitor in this room
     *
     * @param x
     * @param y
     * @param floorId
     * @return a list of Exhibitor in this room
     */
    public List<Exhibitor> getExhibitorsByLocationWithPosition(int x, int y, String floorId) {
        // Finds the booth mappings at position (x, y) on the given floor, then returns the
        // exhibitors on those booths ordered by name. The INNER JOIN drops booths with no
        // exhibitor and repeats an exhibitor once per matching booth.
        List<Exhibitor> result = new ArrayList<Exhibitor>();

        try {

            // get booths of room via muster-position
            ExhibitorMappingDbAdapter exhibitorMappingDbAdapter = new ExhibitorMappingDbAdapter(context);
            List<ExhibitorMapping> boothMappingList = exhibitorMappingDbAdapter.getBoothMappingByLocationWithPosition(x, y, floorId);

            // With no mappings no query runs and the empty list is returned, which also avoids
            // building an empty "IN ()".
            if (!CollectionUtils.isEmpty(boothMappingList)) {
                // SQL String
                StringBuilder strSQL = new StringBuilder();

                // SQL String part 1
                strSQL.append(
                        "SELECT exhibitors.* FROM exhibitors "
                                + "INNER JOIN booths on exhibitors.id = booths.exhibitor_id "
                                + "WHERE 1=1 ");

                // range of booths
                StringBuilder ranges = new StringBuilder();
                ranges.append(" AND booths.id IN (");
                // Booth ids are written straight into the SQL, comma-separated. For example,
                // mappings for booths 12 and 15 give " AND booths.id IN (12,15)".
                for (int i = 0; i < boothMappingList.size(); i++) {
                    ExhibitorMapping exhibitorMapping = boothMappingList.get(i);

                    if (i > 0) {
                        ranges.append(",");
                    }
                    ranges.append(exhibitorMapping.getBooth_id());
                }
                ranges.append(")");

                strSQL.append(ranges);

                strSQL.append(" ORDER BY exhibitors.name COLLATE NOCASE");

                // Get Data Access Object
                Dao<Exhibitor, Integer> exhibitorDao = dbHelper.getExhibitorDao();

                // Get Raw Row Mapper
                RawRowMapper<Exhibitor> rowMapper = exhibitorDao.getRawRowMapper();

                // Execute Query
                GenericRawResults<Exhibitor> rawResults = exhibitorDao.queryRaw(strSQL.toString(), rowMapper);

                for (Exhibitor exhibitor : rawResults) {
                    result.add(exhibitor);
                }
            }

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return result;
    }

    /**
     * get Exhibitor in this room
     *
     * @param x
     * @param y
     * @param floorID
     * @return a list of Exhibitor in this room
     */
    public List<Exhibitor> getExhibitorsByLocationWithPosition(int x, int y, int floorID) {
        // Same steps as the String floor overload; only the floor id type passed to the mapping
        // adapter differs.
        List<Exhibitor> result = new ArrayList<Exhibitor>();

        try {

            // get booths of room via muster-position
            ExhibitorMappingDbAdapter exhibitorMappingDbAdapter = new ExhibitorMappingDbAdapter(context);
            List<ExhibitorMapping> boothMappingList = exhibitorMappingDbAdapter.getBoothMappingByLocationWithPosition(x, y, floorID);

            // Skips the query when no booths map to this position, returning an empty list.
            if (!CollectionUtils.isEmpty(boothMappingList)) {
                // SQL String
                StringBuilder strSQL = new StringBuilder();

                // SQL String part 1
                strSQL.append(
                        "SELECT exhibitors.* FROM exhibitors "
                                + "INNER JOIN booths on exhibitors.id = booths.exhibitor_id "
                                + "WHERE 1=1 ");

                // range of booths
                StringBuilder ranges = new StringBuilder();
                ranges.append(" AND booths.id IN (");
                // Produces the same comma-joined id list, for example "(7)" for one mapping or
                // "(7,9)" for two.
                for (int i = 0; i < boothMappingList.size(); i++) {
                    ExhibitorMapping exhibitorMapping = boothMappingList.get(i);

                    if (i > 0) {
                        ranges.append(",");
                    }
                    ranges.append(exhibitorMapping.getBooth_id());
                }
                ranges.append(")");

                strSQL.append(ranges);

                strSQL.append(" ORDER BY exhibitors.name COLLATE NOCASE");

                // Get Data Access Object
                Dao<Exhibitor, Integer> exhibitorDao = dbHelper.getExhibitorDao();

                // Get Raw Row Mapper
                RawRowMapper<Exhibitor> rowMapper = exhibitorDao.getRawRowMapper();

                // Execute Query
                GenericRawResults<Exhibitor> rawResults = exhibitorDao.queryRaw(strSQL.toString(), rowMapper);

                for (Exhibitor exhibitor : rawResults) {
                    result.add(exhibitor);
                }
            }

        } catch (Exception e) {

            // Print the Error Stack
            e.printStackTrace();

            // Log Error
            Log.e(TAG, e.getMessage());

        }

        return result;
    }
}
