/*
 * Wraps the ORMLite Room DAO from the shared DBHelper: listing all rooms, by title substring or as
 * ids only, lookup by id, save, delete, and a hit test. The hit test finds the rooms whose
 * exhibitor_mappings rectangle on a given floor contains a point. Database failures are printed
 * and logged and replaced by an empty list, null or false, except that queryForAllIds yields null.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoomDbAdapter {

	public static final String TAG = RoomDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;

	public RoomDbAdapter(Context mCtx) {
		dbHelper = OpenHelperManager.getHelper(mCtx, DBHelper.class);
	}

	/**
	 * Returns all rooms in no set order, or an empty list if the query fails.
	 */
	public List<Room> queryForAll() {
		List<Room> list;
		try {
			list = dbHelper.getRoomDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			list = new ArrayList<Room>();
		}
		return list;
	}
	
	/**
	 * Reads the distinct ids as strings from the first raw column; null is returned when the query
	 * fails before the list exists.
	 */
	public List<String> queryForAllIds(){
		List<String> resultRows = null;
		GenericRawResults<String[]> rawResults;
		try {
			rawResults = dbHelper.getRoomDao().queryRaw("SELECT DISTINCT id FROM rooms");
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
	 * A null or empty name returns every room ordered by title; otherwise it returns a substring
	 * match, so "Hall" finds "Main Hall 2".
	 */
	public List<Room> queryForAll(String name){
		List<Room> list;
		try {
			if (name != null && !name.equals("")){
				list = dbHelper.getRoomDao().queryBuilder().orderBy("title", true).where().like("title", "%" + name + "%").query();
			}
			else {
				list = dbHelper.getRoomDao().queryBuilder().orderBy("title", true).query();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			list = new ArrayList<Room>();
		}
		return list;
	}

	public Room queryForId(int id) {
		Room result;
		try {
			result = dbHelper.getRoomDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = null;
		}
		return result;
	}

	public boolean saveOrUpdate(Room item) {
		boolean result;
		try {
			dbHelper.getRoomDao().createOrUpdate(item);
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
			dbHelper.getRoomDao().deleteById(id);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	public void deleteAll() {
		try {
			dbHelper.getRoomDao().executeRaw("DELETE FROM rooms");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}
	
	public boolean clean() {
		boolean result;
		try {
			DeleteBuilder<Room, Integer> deleteBuilder = dbHelper
					.getRoomDao().deleteBuilder();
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
	 * Returns the rooms whose mapping rectangle on floorId contains (x, y), in rooms.sort order,
	 * possibly repeating a room that has several matching mappings. Only id, title and sort are
	 * selected, so other Room fields keep their defaults.
	 */
	public List<Room> getRoomByLocation(float x, float y, int floorId) {
		List<Room> resultRooms = new ArrayList<Room>();
		try{
			Dao<Room,Integer> dao = dbHelper.getRoomDao();
			
			String sql = "SELECT rooms.id,rooms.title,rooms.sort FROM exhibitor_mappings inner join "
							+ " rooms on exhibitor_mappings.room_id = rooms.id where exhibitor_mappings.x1 <= ? "
							+ "and exhibitor_mappings.x2 >= ? and exhibitor_mappings.y1 <=? and exhibitor_mappings.y2 >"
							+"=? and exhibitor_mappings.floor_id=? and (room_id not null) order by rooms.sort";

			GenericRawResults<Room> rawResults;

			// The bind values follow the five placeholders in order: x for x1 and x2, y for y1 and
			// y2, then the floor id. Floats bind as strings, so 12.5f becomes "12.5".
			rawResults = dao.queryRaw(sql,dao.getRawRowMapper(),String.valueOf(x),Float.toString(x),Float.toString(y),Float.toString(y),Integer.toString(floorId));

			for (Room room : rawResults){
				resultRooms.add(room);
			}

			// nothing found: retry with the y bounds swapped
			if(Utils.isNullOrEmpty(resultRooms)){
				// Handles mappings stored with y1 above y2: for y1=15, y2=5 and y=8, the first
				// query fails (15 <= 8 is false) while this one matches (15 >= 8 and 5 <= 8). The
				// x bounds are not swapped.
				sql = "SELECT rooms.id,rooms.title,rooms.sort FROM exhibitor_mappings inner join "
						+ " rooms on exhibitor_mappings.room_id = rooms.id where exhibitor_mappings.x1 <= ? "
						+ "and exhibitor_mappings.x2 >= ? and exhibitor_mappings.y1 >=? and exhibitor_mappings.y2 <"
						+"=? and exhibitor_mappings.floor_id=? and (room_id not null) order by rooms.sort";

				rawResults = dao.queryRaw(sql,dao.getRawRowMapper(),String.valueOf(x),Float.toString(x),Float.toString(y),Float.toString(y),Integer.toString(floorId));

				for (Room room : rawResults){
					resultRooms.add(room);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
		return resultRooms;
	}
	
	/**
	 * Builds a fresh Room for each row without reading any column, so every field keeps its
	 * default value.
	 */
	public class RoomRowMapper implements RawRowMapper<Room>{
		@Override
		public Room mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			return new Room();
		}
		
	}

}
