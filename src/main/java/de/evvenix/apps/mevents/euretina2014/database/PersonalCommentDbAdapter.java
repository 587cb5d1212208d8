/*
 * Reads and writes personal comments in the settings database. Each method fetches the DAO from
 * SettingDBHelper, runs one operation, logs any exception and returns a fallback. Comments point
 * at their subject through a source_type and source_id pair. getByUserID pages a user's comments
 * with raw SQL. Row by row, it also loads the commented session or presentation through
 * SessionDbAdapter or ResourceDbAdapter, which is why the Context is kept.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PersonalCommentDbAdapter {

	public static final String TAG = PersonalCommentDbAdapter.class.getSimpleName();
	private SettingDBHelper dbHelper;
	/**
	 * Kept only to build the session and resource adapters in getByUserID.
	 */
	private Context context;

	public PersonalCommentDbAdapter(Context context) {
		this.context = context;
		this.dbHelper = SettingDBHelper.getHelper(context);
	}

	public List<PersonalComment> queryForAll() {
		List<PersonalComment> result = null;
		try {
			result = this.dbHelper.getPersonalCommentDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = new ArrayList<PersonalComment>();
		}
		return result;
	}
	
	/**
	 * Returns null on failure, unlike queryForAll, which falls back to an empty list.
	 */
	public List<PersonalComment> queryByUserId(int user_id) {
		List<PersonalComment> result = null;
		try {
			result = this.dbHelper.getPersonalCommentDao().queryBuilder().where().eq("user_id", user_id).query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Both conditions must hold, so a comment on a presentation that shares this source_id is not
	 * returned.
	 */
	public List<PersonalComment> queryBySessionId(int idContentSession) {
		List<PersonalComment> result = null;
		try {
			result = this.dbHelper.getPersonalCommentDao().queryBuilder().where().eq("source_id", idContentSession).and().eq("source_type", "contentsession").query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * The list is created before the query runs, so a failure part way returns the ids collected
	 * so far rather than null. Ids arrive as strings and are parsed. Rows with source_id 12, 12
	 * and 7 give the two values 12 and 7.
	 */
	public List<Integer> queryForAllId() {
		List<Integer> result = null;
		try {
			result = new ArrayList<Integer>();
			GenericRawResults<String[]> rawResults = this.dbHelper.getPersonalCommentDao().queryRaw("SELECT DISTINCT source_id FROM personal_comments WHERE source_type=?", "contentsession");
			for(String[] item : rawResults){
				int idContentSession = Integer.parseInt(item[0]);
				result.add(idContentSession);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Loads every row and keeps the first. An empty table makes get(0) throw, and the catch turns
	 * that into null, as it does for a failed query.
	 */
	public PersonalComment queryForFirst() {
		PersonalComment result = null;
		try {
			List<PersonalComment> tempResult = this.dbHelper.getPersonalCommentDao().queryForAll();
			result = tempResult == null ? null: tempResult.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	public PersonalComment queryForId(int id) {
		PersonalComment result = null;
		try {
			result = this.dbHelper.getPersonalCommentDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public boolean saveOrUpdate(PersonalComment item) {
		boolean result = true;
		try {
			this.dbHelper.getPersonalCommentDao().createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	public boolean deleteById(int id) {
		boolean result = true;
		try {
			this.dbHelper.getPersonalCommentDao().deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Raw SQL on the personal_comments table. Errors are logged and not reported to the caller.
	 */
	public void deleteAll() {
		try {
			this.dbHelper.getPersonalCommentDao().executeRaw("DELETE FROM personal_comments");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
	}

	/**
	 * A DeleteBuilder without a where clause removes every row. Failure is reported as false.
	 */
	public boolean clean(){
		boolean result = true;
		try {
			this.dbHelper.getPersonalCommentDao().deleteBuilder().delete();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * page is zero-based: page 2 with pageSize 20 appends LIMIT 40, 20, which gives rows 41 to 60.
	 * A pageSize of 0 or less adds no LIMIT, so all of the user's rows are returned.
	 */
	public List<PersonalComment> getByUserID(int userID, int page, int pageSize) {
		// Starts empty, so a failure returns either an empty list or the comments mapped before
		// the error.
		List<PersonalComment> result = new ArrayList<PersonalComment>();
		try {
			String query = "SELECT personal_comments.* FROM personal_comments ";
			query += " WHERE personal_comments.user_id=" + userID;
			if( pageSize > 0 ){
				query += String.format(" LIMIT %s, %s", String.valueOf(page * pageSize), String.valueOf(pageSize));
			}
			
			Dao<PersonalComment, Integer> dao =  this.dbHelper.getPersonalCommentDao();
			
			// OrmLite's own mapper fills the comment's columns, and the anonymous mapper below
			// wraps it. It is final so the inner class can capture it.
			final RawRowMapper<PersonalComment> rawRowMapper = dao.getRawRowMapper();
			
			// Created once per call and shared by all rows. Each session or resource lookup is
			// still a separate query per row.
			final SessionDbAdapter sessionDbAdapter = new SessionDbAdapter(context);
			final ResourceDbAdapter resourceDbAdapter = new ResourceDbAdapter(context);
			
			// Attach the commented session or presentation to each row
			GenericRawResults<PersonalComment> rawResults = dao.queryRaw(query, new RawRowMapper<PersonalComment>(){
				@Override
				public PersonalComment mapRow(String[] columns, String[] results) throws SQLException {
					PersonalComment comment = rawRowMapper.mapRow(columns, results);

					// Case-insensitive match on the source type. Any other type leaves source as
					// the base mapper set it.
					if("contentsession".equalsIgnoreCase(comment.getSource_type())){
						comment.source = sessionDbAdapter.queryForId(comment.getSource_id());
					}else if ("presentation".equalsIgnoreCase(comment.getSource_type())){
						comment.source = resourceDbAdapter.queryForId(comment.getSource_id());
					}
					
					return comment;
				}
			});
			// Rows are mapped while this loop iterates, so the session and resource lookups run
			// here.
			for(PersonalComment comment : rawResults){
				result.add(comment);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
}
