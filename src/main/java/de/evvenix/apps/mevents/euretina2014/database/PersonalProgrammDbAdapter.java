/*
 * Reads and writes a user's personal programme entries, each naming a session ("contentsession")
 * or resource ("presentation") by source_type and source_id, through the PersonalProgramm DAO of
 * the shared SettingDBHelper. Most methods catch any exception, log it and return a fallback
 * (null, false, or a list that may be empty or partly filled) instead of throwing. getByUserID
 * builds a paged raw query and attaches the matching Session or Resource to each row through
 * SessionDbAdapter and ResourceDbAdapter. getOfflineList and updateOnline work as a pair over the
 * from_server flag.
 */
package de.evvenix.apps.mevents.euretina2014.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PersonalProgrammDbAdapter {

	public static final String TAG = PersonalProgrammDbAdapter.class.getSimpleName();
	
	private SettingDBHelper dbHelper;
	/**
	 * Kept so getByUserID can create the session and resource adapters.
	 */
	private Context context;
	
	public PersonalProgrammDbAdapter(Context context) {
		this.context = context;
		this.dbHelper = SettingDBHelper.getHelper(context);
	}
	
	public List<PersonalProgramm> queryForAll() {
		List<PersonalProgramm> result = null;
		
		try {
			result = dbHelper.getPersonalProgrammDao().queryForAll();			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			// Callers get an empty list rather than null when the DAO query fails.
			result = new ArrayList<PersonalProgramm>();
		}
		
		return result;
	}

	public List<Integer> queryByUserId(int user_id) {
		List<Integer> result = null;
		try {
			// The list exists before the query, so a failure while parsing rows returns the ids
			// read so far rather than null.
			result = new ArrayList<Integer>();
			GenericRawResults<String[]> rawResults =
					dbHelper.getPersonalProgrammDao().queryRaw("SELECT DISTINCT source_id FROM personal_programme where source_type=? AND user_id=" + user_id, "contentsession");
			for (String[] resultArray : rawResults) {
				// resultArray[0] is the content session id
				int id_content_session = Integer.parseInt(resultArray[0]);
				result.add(id_content_session);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
		}
		return result;
	}
	
    /**
     * Returns whether the user has at least one entry for the session. On error it returns false.
     */
    public boolean existsByUserIdAndSessionId(int user_id, int id_content_session) {
        boolean result = false;
        try {
            int count = 0;
            GenericRawResults<String[]> rawResults =
                    dbHelper.getPersonalProgrammDao().queryRaw("SELECT Count(DISTINCT id) FROM personal_programme"
                        + " where user_id=" + user_id
                        + " AND source_type=? AND source_id=" + id_content_session, "contentsession");

            for (String[] resultArray : rawResults) {
                // resultArray[0] is the number of matching entries
                count = Integer.parseInt(resultArray[0]);
            }

            if(count > 0)
                result = true;

        } catch(Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    public List<Integer> queryForAllId() {
		List<Integer> result = null;
		
		try {
			// As in queryByUserId, a failure midway returns the ids already collected; this
			// variant covers every user.
			result = new ArrayList<Integer>();
			
			GenericRawResults<String[]> rawResults = 
				    dbHelper.getPersonalProgrammDao().queryRaw("SELECT DISTINCT source_id FROM personal_programme where source_type=?", "contentsession");
			
			// page through the results
			for (String[] resultArray : rawResults) {
				// resultArray[0] is the content session id
				int id_content_session = Integer.parseInt(resultArray[0]);
				result.add(id_content_session);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		
		return result;
	}
	
	public PersonalProgramm queryForFirst() {
		PersonalProgramm result = null;
		
		try {
			List<PersonalProgramm> PersonalProgramms = dbHelper.getPersonalProgrammDao().queryForAll();
			// On an empty table get(0) throws, which the catch turns into null, so null means
			// either no rows or a failed query.
			result = PersonalProgramms == null ? null : PersonalProgramms.get(0);			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			result = null;
		}
		
		return result;
	}

	public PersonalProgramm queryForId(int id) {
		PersonalProgramm result = null;
		
		try {
			result = dbHelper.getPersonalProgrammDao().queryForId(id);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			result = null;
		}
		
		return result;
	}
	
	public boolean saveOrUpdate(PersonalProgramm item) {
		boolean result = false;
		
		try {
			dbHelper.getPersonalProgrammDao().createOrUpdate(item);
			result = true;
		} catch (Exception exception) {	
			exception.printStackTrace();
			Log.e(TAG, exception.getMessage());
			result = false;
		}
		
		return result;
	}
	
	public boolean deleteById(int id) {
		boolean result = false;
		
		try {
			dbHelper.getPersonalProgrammDao().deleteById(id);
			result = true;
		} catch (Exception exception) {	
			exception.printStackTrace();
			Log.e(TAG, exception.getMessage());
			result = false;
		}
		
		return result;
	}
	
	public void deleteAll() {
		try {
			// Removes every row with raw SQL; clean does the same through a DeleteBuilder with no
			// where clause but reports success.
			dbHelper.getPersonalProgrammDao().executeRaw("DELETE FROM personal_programme");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
	}
	
	public boolean clean() {
		boolean result = false;
		
		try {
			dbHelper.getPersonalProgrammDao().deleteBuilder().delete();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Finds the entry of the given user for a session or resource.
	 * 
	 * @param source a Session or a Resource
	 * @param user_id
	 * @return the first matching entry, or null
	 */
	public PersonalProgramm getBySourceAndUser(Object source, int user_id) {

		try {
			// An object that is neither a Session nor a Resource keeps these initial values in the
			// filter below.
			int source_id = 0;
			String source_type = "";
			Dao<PersonalProgramm, Integer> personalProgrammDao = dbHelper.getPersonalProgrammDao();

            if(source instanceof Session) {
                Session source_content = (Session) source;
                source_id = source_content.getId();
                source_type = "contentsession";
            } else if(source instanceof Resource) {
                Resource source_content = (Resource) source;
                source_id = source_content.getId();
                source_type = "presentation";
            }
			QueryBuilder<PersonalProgramm, Integer> queryBuilder = personalProgrammDao.queryBuilder();

			queryBuilder.where()
						.eq("source_type", source_type)
						.and()
						.eq("source_id", source_id)
						.and()
						.eq("user_id", user_id);
						
			
			// queryForFirst returns null when nothing matches; an exception also ends in null
			// after logging.
			return queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}
	
	public List<PersonalProgramm> getByUserID(int user_id, int page, int limitByPage) {
		
		// Rows read before an exception stay in this list, so a failure can return a partial page.
		List<PersonalProgramm> result = new ArrayList<PersonalProgramm>();
		
		try {
			String sql = "SELECT personal_programme.* FROM personal_programme ";
			sql += " WHERE personal_programme.user_id=" + user_id;
			
			// Entries come back in time order, with room_sort and then ends_at breaking ties.
			sql += " ORDER BY personal_programme.starts_at, personal_programme.room_sort, personal_programme.ends_at ";
			
			// page is zero-based and only applies when limitByPage is positive, e.g. page 2 with
			// 20 per page gives "LIMIT 40, 20"; zero or a negative limit returns all of the user's
			// entries.
			if(limitByPage > 0) {
				sql +=  String.format(" LIMIT %s, %s", String.valueOf(page * limitByPage), String.valueOf(limitByPage));
			}
			
			Dao<PersonalProgramm, Integer> personalProgrammDao = dbHelper.getPersonalProgrammDao();
			
			// The DAO's own mapper fills the PersonalProgramm fields; the anonymous mapper below
			// only adds the resolved source object.
			final RawRowMapper<PersonalProgramm> rawRowMapper = personalProgrammDao.getRawRowMapper();
			
			final SessionDbAdapter sessionDbAdapter = new SessionDbAdapter(context);
			final ResourceDbAdapter resourceDbAdapter = new ResourceDbAdapter(context);
			
			GenericRawResults<PersonalProgramm> results = personalProgrammDao.queryRaw(sql, new RawRowMapper<PersonalProgramm>() {
				
				@Override
				public PersonalProgramm mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					PersonalProgramm personalProgrammResult = rawRowMapper.mapRow(columnNames, resultColumns);
					
					// The source type is matched case-insensitively to choose which adapter loads
					// the source.
					if("contentsession".equalsIgnoreCase(personalProgrammResult.getSource_type())) {
						personalProgrammResult.source = sessionDbAdapter.queryForId(personalProgrammResult.getSource_id());
					} else if("presentation".equalsIgnoreCase(personalProgrammResult.getSource_type())) {
						personalProgrammResult.source = resourceDbAdapter.queryForId(personalProgrammResult.getSource_id());
					}

                    // fall back to looking the source up as a session, then as a resource
                    if(personalProgrammResult.source == null) {
                        // Runs whenever the typed lookup found nothing or the type was unknown, so
                        // a "presentation" row whose resource is missing is tried as a session
                        // before being tried again as a resource.
                        personalProgrammResult.source = sessionDbAdapter.queryForId(personalProgrammResult.getSource_id());
                    }

                    if(personalProgrammResult.source == null) {
                        personalProgrammResult.source = resourceDbAdapter.queryForId(personalProgrammResult.getSource_id());
                    }
					
					return personalProgrammResult;
				}
			});
			
			// Iterating the raw results is what runs the mapper, so the per-row session and
			// resource lookups happen here.
			for (PersonalProgramm personalProgramm : results) {
				result.add(personalProgramm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		
		return result;
	}

	/**
	 * Returns the user's entries whose from_server flag is false; on error the result stays null,
	 * not an empty list.
	 */
	public List<PersonalProgramm> getOfflineList(int user_id) {
		
		List<PersonalProgramm> result = null;
		Dao<PersonalProgramm, Integer> personalProgrammDao = dbHelper.getPersonalProgrammDao();
		
		try {
			QueryBuilder<PersonalProgramm, Integer> queryBuilder = personalProgrammDao.queryBuilder();
			
			queryBuilder.where()
			.eq("from_server", false)
			.and()
			.eq("user_id", user_id);
			
			result = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
		return result;
	}
	
	public void updateOnline(int source_id) {
		Dao<PersonalProgramm, Integer> personalProgrammDao = dbHelper.getPersonalProgrammDao();
		
		try {
		UpdateBuilder<PersonalProgramm, Integer> updateBuilder = personalProgrammDao.updateBuilder();
		// Sets from_server on every row with this source_id, whatever its source_type or user_id.
		updateBuilder.updateColumnValue("from_server", true);
		updateBuilder.where().eq("source_id", source_id);
		// update the value of your field(s)
		updateBuilder.update();
		} catch(Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
	}
	
	public PersonalProgramm getBySourceIDAndSourceTypeAndUser(int source_id, String source_type, int user_id) {
		
		PersonalProgramm result = null;
		
		try {			
			Dao<PersonalProgramm, Integer> personalProgrammDao = dbHelper.getPersonalProgrammDao();
			QueryBuilder<PersonalProgramm, Integer> queryBuilder = personalProgrammDao.queryBuilder();
			
			queryBuilder.where()
					.like("source_type", source_type)
					.and()
					.eq("source_id", source_id)
					.and()
					.eq("user_id", user_id);
			result = queryBuilder.queryForFirst();
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		
		return result;
	}
	
} // end of class
