package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.RawRowMapperImpl;
import com.j256.ormlite.table.TableInfo;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the ContentSessionType DAO. Errors are logged and turned into null, false or empty
 * results.
 */
public class ContentSessionTypeDbAdapter {
	
	public static final String TAG = ContentSessionTypeDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;


	/**
	 * Constructor
	 *
	 * @param _context
	 */
	public ContentSessionTypeDbAdapter(Context _context) {
		dbHelper = OpenHelperManager.getHelper(_context, DBHelper.class);
	}

	/**
	 * Returns an item.
	 * If an error occurs, null will be returned.
	 *
	 * @param _id
	 * @return ContentSessionType
	 */
	public ContentSessionType queryForId(Integer _id) {
		ContentSessionType result = null;
		try {

			// get our Dao
			Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
			// A null id short-circuits to null without running a query.
			result = _id == null ? null : daoRecords.queryForId(_id);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		return result;
	}

    /**
     * Returns a list of all items sorted by name, filtered by name if a search text is given.
     * If an error occurs, an empty list will be returned.
     *
     * @return List<ContentSessionType>
     */
    public List<ContentSessionType> queryForAll(String search) {
        List<ContentSessionType> result = new ArrayList<ContentSessionType>();
        try {

            // get our Dao
            Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
            // A null or empty search returns every type. Otherwise the text is wrapped as
            // %search%, so "Sur" matches any name containing it, and % or _ in the search text act
            // as wildcards. Both branches sort ascending by name.
            result = search == null || search.equals("") ? daoRecords.queryBuilder().orderBy("name", true).query() : daoRecords.queryBuilder().orderBy("name", true).where().like("name", "%" + search + "%").query();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    public List<String> queryForAllIds() {
        // Null if the query fails before the list is created.
        List<String> result = null;
        try {

            // get our Dao
            Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
            GenericRawResults<String[]> rawResults = daoRecords.queryRaw("SELECT DISTINCT id FROM contentsessiontypes");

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
	 * Saves or updates an item in the database (depends on PK of the object)
	 *
	 * @param _newEntry
	 */
	public boolean saveOrUpdate(ContentSessionType _newEntry) {
		boolean result = false;
		try {

			// get our Dao
			Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
			// Inserts or updates by id. True means only that no exception was thrown.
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
			Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
			// True even if no row had this id.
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
			Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
			daoRecords.executeRaw("DELETE FROM contentsessiontypes");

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
			Dao<ContentSessionType, Integer> daoRecords = dbHelper.getContentSessionTypeDao();
			// No where clause is set, so this removes every row.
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
     * returns a list of all ContentSessionTypes that can be found in the contentsessions table.
     *
     * The list will be sorted by name.
     *
     * @return List<ContentSessionType>
     */
    public List<ContentSessionType> queryForAllTypes(){
	    // Returned as is on failure, so callers get either all mapped rows or the rows read before
	    // the error.
	    List<ContentSessionType> result = new ArrayList<ContentSessionType>();

        // The inner join drops types that have no sessions, and sessionTotal counts sessions per
        // type, e.g. a type with 3 sessions gets 3. NOT LIKE without wildcards excludes exactly
        // 'ePoster', ignoring ASCII case in SQLite. WHERE 1=1 lets every filter start with AND.
        // The sort ignores case.
        String sql = "SELECT contentsessiontypes.*, count(contentsessions.id) as sessionTotal" +
                " FROM contentsessiontypes"+
                " INNER JOIN contentsessions ON contentsessiontypes.id = contentsessions.contentsessiontype_id" +
                " WHERE 1=1" +
                " AND contentsessiontypes.name NOT LIKE 'ePoster'" +
                " GROUP BY contentsessiontypes.id" +
                " ORDER BY contentsessiontypes.name COLLATE NOCASE";

        try {
            Dao<ContentSessionType, Integer> dao = dbHelper.getContentSessionTypeDao();

            // TableInfo maps result column names to fields of ContentSessionType for the custom
            // row mapper below.
            final TableInfo<ContentSessionType, Integer> tableInfo = new TableInfo<ContentSessionType, Integer>(dao.getConnectionSource(), (BaseDaoImpl<ContentSessionType, Integer>) dao, dao.getDataClass());
            GenericRawResults<ContentSessionType> contentSessionTypeRawResults = dao.queryRaw(sql,new RawRowMapperImpl<ContentSessionType, Integer>(tableInfo){

                @Override
                public ContentSessionType mapRow(String[] columnNames, String[] resultColumns)
                        throws SQLException
                {

                    //created to hold the raw resulting objects
                    ContentSessionType contentSessionType = new ContentSessionType();

                    //column loop
                    for(int i = 0; i < columnNames.length; i++){
                        // Skips any column name that has no matching value.
                        if(i < resultColumns.length){
                            // sessionTotal is computed by the query rather than being a mapped
                            // column, so it is set directly. COUNT never yields null, so valueOf
                            // always receives a number.
                            if ("sessionTotal".equalsIgnoreCase(columnNames[i])){

                                contentSessionType.setSessionTotal(Integer.valueOf(resultColumns[i]));

                            } else {

                                //FieldType
                                FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);
                                // Every other column from contentsessiontypes.* must be mapped on
                                // ContentSessionType. The field lookup fails for an unknown column
                                // name, and the whole query is then abandoned. The string is
                                // converted with the field's own type before being written into
                                // the new object.
                                Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);
                                fieldType.assignField(contentSessionType, fieldObj, false, null);

                            }
                        }
                    }

                    return contentSessionType;
                }
            });

            for (ContentSessionType contentSessionType : contentSessionTypeRawResults) {
                result.add(contentSessionType);
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return result;

    }

}
