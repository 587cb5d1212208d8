/*
 * Reads and writes Resource rows through the ORMLite resource DAO of the shared DBHelper. Listing
 * methods build raw SQL that splits resources by resourcetype_id (1, 4, or any other value). They
 * optionally filter by title or author name through bound LIKE parameters, and the paged forms
 * skip page*RESOURCE_PAGE_SIZE rows. Rows are mapped back either by the DAO's default raw row
 * mapper or by inline mappers that also fill the concatenated main author name or the author list
 * fetched through UserDbAdapter. Failures are printed and logged, and the rows gathered so far,
 * null or false are returned.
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.RawRowMapperImpl;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDbAdapter {

	public static final String TAG = ResourceDbAdapter.class.getSimpleName();
	private DBHelper dbHelper;
	/**
	 * Kept only so listing methods can create UserDbAdapter instances.
	 */
	private Context context;
	
	public ResourceDbAdapter(Context mCtx) {
		dbHelper = OpenHelperManager.getHelper(mCtx, DBHelper.class);
		context = mCtx;
	}
	
	/**
	 * Lists resources of type 1 one page at a time, joining the main author directly through
	 * main_author_id and sorting by surname, first name, then title. The search text matches
	 * either the title or the computed alias main_author_name.
	 */
	public List<Resource> queryForAllAbstracts(String searchText, int page){
		List<Resource> resultRows = new ArrayList<Resource>();
		try {
			StringBuilder sql = new StringBuilder();
			// Starts empty so queryRaw gets no bind values when there is no search; the two
			// placeholders and the two args are always added together, keeping their counts equal.
			String[] args = new String[0];
			sql.append("SELECT DISTINCT resources.*, users.firstname || ' ' || users.surname as main_author_name FROM resources");
			sql.append(" LEFT JOIN users ON resources.main_author_id=users.id");
			sql.append(" WHERE resources.resourcetype_id=1");
			if (!Utils.isNullOrEmpty(searchText)){
				sql.append(" AND (resources.title LIKE ?");
				sql.append(" OR main_author_name LIKE ?)" );
				args = new String[] { "%" + searchText + "%", "%" + searchText + "%" };
			}
			
			sql.append(" ORDER BY users.surname, users.firstname, resources.title");
			// SQLite's LIMIT offset,count with a zero-based page: page 0 returns the first
			// RESOURCE_PAGE_SIZE rows, and page 3 skips 3*RESOURCE_PAGE_SIZE rows before taking
			// the next RESOURCE_PAGE_SIZE.
			sql.append("  LIMIT " + (page*Constant.RESOURCE_PAGE_SIZE) + "," + Constant.RESOURCE_PAGE_SIZE);
			
			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			// TableInfo gives the inline mapper a way to find each column's FieldType by name, so
			// it can convert and assign values like the default mapper does.
			final TableInfo<Resource,Integer> tableInfo = new TableInfo<Resource,Integer>(dao.getConnectionSource(), (BaseDaoImpl<Resource,Integer>) dao, dao.getDataClass());
			// main_author_name is not a mapped column, so it is set by hand
			GenericRawResults<Resource> rawResults = dao.queryRaw(sql.toString(), new RawRowMapperImpl<Resource,Integer>(tableInfo) {
				@Override
				public Resource mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Resource rowObj = new Resource();
					for (int colC = 0; colC < columnNames.length; colC++) {
						// The bound check keeps a result row that is shorter than the column-name
						// array from indexing past its end.
						if (colC < resultColumns.length) {
							String columnName = columnNames[colC];
							if ("main_author_name".equalsIgnoreCase(columnName)){
								rowObj.setMainAuthorName(resultColumns[colC]);
								continue;
							}
							
							// Every column other than main_author_name is expected to be a mapped
							// Resource column coming from resources.*; its string value is
							// converted to the Java field type and written straight into the new
							// object.
							FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[colC]);
							Object fieldObj = fieldType.convertStringToJavaField(resultColumns[colC], colC);
							fieldType.assignField(rowObj, fieldObj, false, null);
						}
					}
					return rowObj;
				}
			}, args);
			// Iterating the raw results runs mapRow once per row, so the main author name is
			// filled as rows are read.
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Lists resources of type 4 a page at a time, with authors taken from authors_resources rather
	 * than main_author_id. DISTINCT removes only identical rows, so a resource with two linked
	 * authors appears twice, each time with a different main_author_name. Results are ordered by
	 * title.
	 */
	public List<Resource> queryForAllEposters(String searchText, int page){
		List<Resource> resultRows = new ArrayList<Resource>();
		try {
			StringBuilder sql = new StringBuilder();
			String[] args = new String[0];
			sql.append("SELECT DISTINCT resources.*, users.firstname || ' ' || users.surname as main_author_name FROM resources");
			sql.append(" LEFT JOIN authors_resources ON authors_resources.resource_id= resources.id");
			sql.append(" LEFT JOIN users  ON authors_resources.user_id=users.id");
			sql.append( " WHERE resources.resourcetype_id=4");
			if (!Utils.isNullOrEmpty(searchText)){
				sql.append(" AND (resources.title LIKE ?");
				sql.append(" OR main_author_name LIKE ?)" );
				args = new String[] { "%" + searchText + "%", "%" + searchText + "%" };
			}
			
			sql.append(" ORDER BY resources.title");
			sql.append("  LIMIT " + (page*Constant.RESOURCE_PAGE_SIZE) + "," + Constant.RESOURCE_PAGE_SIZE);
			
			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			final TableInfo<Resource,Integer> tableInfo = new TableInfo<Resource,Integer>(dao.getConnectionSource(), (BaseDaoImpl<Resource,Integer>) dao, dao.getDataClass());
			GenericRawResults<Resource> rawResults = dao.queryRaw(sql.toString(), new RawRowMapperImpl<Resource,Integer>(tableInfo) {
				@Override
				public Resource mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Resource rowObj = new Resource();
					for (int colC = 0; colC < columnNames.length; colC++) {
						if (colC < resultColumns.length) {
							String columnName = columnNames[colC];
							if ("main_author_name".equalsIgnoreCase(columnName)){
								rowObj.setMainAuthorName(resultColumns[colC]);
								continue;
							}
							FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[colC]);
							Object fieldObj = fieldType.convertStringToJavaField(resultColumns[colC], colC);
							fieldType.assignField(rowObj, fieldObj, false, null);
						}
					}
					return rowObj;
				}
			}, args);
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Lists a page of resources whose type is neither 1 nor 4, matching the search against the
	 * title or any linked author's full name through the users2 alias. Only resources.* is
	 * selected, so DISTINCT collapses the duplicates the joins create. No ORDER BY is given.
	 */
	public List<Resource> queryForAllPresentations(String searchText, int page){
		
		List<Resource> resultRows = new ArrayList<Resource>();

		try {
			StringBuilder sql = new StringBuilder();
			String[] args = new String[0];
			sql.append("SELECT DISTINCT resources.* FROM resources");
			sql.append(" LEFT JOIN users ON resources.main_author_id=users.id");
			sql.append(" LEFT JOIN authors_resources ON authors_resources.resource_id = resources.id");
			sql.append(" LEFT JOIN users as users2 ON authors_resources.user_id = users2.id");
			sql.append(" WHERE resources.resourcetype_id!=1 ");
			 sql.append(" AND resources.resourcetype_id!=4");
			if (!Utils.isNullOrEmpty(searchText)){
				sql.append(" AND (resources.title LIKE ?");
				sql.append(" OR users2.firstname || ' ' || users2.surname LIKE ?)" );
				args = new String[] { "%" + searchText + "%", "%" + searchText + "%" };
			}
			
			sql.append("  LIMIT " + (page*Constant.RESOURCE_PAGE_SIZE) + "," + Constant.RESOURCE_PAGE_SIZE);

			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			final RawRowMapper<Resource> rawRowMapper = dao.getRawRowMapper();
			final UserDbAdapter userDbAdapter = new UserDbAdapter(context);
			// Delegates to the DAO's default mapper, then runs one extra author lookup per row
			// through UserDbAdapter to attach that resource's authors.
			GenericRawResults<Resource> rawResults = dbHelper.getResourceDao().queryRaw(sql.toString(), new RawRowMapper<Resource>() {
				@Override
				public Resource mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Resource resource = rawRowMapper.mapRow(columnNames, resultColumns);
					resource.setAuthors(userDbAdapter.getAuthorsByResourceID(resource.getId()));
					return resource;
				}
			}, args);
			
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Unpaged variant for types other than 1 and 4. It searches titles only, sorts by starts_at,
	 * and returns resources without an attached author list.
	 */
	public List<Resource> queryForAllPresentations(String searchText){
		
		List<Resource> resultRows = new ArrayList<Resource>();

		try {
			StringBuilder sql = new StringBuilder();
			String[] args = new String[0];
			sql.append("SELECT DISTINCT resources.* FROM resources");
			sql.append(" LEFT JOIN users ON resources.main_author_id=users.id");
			sql.append(" LEFT JOIN authors_resources ON authors_resources.resource_id = resources.id");
			sql.append(" LEFT JOIN users as users2 ON authors_resources.user_id = users2.id");
			sql.append(" WHERE resources.resourcetype_id!=1 ");
			 sql.append(" AND resources.resourcetype_id!=4");
			if (!Utils.isNullOrEmpty(searchText)){
				sql.append(" AND (resources.title LIKE ?)" );
				args = new String[] { "%" + searchText + "%" };
			}
			sql.append(" ORDER BY starts_at ASC");
			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			RawRowMapper<Resource> rawRowMapper = dao.getRawRowMapper();
			new UserDbAdapter(context);
			GenericRawResults<Resource> rawResults = dbHelper.getResourceDao().queryRaw(sql.toString(), rawRowMapper, args);
			
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Unpaged variant for type 1. It searches titles only and sorts by starts_at, then title; the
	 * joins add no selected columns, so DISTINCT leaves one row per resource.
	 */
	public List<Resource> queryForAllAbstracts(String searchText){
		List<Resource> resultRows = new ArrayList<Resource>();
		try {
			StringBuilder sql = new StringBuilder();
			String[] args = new String[0];
			sql.append("SELECT DISTINCT resources.* FROM resources");
			sql.append(" LEFT JOIN users ON resources.main_author_id=users.id");
			sql.append(" LEFT JOIN authors_resources ON authors_resources.resource_id = resources.id");
			sql.append(" LEFT JOIN users as users2 ON authors_resources.user_id = users2.id");
			sql.append(" WHERE resources.resourcetype_id=1");
			if (!Utils.isNullOrEmpty(searchText)){
				sql.append(" AND (resources.title LIKE ?)" );
				args = new String[] { "%" + searchText + "%" };
			}
			sql.append(" ORDER BY starts_at ASC, title ASC");
			
			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			RawRowMapper<Resource> rawRowMapper = dao.getRawRowMapper();
			GenericRawResults<Resource> rawResults = dbHelper.getResourceDao().queryRaw(sql.toString(), rawRowMapper, args);
			
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Returns each id as the string in the first column of the raw row. If the query itself fails
	 * the list was never created, so the result is null rather than empty.
	 */
	public List<String> queryForAllIds(){
		List<String> resultRows = null;
		GenericRawResults<String[]> rawResults;
		try {
			rawResults = dbHelper.getResourceDao().queryRaw("SELECT DISTINCT id FROM resources");
			resultRows = new ArrayList<String>();
			for (String[] row : rawResults){
				resultRows.add(row[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}

	/**
	 * Returns null when no resource has this id or when the query fails.
	 */
	public Resource queryForId(int id) {
		Resource result;
		try {
			result = dbHelper.getResourceDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * createOrUpdate inserts a new row or updates the one with the same id; false only when an
	 * exception was raised.
	 */
	public boolean saveOrUpdate(Resource item) {
		boolean result;
		try {
			dbHelper.getResourceDao().createOrUpdate(item);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	public boolean deleteById(int id) {
		boolean result;
		try {
			dbHelper.getResourceDao().deleteById(id);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Deletes all resource rows with raw SQL and gives no result; clean performs the same removal
	 * through a DeleteBuilder and reports success.
	 */
	public void deleteAll() {
		try {
			dbHelper.getResourceDao().executeRaw("DELETE FROM resources");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}
	
	public boolean clean() {
		boolean result;
		try {
			DeleteBuilder<Resource, Integer> deleteBuilder = dbHelper
					.getResourceDao().deleteBuilder();
			deleteBuilder.delete();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Finds resources other than types 1 and 4 that are linked to the user in authors_resources.
	 * Filtering on authors_resources.user_id drops rows without a link, so the LEFT JOIN acts like
	 * an inner join. GROUP BY resources.id gives one row per resource, ordered by starts_at; the
	 * user id is appended as a number.
	 */
	public List<Resource> getPresentationListByUserID(final int userID){
		
		List<Resource> resultRows = new ArrayList<Resource>();

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT resources.* FROM resources");
			sql.append(" LEFT JOIN authors_resources ON authors_resources.resource_id= resources.id");
			sql.append(" LEFT JOIN users  ON authors_resources.user_id=users.id");
			sql.append( " WHERE resources.resourcetype_id!=1");
			sql.append(" AND resources.resourcetype_id!=4");
			sql.append(" AND authors_resources.user_id=" + userID);
			sql.append(" GROUP BY resources.id");
			sql.append(" ORDER BY resources.starts_at");

			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			final RawRowMapper<Resource> rawRowMapper = dao.getRawRowMapper();
			GenericRawResults<Resource> rawResults = dbHelper.getResourceDao().queryRaw(sql.toString(), new RawRowMapper<Resource>() {
				@Override
				public Resource mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Resource resource = rawRowMapper.mapRow(columnNames, resultColumns);
					return resource;
				}
			});
			
			for (Resource resource : rawResults){
				resultRows.add(resource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultRows;
	}
	
	/**
	 * Selects the resources of one content session through the QueryBuilder, ordered by starts_at
	 * ascending. Unlike most list methods, this returns null on failure, so callers must check for
	 * it.
	 */
	public List<Resource> getListByContentSessionID(int sessionID){
		List<Resource> result = null;
		try {
			Dao<Resource,Integer> dao = dbHelper.getResourceDao();
			QueryBuilder<Resource,Integer> queryBuilder = dao.queryBuilder();
			Where<Resource,Integer> where = queryBuilder.where();
			where.eq("contentsession_id", sessionID);
			queryBuilder.orderBy("starts_at", true);
			result = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());		
		}
		return result;
	}
}
