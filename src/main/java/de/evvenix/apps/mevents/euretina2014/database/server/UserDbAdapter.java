/*
 * Serves user-related reads and writes through the shared ORMLite helper. Raw SQL joins users with
 * authors_resources, resources and chairs_contentsessions, while plain DAO calls handle id lookup,
 * saving and deleting. Failures are logged and turned into an empty collection, null or false
 * instead of being thrown. getChairPersonListByContentSessionID differs: it catches only
 * SQLException and does not log. getListBySpeaker also reads resources and contentsessions and
 * merges them into one list grouped by formatted start date.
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
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchablePresentation;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchableSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import roboguice.util.Strings;

public class UserDbAdapter {
	public static final String TAG = UserDbAdapter.class.getSimpleName();
	private DBHelper dbHelper;

	public UserDbAdapter(Context context){
		dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	/**
	 * The int id is concatenated straight into the SQL. Rows are sorted by surname, then first
	 * name. If iteration fails midway, the rows read so far are returned.
	 */
	public List<User> getAuthorsByResourceID(int resourceID) {
		List<User> result = new ArrayList<User>();
		try {
			String query = "SELECT users.* FROM users INNER JOIN authors_resources ON authors_resources.user_id=users.id "
					+ " WHERE authors_resources.resource_id=" + resourceID
					+ " ORDER BY users.surname, users.firstname";

			RawRowMapper<User> rawRowMapper = dbHelper.getUserDao().getRawRowMapper();
			GenericRawResults<User> rawresults = dbHelper.getUserDao().queryRaw(query, rawRowMapper);

			for (User item : rawresults) {
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	

	/**
	 * returns map with presenter authors surname's first characters as key. The list of authors
	 * which starts with the same character is combined to be one list value 
	 * 
	 * @param searchText text to search for in the presenter names
	 * 
	 * @return map
	 */
	public Map<String, List<User>> getPresenterListAZ(String searchText) {
		// The TreeMap keeps letter keys in ascending string order, and "#" sorts before "A".
		// Example: surnames "adams" and "Baker" give keys "A" and "B", while an empty surname goes
		// under "#". Users keep the query's surname, then first name order inside each list.
		Map<String, List<User>> resultMap = new TreeMap<String, List<User>>();
		
		try {
			String query = "SELECT DISTINCT users.* FROM users INNER JOIN authors_resources ON users.id = authors_resources.user_id"
					+ " INNER JOIN resources ON authors_resources.resource_id = resources.id"
					+ " WHERE resources.resourcetype_id =5";

			String[] args = new String[0];
			// A null, empty or whitespace-only search skips the filter. Otherwise the text matches
			// anywhere in "surname firstname", so "Smi" finds "Smith John".
			if (searchText != null && !searchText.trim().equalsIgnoreCase("")) {
				query += " AND users.surname || ' ' || users.firstname LIKE ? ";
				args = new String[] { "%" + searchText + "%" };
			}

			query += " ORDER BY users.surname, users.firstname";

			RawRowMapper<User> rawRowMapper = dbHelper.getUserDao().getRawRowMapper();
			GenericRawResults<User> rawresults = dbHelper.getUserDao().queryRaw(query, rawRowMapper, args);

			for (User user : rawresults) {
				String letter = "#";
				String surname = user.getSurname();
				if (!Strings.isEmpty(surname)) {
					// The key is the upper-cased first character of the surname.
					letter = surname.toUpperCase().substring(0, 1);
				}

				List<User> list = resultMap.get(letter);
				if (list == null) {
					list = new ArrayList<User>();
					resultMap.put(letter, list);
				}
				list.add(user);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
		return resultMap;
	}
	

	/**
	 * 全てのUserのIDを取得する<br>
	 * 
	 * @return List<String> UserのIDリスト
	 */
	public List<String> queryForAllIds() {
		// The result stays null if the DAO or the query throws before the list is created. Ids
		// come back as strings because untyped raw results hold String[] columns.
		List<String> list = null;
		try {
			Dao<User, Integer> dao = dbHelper.getUserDao();
			GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT DISTINCT id FROM users");
			list = new ArrayList<String>();
			for (String[] resultArray : rawResults) {
				list.add(resultArray[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return list;
	}

	public User queryForId(int id) {
		User item = null;
		try {
			item = dbHelper.getUserDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return item;
	}

	/**
	 * When the query throws, an empty list is returned instead of null.
	 */
	public List<User> queryByIds(List<Integer> ids) {
		List<User> result = null;
		try {
			result = dbHelper.getUserDao().queryBuilder().where().in("id", ids).query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = new ArrayList<User>();
		}
		return result;
	}

	/**
	 * ユーザ情報をDBに登録する<br>
	 * 
	 * @param user User情報
	 * @return boolean 正常登録
	 */
	public boolean saveOrUpdate(User user) {
		// createOrUpdate inserts a new row or updates the existing one with the same id. The
		// method returns true only if no exception occurred.
		boolean result = false;
		try {
			dbHelper.getUserDao().createOrUpdate(user);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * 指定されたIDのUser情報を削除する
	 * 
	 * @param id
	 * @return boolean
	 */
	public boolean deleteById(int id) {
		boolean result = false;
		try {
			dbHelper.getUserDao().deleteById(id);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * 全てのUser情報を削除する
	 */
	public void deleteAll() {
		try {
			String sql = "DELETE FROM users";
			dbHelper.getUserDao().executeRaw(sql);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Userをクリーンする<br>
	 * 
	 * @return boolean クリーンの成否
	 */
	public boolean clean() {
		// A DeleteBuilder with no where clause removes every user row, like deleteAll, but reports
		// the outcome as a boolean.
		boolean result = false;
		try {
			DeleteBuilder<User, Integer> deleteBuilder = dbHelper.getUserDao().deleteBuilder();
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
	 * ContentSession詳細画面表示時の情報取得用メソッド.<br>
	 * ContentSession等の情報取得時, 一緒に取得される議長情報を, 議長ごとにListで取得する
	 * @param sessionID SessionID
	 * @return 議長ごとに分けられたLIST
	 */
	public List<User> getChairPersonListByContentSessionID(int sessionID){
		// The session filter sits in the INNER JOIN's ON clause, which still limits rows to chairs
		// of that session. GROUP BY users.id collapses duplicate link rows to one per user.
		// COLLATE NOCASE sorts names without regard to case.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT users.* FROM users INNER JOIN chairs_contentsessions ON users.id = chairs_contentsessions.user_id");
		sql.append(String.format(" AND chairs_contentsessions.contentsession_id = %s", String.valueOf(sessionID)));
		sql.append(" GROUP BY users.id");
		sql.append(" ORDER BY users.surname COLLATE NOCASE, users.firstname COLLATE NOCASE");

		Dao<User, Integer> dao = dbHelper.getUserDao();
		RawRowMapper<User> rowMapper = dao.getRawRowMapper();
		
		ArrayList<User> ret = new ArrayList<User>();
		GenericRawResults<User> rawResults;
		try {
			rawResults = dao.queryRaw(sql.toString(),rowMapper);
			for(User item: rawResults){
				ret.add(item);
			}
			// Results are closed only after a complete read.
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The list holds resources first and then sessions, grouped by the formatted date of
	 * starts_at. Groups follow the order in which dates are first seen. Example: resources on day1
	 * and day2 plus sessions on day1 and day3 give day1 [resource, session], day2 [resource], day3
	 * [session].
	 */
	public List<Object> getListBySpeaker(String searchKeyword) {
		List<Object> result = new ArrayList<Object>();
		LinkedHashMap<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();

		try {
			String query = "SELECT DISTINCT resources.* FROM resources LEFT JOIN authors_resources ON authors_resources.resource_id = resources.id"
					+ " LEFT JOIN users as users2 ON authors_resources.user_id = users2.id"
					+ " WHERE resources.resourcetype_id!=1"
					+ " "
					+ " AND resources.resourcetype_id!=4";

			// The same args array is passed to the session query too. It holds one element exactly
			// when the keyword filter adds a placeholder, so the argument count matches both
			// queries. Names are matched as "firstname surname" here, the reverse of
			// getPresenterListAZ.
			String[] args = new String[0];
			if (!Utils.isNullOrEmpty(searchKeyword)) {
				query += " AND (users2.firstname || ' ' || users2.surname LIKE ?)";
				args = new String[] { "%" + searchKeyword + "%" };
			}

			query += " ORDER BY starts_at ASC, title ASC";

			RawRowMapper<Resource> rawRowMapper = dbHelper.getResourceDao().getRawRowMapper();
			GenericRawResults<Resource> rawresults = dbHelper.getResourceDao().queryRaw(query, rawRowMapper, args);
			// DISTINCT keeps a resource with several authors to a single entry, even when several
			// authors match.
			for (Resource resource : rawresults) {
				String date = DateTimeUtility.formatDate(resource.getStarts_at());
				SearchablePresentation item = new SearchablePresentation(resource);
				List<Object> list = groups.get(date);
				if (list == null) {
					list = new ArrayList<Object>();
					list.add(item);
					groups.put(date, list);
				} else {
					list.add(item);
				}
			}

			query = "SELECT DISTINCT contentsessions.* FROM contentsessions LEFT JOIN chairs_contentsessions ON chairs_contentsessions.contentsession_id = contentsessions.id"
					+ " LEFT JOIN users as users2 ON chairs_contentsessions.user_id = users2.id"
					+ " WHERE 1=1";

			if (!Utils.isNullOrEmpty(searchKeyword)) {
				query += " AND (users2.firstname || ' ' || users2.surname LIKE ?)";
			}

			query += " ORDER BY starts_at ASC, title ASC";

			RawRowMapper<Session> rawSessionRowMapper = dbHelper.getSessionDao().getRawRowMapper();
			GenericRawResults<Session> sessionResults = dbHelper.getSessionDao().queryRaw(query, rawSessionRowMapper, args);
			for (Session session : sessionResults) {
				String date = DateTimeUtility.formatDate(session.getStarts_at());
				SearchableSession item = new SearchableSession(session);
				List<Object> list = groups.get(date);
				if (list == null) {
					list = new ArrayList<Object>();
					list.add(item);
					groups.put(date, list);
				} else {
					list.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}

		// If a query fails, the groups filled before the exception are still flattened and
		// returned.
		for (List<Object> groupItems : groups.values()) {
			result.addAll(groupItems);
		}
		return result;
	}

}
