/*
 * Gives the app read, write and delete access to ExhibitorMapping rows, and finds which room or
 * booth rectangle on a floor contains a map point. Every method gets the ORMLite DAO from the
 * DBHelper held since construction. The CRUD methods catch any exception, log it, and return null,
 * an empty list or false instead of rethrowing. The location lookups build raw SQL and test the
 * point against the stored x1/x2 and y1/y2 bounds. If nothing matches, they retry with the bounds
 * read in reverse on both axes, then on y only, then on x only.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ExhibitorMappingDbAdapter {

	public static final String TAG = ExhibitorMappingDbAdapter.class.getSimpleName();
	private DBHelper dbHelper;

	public ExhibitorMappingDbAdapter(Context context) {
		// OpenHelperManager hands back the helper instance it manages for DBHelper, so adapters
		// built from the same context share one database helper rather than opening their own.
		dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	/**
	 * Returns every stored mapping through the DAO; on any exception the caller gets an empty
	 * list, not null.
	 */
	public List<ExhibitorMapping> queryForAll(){
		List<ExhibitorMapping> results = null;		
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();	
			results = dao.queryForAll();	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
			// Only this error path replaces the null result, so callers can iterate the return
			// value without a null check.
			results = new ArrayList<>();
		}
		return results;
	}
	
	/**
	 * Reads the distinct id column as text through a raw query, where each row arrives as a String
	 * array and index 0 is the only selected column.
	 */
	public List<String> queryForAllIds(){
		List<String> results = null;		
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();	
			GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT DISTINCT id FROM exhibitor_mappings");
			// The list is created only after the query call returns, so a failure inside queryRaw
			// returns null, while a failure during iteration returns the ids collected so far.
			results = new ArrayList<>();
			for (String[] resultArray : rawResults) {
				results.add(resultArray[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
		}
		
		return results;
	}
	
	/**
	 * Looks up one mapping by primary key; ORMLite's queryForId yields null when no row has that
	 * id, and the catch also leaves null on error.
	 */
	public ExhibitorMapping queryForId(int id){
		ExhibitorMapping item = null;		
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();	
			item = dao.queryForId(id);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
		}
		return item;
	}
	
	/**
	 * createOrUpdate inserts the item when its id is not yet stored and updates the row otherwise;
	 * the result is false only when an exception was raised.
	 */
	public boolean saveOrUpdate(ExhibitorMapping item){
		boolean result = true;
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			dao.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
			result = false;
		}
		return result;
	}
	
	/**
	 * The row count from dao.deleteById is ignored, so an id with no matching row still returns
	 * true; false only signals an exception.
	 */
	public boolean deleteById(int id){
		boolean result = true;
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			dao.deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Runs the DELETE through executeRaw. Failures are only logged, and the caller gets no result.
	 */
	public void deleteAll(){
		String query = "DELETE FROM exhibitor_mappings";
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			dao.executeRaw(query);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );
		}
	}
	
	/**
	 * A DeleteBuilder with no where clause removes every row in the table, so this has the same
	 * effect as deleteAll but reports failure through its return value.
	 */
	public boolean clean(){
		boolean result = true;
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			DeleteBuilder<ExhibitorMapping, Integer> builder = dao.deleteBuilder();
			builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
			result = false;
		}		
		return result;
	}
	
	/**
	 * Finds a mapping whose booth_id equals id; queryForFirst returns one row even when several
	 * match, and null when none match or an error was logged.
	 */
	public ExhibitorMapping getByBoothID(int id){
		ExhibitorMapping item = null;
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			Where<ExhibitorMapping, Integer> wh = dao.queryBuilder().where();
			wh.eq("booth_id", id);
			item = wh.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
		}
		return item;
	}
	
	/**
	 * Same lookup as getByBoothID but on room_id, taking a long; null when nothing matches or the
	 * query fails.
	 */
	public ExhibitorMapping getByRoomID(long id){
		ExhibitorMapping item = null;
		try {
			Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
			Where<ExhibitorMapping, Integer> wh = dao.queryBuilder().where();
			wh.eq("room_id", id);
			item = wh.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage() );	
		}
		return item;
	}
	
	/**
	 * Searches for a room mapping on the numeric floor whose rectangle contains (mapX, mapY), with
	 * all bounds inclusive, and returns null when all four attempts find nothing.
	 */
	public ExhibitorMapping getRoomMappingByLocationWithPosition(int mapX, int mapY, int floorId){
		ExhibitorMapping room = null;
		// This DAO call sits outside any try, unlike the CRUD methods, so anything it throws
		// reaches the caller.
		Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
		StringBuilder query = new StringBuilder();
		
		// The constant 1=1 condition lets every following clause begin with AND no matter which
		// ones are appended.
		String strSelectAll = "SELECT exhibitor_mappings.* FROM exhibitor_mappings WHERE 1=1 ";
		String strFloor = " AND floor_id = " + floorId+ " ";
		// SQLite reads "not null" after a column as an IS NOT NULL test, and keyword case is
		// ignored, so only rows that carry a room id are considered.
		String strRoom  = " AND room_id not nulL" ;
		// First attempt assumes x1 <= x2 and y1 <= y2; for x1=10, x2=50 and mapX=10 the test
		// 10<=10 and 50>=10 passes, so edge points count as inside.
		String strX1    = " AND x1<=" + String.valueOf(mapX);
		String strX2    = " AND x2>=" + String.valueOf(mapX);
		String strY1    = " AND y1<=" + String.valueOf(mapY);
		String strY2    = " AND y2>=" + String.valueOf(mapY);
		
		query.append(strSelectAll);
		query.append(strFloor);
		query.append(strRoom);		
		query.append(strX1);
		query.append(strX2);
		query.append(strY1);
		query.append(strY2);
		
		// The raw row mapper turns each selected row back into an ExhibitorMapping using the DAO's
		// field mapping, which works because the query selects exhibitor_mappings.*.
		RawRowMapper<ExhibitorMapping> rawRowMapper = dao.getRawRowMapper();
		GenericRawResults<ExhibitorMapping> rawResults = null;
		
		try {
			rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
			// Each matching row overwrites room, so when rectangles overlap, the last row the
			// database returns wins.
			for (ExhibitorMapping mapping : rawResults) {				
				room = mapping;
			}			
			// close releases the result cursor; it is skipped if iteration throws, and the
			// exception is only printed.
			rawResults.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}  	
		
		// retry with the rectangle corners stored in the other orders
		if(room == null){
			// Both axes reversed: with x1=50, x2=10 and mapX=30, the tests 50>=30 and 10<=30 hold
			// where the first attempt failed.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			// The query is rebuilt from scratch each time, reusing only the select, floor and room
			// clauses, so earlier bound clauses never accumulate.
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				// Exceptions in this and the later retries are dropped without logging, leaving
				// room null so the next attempt still runs.
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(room == null){
			// x in stored order, y reversed, for rectangles whose y1 holds the larger value.
			strX1    = " AND x1<=" + String.valueOf(mapX);
			strX2    = " AND x2>=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				rawResults.close();
			} catch (Exception e) {		
				
			} 
		}
		
		if(room == null){
			// x reversed, y in stored order, the last combination of the four.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1<=" + String.valueOf(mapY);
			strY2    = " AND y2>=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				rawResults.close();
			} catch (Exception e) {		
				
			} 
		}
		
		// Null here means no rectangle on that floor held the point in any corner order, or every
		// attempt failed.
		return room;
	} 
	
	/**
	 * Same four-attempt room search as the numeric variant, but the floor is chosen by
	 * floor_manage_id text instead of floor_id.
	 */
	public ExhibitorMapping getRoomMappingByLocationWithPosition(int mapX, int mapY, String floorManageId){
		ExhibitorMapping room = null;
		Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
		StringBuilder query = new StringBuilder();
		
		
		String strSelectAll = "SELECT exhibitor_mappings.* FROM exhibitor_mappings WHERE 1=1 ";
		// The floor is matched with LIKE after doubling single quotes, so % and _ in floorManageId act
		// as wildcards. A null floorManageId becomes the text "null" through String.valueOf.
		String strFloor = " AND floor_manage_id LIKE '" + String.valueOf(floorManageId).replace("'", "''") + "' ";
		// Restricts the match to rows that carry a room id, as in the numeric variant.
		String strRoom  = " AND room_id not nulL" ;
		String strX1    = " AND x1<=" + String.valueOf(mapX);
		String strX2    = " AND x2>=" + String.valueOf(mapX);
		String strY1    = " AND y1<=" + String.valueOf(mapY);
		String strY2    = " AND y2>=" + String.valueOf(mapY);
		
		query.append(strSelectAll);
		query.append(strFloor);
		query.append(strRoom);		
		query.append(strX1);
		query.append(strX2);
		query.append(strY1);
		query.append(strY2);
		
		RawRowMapper<ExhibitorMapping> rawRowMapper = dao.getRawRowMapper();
		GenericRawResults<ExhibitorMapping> rawResults = null;
		
		try {
			rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
			for (ExhibitorMapping mapping : rawResults) {				
				room = mapping;
			}			
			// Only the first attempt prints its exception; the retries below stay silent on
			// failure.
			rawResults.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}  	
		
		// retry with the rectangle corners stored in the other orders
		if(room == null){
			// Both axes reversed, used only when the first attempt returned no row.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(room == null){
			// x in stored order, y reversed.
			strX1    = " AND x1<=" + String.valueOf(mapX);
			strX2    = " AND x2>=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				rawResults.close();
			} catch (Exception e) {		
				
			} 
		}
		
		if(room == null){
			// x reversed, y in stored order.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1<=" + String.valueOf(mapY);
			strY2    = " AND y2>=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strRoom);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);			
				for (ExhibitorMapping mapping : rawResults) {				
					room = mapping;
				}			
				rawResults.close();
			} catch (Exception e) {		
				
			} 
		}
		
		// Returns the last matching row of the first attempt that found one, or null.
		return room;
	}
	
	/**
	 * Collects all booth mappings on the floor named by floor_manage_id whose rectangle contains
	 * the point, using the same four corner orders as the room search but keeping every match.
	 */
	public List<ExhibitorMapping> getBoothMappingByLocationWithPosition(int mapX, int mapY, String floorManageId){	
		List<ExhibitorMapping> results = new ArrayList<>();		
		Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
		StringBuilder query = new StringBuilder();
		
		
		String strSelectAll = "SELECT exhibitor_mappings.* FROM exhibitor_mappings WHERE 1=1 ";
		// Built the same way as the room variant's floor clause, so the same LIKE wildcard and
		// "null" text behaviour applies here.
		String strFloor = " AND floor_manage_id LIKE '" + String.valueOf(floorManageId).replace("'", "''") + "' ";
		// Limits the search to rows with a booth id, so room-only mappings are never returned.
		String strBooth  = " AND booth_id not nulL" ;
		String strX1    = " AND x1<=" + String.valueOf(mapX);
		String strX2    = " AND x2>=" + String.valueOf(mapX);
		String strY1    = " AND y1<=" + String.valueOf(mapY);
		String strY2    = " AND y2>=" + String.valueOf(mapY);
		
		query.append(strSelectAll);
		query.append(strFloor);
		query.append(strBooth);		
		query.append(strX1);
		query.append(strX2);
		query.append(strY1);
		query.append(strY2);
		
		RawRowMapper<ExhibitorMapping> rawRowMapper = dao.getRawRowMapper();
		GenericRawResults<ExhibitorMapping> rawResults = null;
		
		try {
			// All rows of a successful attempt are added, so overlapping booths all appear in the
			// list.
			rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
			for (ExhibitorMapping mapping : rawResults) {				
				results.add(mapping);
			}			
			rawResults.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}  	
		
		// retry with the rectangle corners stored in the other orders
		if(CollectionUtils.isEmpty(results)){
			// Both axes reversed.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(CollectionUtils.isEmpty(results)){
			// x in stored order, y reversed.
			strX1    = " AND x1<=" + String.valueOf(mapX);
			strX2    = " AND x2>=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(CollectionUtils.isEmpty(results)){
			// x reversed, y in stored order.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1<=" + String.valueOf(mapY);
			strY2    = " AND y2>=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		// The list starts empty and is only ever added to, so the caller gets an empty list, never
		// null, when nothing matches.
		return results;
	}
	
	/**
	 * Numeric-floor twin of the booth search: matches floor_id exactly, then collects every booth
	 * rectangle holding the point.
	 */
	public List<ExhibitorMapping> getBoothMappingByLocationWithPosition(int mapX, int mapY, int floorId){	
		List<ExhibitorMapping> results = new ArrayList<>();		
		Dao<ExhibitorMapping, Integer> dao = dbHelper.getExhibitorMappingDao();
		StringBuilder query = new StringBuilder();
		
		
		String strSelectAll = "SELECT exhibitor_mappings.* FROM exhibitor_mappings WHERE 1=1 ";
		// floorId is appended as digits with no quoting, so the comparison is numeric equality on
		// floor_id.
		String strFloor = " AND floor_id = " + floorId+ " ";
		String strBooth  = " AND booth_id not nulL" ;
		String strX1    = " AND x1<=" + String.valueOf(mapX);
		String strX2    = " AND x2>=" + String.valueOf(mapX);
		String strY1    = " AND y1<=" + String.valueOf(mapY);
		String strY2    = " AND y2>=" + String.valueOf(mapY);
		
		query.append(strSelectAll);
		query.append(strFloor);
		query.append(strBooth);		
		query.append(strX1);
		query.append(strX2);
		query.append(strY1);
		query.append(strY2);
		
		RawRowMapper<ExhibitorMapping> rawRowMapper = dao.getRawRowMapper();
		GenericRawResults<ExhibitorMapping> rawResults = null;
		
		try {
			// Every row of the first attempt that returns anything ends up in results; no ordering
			// is imposed.
			rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
			for (ExhibitorMapping mapping : rawResults) {				
				results.add(mapping);
			}			
			rawResults.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}  	
		
		// retry with the rectangle corners stored in the other orders
		if(CollectionUtils.isEmpty(results)){
			// Both axes reversed.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(CollectionUtils.isEmpty(results)){
			// x in stored order, y reversed.
			strX1    = " AND x1<=" + String.valueOf(mapX);
			strX2    = " AND x2>=" + String.valueOf(mapX);
			strY1    = " AND y1>=" + String.valueOf(mapY);
			strY2    = " AND y2<=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		if(CollectionUtils.isEmpty(results)){
			// x reversed, y in stored order.
			strX1    = " AND x1>=" + String.valueOf(mapX);
			strX2    = " AND x2<=" + String.valueOf(mapX);
			strY1    = " AND y1<=" + String.valueOf(mapY);
			strY2    = " AND y2>=" + String.valueOf(mapY);
			query = new StringBuilder();
			query.append(strSelectAll);
			query.append(strFloor);
			query.append(strBooth);		
			query.append(strX1);
			query.append(strX2);
			query.append(strY1);
			query.append(strY2);
			try {
				rawResults = dao.queryRaw(query.toString(), rawRowMapper);	
				for (ExhibitorMapping mapping : rawResults) {				
					results.add(mapping);
				}			
				rawResults.close();
			} catch (Exception e) {			
				
			} 
		}
		
		// Empty when no attempt matched or every attempt failed; the caller cannot tell those
		// cases apart.
		return results;
	} 
	
}
