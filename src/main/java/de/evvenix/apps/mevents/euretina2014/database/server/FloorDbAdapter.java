/*
 * Wraps the ORMLite Floor DAO taken from the shared DBHelper, offering filtered listing, lookup by
 * id, save, delete, and raw SQL lookups that join floors to exhibitor_mappings by booth or by
 * room. The database work sits in try blocks that print and log failures and hand back a fallback
 * (an empty list, null or false) instead of throwing. The helper is fetched once in the
 * constructor, so the methods need no particular call order.
 */
package de.evvenix.apps.mevents.euretina2014.database.server;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Strings;

public class FloorDbAdapter {

	public static final String TAG = FloorDbAdapter.class.getSimpleName();
	
	private DBHelper dbHelper;

	public FloorDbAdapter(Context mCtx) {
		dbHelper = OpenHelperManager.getHelper(mCtx, DBHelper.class);
	}
	
	/**
	 * A null floor_type selects rows whose floor_type is NULL; otherwise the value is used as a
	 * LIKE pattern with no wildcards added. For name "A" and type "hall" the filter is floor_type
	 * LIKE 'hall' AND floor_name LIKE '%A%', ordered by sort ascending. On failure an empty list
	 * is returned.
	 */
	public List<Floor> queryForAll(String name, String floor_type){
		List<Floor> list;
		try {
			Dao<Floor,Integer> dao = dbHelper.getFloorDao();
			QueryBuilder<Floor,Integer> queryBuilder = dao.queryBuilder();
			Where<Floor,Integer> where = queryBuilder.where();
			if (floor_type == null){
				where.isNull("floor_type");
			}
			else {
				where.like("floor_type", floor_type);

			}
			// and() is safe here because the floor_type clause above is always added first, so the
			// conjunction always has a left-hand term.
			if (!Strings.isEmpty(name)) {
				where.and().like("floor_name", "%" + name + "%");
			}
			queryBuilder.orderBy("sort", true);
			list = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Floor>();
		}
		return list;
	}

	/**
	 * Returns null both when ORMLite finds no row with this id and when the query fails.
	 */
	public Floor queryForId(int id) {
		Floor result;
		try {
			result = dbHelper.getFloorDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = null;
		}
		return result;
	}

	/**
	 * createOrUpdate inserts or updates by id; true means only that no exception was raised.
	 */
	public boolean saveOrUpdate(Floor item) {
		boolean result;
		try {
			dbHelper.getFloorDao().createOrUpdate(item);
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
			dbHelper.getFloorDao().deleteById(id);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Removes every floor row with raw SQL and reports nothing; clean below does the same through
	 * a DeleteBuilder and returns a success flag.
	 */
	public void deleteAll() {
		try {
			dbHelper.getFloorDao().executeRaw("DELETE FROM floors");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}
	
	public boolean clean() {
		boolean result;
		try {
			DeleteBuilder<Floor, Integer> deleteBuilder = dbHelper
					.getFloorDao().deleteBuilder();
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
	 * The int booth id is appended straight into the join condition, so only mappings for that
	 * booth match. Returns null when no mapping matches or the query fails.
	 */
	public Floor getByBoothID(int boothID){

		Floor resultFloor = null;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT floors.* FROM floors");
		sql.append(" INNER JOIN exhibitor_mappings ON floors.id = exhibitor_mappings.floor_id AND exhibitor_mappings.booth_id=");
		sql.append(boothID);
		
		Dao<Floor,Integer> dao = dbHelper.getFloorDao();

		try{
			GenericRawResults<Floor> rawResults = dao.queryRaw(sql.toString(), dao.getRawRowMapper() );
			// the last matching row wins
			for (Floor floor : rawResults){
					resultFloor = floor;
			}
			// Closing releases the underlying cursor; it is reached only when the iteration above
			// did not throw.
			rawResults.close();

		} catch (Exception e) {
			e.printStackTrace();
			
			Log.e(TAG, e.getMessage());
		}
		return resultFloor;	
	}
	/**
	 * Same lookup as getByBoothID, but joined on exhibitor_mappings.room_id, again keeping the
	 * last matching row.
	 */
	public Floor getByRoomID(int roomID){
		Floor resultFloor = null;
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT floors.* FROM floors");
		sql.append(" INNER JOIN exhibitor_mappings ON floors.id = exhibitor_mappings.floor_id AND exhibitor_mappings.room_id=");
		sql.append(roomID);
		
		Dao<Floor,Integer> dao = dbHelper.getFloorDao();

		try{
			GenericRawResults<Floor> rawResults = dao.queryRaw(sql.toString(), dao.getRawRowMapper() );
			for (Floor floor : rawResults){
					resultFloor = floor;
			}
			rawResults.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return resultFloor;	
	}
}
