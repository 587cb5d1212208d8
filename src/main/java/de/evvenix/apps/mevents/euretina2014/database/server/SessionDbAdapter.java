/*
 * Reads and writes conference sessions through the ORMLite session DAO of a shared DBHelper, and
 * builds raw SQL reports over the sessions, rooms and session-group tables. The simple lookups use
 * the query builder and turn any exception into a logged empty list, null or false. The report
 * methods assemble SQL text from optional id filters and run it with queryRaw. Each row is then
 * mapped either by the DAO's own row mapper or by an anonymous RawRowMapperImpl that fills table
 * columns through TableInfo and sets one computed column by name. Two report methods also load
 * Room objects through a RoomDbAdapter built from the stored Context, caching them per room id
 * within the call.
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
import com.j256.ormlite.stmt.RawRowMapperImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableInfo;

import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionGroup;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.viewmodel.ProgrammDayInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.roboguice.shaded.goole.common.base.Joiner;

import roboguice.util.Strings;

public class SessionDbAdapter {
    public final static String TAG = SessionDbAdapter.class.getSimpleName();
    /**
     * Shared ORMLite helper obtained from OpenHelperManager; every DAO this adapter uses comes
     * from it.
     */
    private DBHelper dbHelper;//sqlite open/create
    /**
     * Kept for the report methods, which build a RoomDbAdapter and read the device locale for
     * group keys.
     */
    private Context context;

    public SessionDbAdapter(Context context){

        dbHelper= OpenHelperManager.getHelper(context, DBHelper.class);
        this.context = context;
    }



    /**
     * Loads the sessions whose id is in the given list through an IN clause, in whatever order the
     * database returns them; any failure yields an empty list rather than an exception.
     */
    public List<Session> queryByPersonalIds(List<Integer> idContentSession){
        List<Session> ret;
        try {
            ret = dbHelper.getSessionDao().queryBuilder().where().in("id", idContentSession).query();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = new ArrayList<Session>();
        }
        return ret;
    }


    /**
     * Returns all sessions ordered by starts_at ascending or, when name is non-empty, only those
     * whose title contains name. The value is bound through SelectArg, so quotes in it stay data,
     * while % or _ inside name still act as wildcards. For example "retina" becomes %retina% and,
     * since SQLite LIKE ignores ASCII case, it matches "Medical Retina Update".
     */
    public List<Session> queryForAll(String name){
        List<Session> ret;
        try {
            if(name==null || name.equals("")){
                ret = dbHelper.getSessionDao().queryBuilder().orderBy("starts_at", true).query();
            }else{
                ret = dbHelper.getSessionDao().queryBuilder().orderBy("starts_at", true)
                        .where().like("title", new SelectArg("%" + name + "%")).query();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = new ArrayList<Session>();
        }
        return ret;
    }




    /**
     * Sessions held in one room, earliest start first; a failure gives an empty list.
     */
    public List<Session> getListByRoomID(int roomID){
        List<Session> ret;
        try {
                ret = dbHelper.getSessionDao().queryBuilder().orderBy("starts_at", true)
                        .where().eq("room_id", roomID).query();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = new ArrayList<Session>();
        }
        return ret;
    }




    /**
     * Collects the distinct session ids as strings. It returns null, not an empty list, when the
     * query fails.
     */
    public List<String> queryForAllIds(){
        List<String> ret = null;
        GenericRawResults<String[]> rawResults = null;
        try {
            // Without a row mapper, queryRaw yields each row as a String array, so index 0 is the
            // id as text.
            rawResults = dbHelper.getSessionDao().queryRaw("SELECT DISTINCT id FROM contentsessions");

            ret = new ArrayList<String>();
            for (String[] resultArray : rawResults) {
                ret.add(resultArray[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }


    /**
     * Returns null both when no session has this id and when the lookup throws, so callers cannot
     * tell the two cases apart.
     */
    public Session queryForId(int id) {
        Session ret = null;

        try {
            ret =  dbHelper.getSessionDao().queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * createOrUpdate inserts the session or updates the row with the same id; false means an
     * exception was logged, not that nothing changed.
     */
    public boolean saveOrUpdate(Session item) {
        boolean ret = true;
        try {
            dbHelper.getSessionDao().createOrUpdate(item);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }




    /**
     * True unless an exception occurs; the affected row count is ignored, so deleting an id that
     * does not exist still returns true.
     */
    public boolean deleteById(int id) {
        boolean ret = true;

        try {
            dbHelper.getSessionDao().deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }



    /**
     * Empties the sessions table with raw SQL; unlike clean it returns nothing, and errors are
     * only logged.
     */
    public void deleteAll(){
        try {
            dbHelper.getSessionDao().executeRaw("DELETE FROM contentsessions");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     *  Remove the content of database
     * @return true on success, false on failure
     */
    public boolean clean(){
        boolean ret = true;
        try {
            // A delete builder with no where clause deletes every row of the session table.
            dbHelper.getSessionDao().deleteBuilder().delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * Lists the days that have sessions, with the number of sessions on each, skipping sessions
     * whose type id or room id is in the exclusion lists. A null or empty list applies no filter,
     * and a SQLException leaves the list as filled so far.
     */
    public List<ProgrammDayInfo> getDays(List<Integer> notTypes,
                                         List<Integer> notInRoomIds){

        List<ProgrammDayInfo> ret = new ArrayList<ProgrammDayInfo>();

        StringBuilder sql = new StringBuilder();
        // strftime cuts starts_at to its date part, so sessions at 09:00 and 14:30 on one day fall
        // into the same group, which becomes one row with _totalSessions 2.
        sql.append("SELECT strftime('%Y-%m-%d', starts_at) as startDate, count(contentsessions.id) as _totalSessions");
        // WHERE 1=1 lets each optional filter begin with AND whether or not another filter came
        // before it.
        sql.append(" FROM contentsessions WHERE 1=1 ");
        if (CollectionUtils.isNotEmpty(notTypes)) {
            // Joiner writes the ids as a comma list, so notTypes [3, 7] adds NOT IN (3,7).
            sql.append(String.format(" AND contentsessions.contentsessiontype_id NOT IN (%s)", Joiner.on(",").join(notTypes)));
        }
        if (CollectionUtils.isNotEmpty(notInRoomIds)) {
            sql.append(String.format(" AND contentsessions.room_id NOT IN (%s)", Joiner.on(",").join(notInRoomIds)));
        }

        // Ordering by the '%Y-%m-%d' text sorts days chronologically because that format puts the
        // year first and zero-pads every part.
        sql.append(" GROUP BY startDate ORDER BY startDate ");
        try {
            GenericRawResults<String[]> rawResults = dbHelper.getSessionDao().queryRaw(sql.toString());
            // Each row is a String array in select order: index 0 holds the date text and index 1
            // the count.
            for (String[] resultArray : rawResults) {
                ProgrammDayInfo pd = new ProgrammDayInfo();
                pd.startDateString = resultArray[0];
                // startDateString keeps the SQL text, while startDate holds the same value parsed
                // by DateTimeUtility.
                pd.startDate = DateTimeUtility.parseDate(pd.startDateString);
                pd.totalSessions = Integer.valueOf(resultArray[1]);

                ret.add(pd);
            }
            // Closing releases the cursor behind the raw results; this line is reached only when
            // iteration ends without an exception.
            rawResults.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Rooms whose title contains Poster, each with the number of sessions held in it, ordered by
     * the rooms' sort column. The inner join drops rooms that have no sessions, and the count over
     * each room group gives sessionTotal.
     */
    public List<Room> getEposterRooms( ){

        List<Room> ret = new ArrayList<Room>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT rooms.*, count(contentsessions.id) as sessionTotal") ;
        sql.append(" FROM rooms ");
        sql.append(" INNER JOIN contentsessions ON rooms.id = contentsessions.room_id");
        // SQLite reads a double-quoted token as a string literal when no column has that name.
        // LIKE ignores ASCII case, so titles such as ePoster or EPOSTER rooms both match.
        sql.append(" WHERE rooms.title like \"%Poster%\" ");
        sql.append(" GROUP BY rooms.id ORDER BY rooms.sort");

        Dao<Room, Integer> dao = dbHelper.getRoomDao();

        try {
            // TableInfo describes Room's mapped columns, so the row mapper can convert each result
            // string into the matching field type.
            TableInfo<Room, Integer> tableInfo = new TableInfo(dao.getConnectionSource(), (BaseDaoImpl)dao, dao.getDataClass());
            GenericRawResults<Room> rawResults = dao.queryRaw(sql.toString(),new RawRowMapperImpl<Room, Integer>(tableInfo){
                @Override
                public Room mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    Room rowObj = new Room();
                    for (int i = 0; i < columnNames.length; i++) {
                        // Skips any column name that has no value in this row, so a short row
                        // cannot index past the end of resultColumns.
                        if (i < resultColumns.length){
                            // sessionTotal is not a column of the rooms table and has no field
                            // type, so it is set directly; every other column goes through the
                            // field type for its name.
                            if( "sessionTotal".equalsIgnoreCase(columnNames[i])){
                                rowObj.setSessionTotal(Integer.valueOf(resultColumns[i]));
                            }else {

                                FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);
                                // The result string is converted to the field's Java type, for
                                // example an integer column's text to an Integer, and then written
                                // into the new Room.
                                Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);
                                fieldType.assignField(rowObj, fieldObj, false, null);

                            }

                        }
                    }
                    return rowObj;

                }
            });

            for (Room room : rawResults) {
                ret.add(room);
            }
            rawResults.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same mapping as getEposterRooms but for the other rooms: titles starting with
     * ePoster are excluded, while a title that contains Poster only further along is kept.
     */
    public List<Room> getRooms( ){

        List<Room> ret = new ArrayList<Room>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT rooms.*, count(contentsessions.id) as sessionTotal");
        sql.append(" FROM rooms ");
        sql.append(" INNER JOIN contentsessions ON rooms.id = contentsessions.room_id");
        // LIKE with only a trailing % is a prefix test, and it ignores ASCII case.
        sql.append(" WHERE rooms.title not LIKE 'ePoster%' ");
        sql.append(" GROUP BY rooms.id ORDER BY rooms.sort");

        Dao<Room, Integer> dao = dbHelper.getRoomDao();

        try {
            TableInfo<Room, Integer> tableInfo = new TableInfo(dao.getConnectionSource(), (BaseDaoImpl)dao, dao.getDataClass());
            GenericRawResults<Room> rawResults = dao.queryRaw(sql.toString(),new RawRowMapperImpl<Room, Integer>(tableInfo){
                @Override
                public Room mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    Room rowObj = new Room();
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i < resultColumns.length){
                            if( "sessionTotal".equalsIgnoreCase(columnNames[i])){
                                rowObj.setSessionTotal(Integer.valueOf(resultColumns[i]));
                            }else {

                                FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);
                                Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);
                                fieldType.assignField(rowObj, fieldObj, false, null);

                            }

                        }
                    }
                    return rowObj;

                }
            });

            for (Room room : rawResults) {
                ret.add(room);
            }
            rawResults.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Session groups with the number of sessions linked to each through the
     * contentsessiongroup_contentsessions link table, sorted by name. The inner joins drop groups
     * that have no linked session.
     */
    public List<ContentSessionGroup> getGroups( ){

        List<ContentSessionGroup> ret = new ArrayList<ContentSessionGroup>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT contentsessiongroups.*, count(contentsessions.id) as sessionTotal");
        sql.append(" FROM contentsessiongroups ");
        sql.append(" INNER JOIN contentsessiongroup_contentsessions ON contentsessiongroups.id = contentsessiongroup_contentsessions.contentsessiongroup_id ");
        sql.append(" INNER JOIN contentsessions ON contentsessiongroup_contentsessions.contentsession_id = contentsessions.id ");
        sql.append(" GROUP BY contentsessiongroups.id ");
        // COLLATE NOCASE places "alpha" before "Beta" instead of sorting all upper-case names
        // first.
        sql.append(" ORDER BY contentsessiongroups.name COLLATE NOCASE");

        Dao<ContentSessionGroup, Integer> dao =dbHelper.getContentSessionGroupDao();

        try {
            TableInfo<ContentSessionGroup, Integer> tableInfo = new TableInfo(dao.getConnectionSource(), (BaseDaoImpl)dao, dao.getDataClass());
            GenericRawResults<ContentSessionGroup> rawResults = dao.queryRaw(sql.toString(),new RawRowMapperImpl<ContentSessionGroup, Integer>(tableInfo){
                @Override
                public ContentSessionGroup mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    ContentSessionGroup rowObj = new ContentSessionGroup();
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i < resultColumns.length){
                            // As in the room reports, the count is assigned by hand because the
                            // group table has no sessionTotal column.
                            if( "sessionTotal".equalsIgnoreCase(columnNames[i])){
                                rowObj.setSessionTotal(Integer.valueOf(resultColumns[i]));
                            }else {

                                FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);
                                Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);
                                fieldType.assignField(rowObj, fieldObj, false, null);

                            }

                        }
                    }
                    return rowObj;

                }
            });

            for (ContentSessionGroup group : rawResults) {
                ret.add(group);
            }
            rawResults.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Runs a filtered session query and groups the rows into an insertion-ordered map. With sort 0
     * each key is the formatted start date, so it holds that day's sessions; with sort 1 each key
     * is the session's Room. Every session carries the joined room title in roomName. Null or
     * empty id lists add no condition, and a SQLException leaves the map as built so far.
     */
    public Map<Object,List<Session>> getListGroupByRoom(ArrayList<Integer> roomIDs,
                                                        ArrayList<Integer> notInRoomIDs,
                                                        ArrayList<Integer> typeIDs,
                                                        ArrayList<Integer> notTypeIDs,
                                                        ArrayList<Integer> groupIDs,
                                                        ArrayList<Integer> notInGroupIDs,
                                                        Date date, Date fromDate, Date toDate, int sort) {


        StringBuilder sql = new StringBuilder();
        sql.append("SELECT contentsessions.*, rooms.title as roomName");
        sql.append(" FROM contentsessions ");
        sql.append(" INNER JOIN rooms ON contentsessions.room_id = rooms.id");
        sql.append(" WHERE 1=1 ");
        StringBuilder where = new StringBuilder();

        // Each IN or NOT IN filter writes its ids as a comma list; roomIDs [2, 5] adds AND
        // contentsessions.room_id IN (2,5).
        if (CollectionUtils.isNotEmpty(roomIDs)) {
            where.append(String.format(" AND contentsessions.room_id IN (%s)", Joiner.on(",").join(roomIDs)));
        }
        if (CollectionUtils.isNotEmpty(notInRoomIDs)) {
            where.append(String.format(" AND contentsessions.room_id NOT IN (%s)", Joiner.on(",").join(notInRoomIDs)));
        }
        if (CollectionUtils.isNotEmpty(typeIDs)) {
            where.append(String.format(" AND contentsessions.contentsessiontype_id IN (%s)", Joiner.on(",").join(typeIDs)));
        }
        if (CollectionUtils.isNotEmpty(notTypeIDs)) {
            where.append(String.format(" AND contentsessions.contentsessiontype_id NOT IN (%s)", Joiner.on(",").join(notTypeIDs)));
        }
        // Both group filters go into one EXISTS subquery over the link table. A session passes if
        // at least one of its link rows has a group id in groupIDs and not in notInGroupIDs. So a
        // session with no groups never passes, and a session linked to groups 4 and 9 passes
        // notInGroupIDs [4] through its link to group 9.
        if (CollectionUtils.isNotEmpty(groupIDs) || CollectionUtils.isNotEmpty(notInGroupIDs)) {
            where.append(" AND EXISTS (SELECT contentsessiongroup_contentsessions.contentsession_id FROM contentsessiongroup_contentsessions" +
                    " WHERE contentsessiongroup_contentsessions.contentsession_id=contentsessions.id ");
            if (CollectionUtils.isNotEmpty(groupIDs)) {
                where.append(String.format(" AND contentsessiongroup_contentsessions.contentsessiongroup_id IN  (%s)", Joiner.on(",").join(groupIDs)));
            }
            if (CollectionUtils.isNotEmpty(notInGroupIDs)) {
                where.append(String.format(" AND contentsessiongroup_contentsessions.contentsessiongroup_id NOT IN  (%s)", Joiner.on(",").join(notInGroupIDs)));
            }
            where.append(")");
        }
        // Prefix test on the stored starts_at text against DateTimeUtility.formatDate(date); it
        // matches only if both begin with the same layout.
        if (date != null) {
                where.append(" AND contentsessions.starts_at LIKE '" + DateTimeUtility.formatDate(date) + "%'");
        }

        // Applies only when both bounds are given. ends_at is rewritten as fixed-width text and
        // compared as a string with BETWEEN, which includes both bounds. This equals a time
        // comparison only if dateTimeParamFormat produces the same layout.
        if(fromDate !=null && toDate!=null){
            where.append(" AND strftime('%Y-%m-%d %H:%M:%S', contentsessions.ends_at)");
            where.append(" BETWEEN '" + DateTimeUtility.dateTimeParamFormat.format(fromDate) + "' AND '"+DateTimeUtility.dateTimeParamFormat.format(toDate)+"' ");
        }
        // where stays empty when no filter applies, leaving the query at WHERE 1=1.
        if (!Strings.isEmpty(where.toString())) {
            sql.append(where);
        }
        // The LinkedHashMap keeps keys in the order their first row arrives, so the ORDER BY
        // decides both the key order and the order of sessions within each list. With sort 0 the
        // date keys therefore appear in the order of their first title, not by date.
        if(sort==0){
            sql.append(" ORDER BY contentsessions.title, contentsessions.starts_at, contentsessions.ends_at, rooms.sort");
        }else if(sort==1){
            sql.append(" ORDER BY rooms.sort, contentsessions.starts_at, contentsessions.ends_at");
        }


        Dao<Session, Integer> dao =dbHelper.getSessionDao();
        Map<Object, List<Session>> ret= new LinkedHashMap<Object, List<Session>>();


        //Cache
        Map<String, Object> keyCache = new LinkedHashMap<String, Object>();
        // The cache keyed by room id text loads each Room once per call. Because the same Room
        // instance is reused, ret.get(room) finds the list already stored under that instance.
        RoomDbAdapter roomDbAdapter = new RoomDbAdapter(context);
        try {
            TableInfo<Session, Integer> tableInfo = new TableInfo(dao.getConnectionSource(), (BaseDaoImpl)dao, dao.getDataClass());
            GenericRawResults<Session> rawResults = dao.queryRaw(sql.toString(),new RawRowMapperImpl<Session, Integer>(tableInfo){
                @Override
                public Session mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    Session rowObj = new Session();
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i < resultColumns.length){
                            // roomName comes from the rooms.title alias rather than a sessions
                            // column, so it is set directly instead of through tableInfo.
                            if( "roomName".equalsIgnoreCase(columnNames[i])){
                                rowObj.setRoomName(String.valueOf(resultColumns[i]));
                            }else {

                                FieldType fieldType = tableInfo.getFieldTypeByColumnName(columnNames[i]);
                                Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);
                                fieldType.assignField(rowObj, fieldObj, false, null);

                            }

                        }
                    }
                    return rowObj;

                }
            });

            for (Session session : rawResults) {
                List<Session> list = null;
                Object key=null;
                String skey=null;
                Room room=null;
                if(sort==0){
                    // The date is rendered by formatFullDate in the device's current locale, so
                    // sessions on the same day produce the same string and share one list.
                    skey = DateTimeUtility.formatFullDate(session.getStarts_at(), this.context.getResources().getConfiguration().locale);
                    key=skey;

                    // Get the list session array from HashMap
                    list = ret.get(skey);
                }else if(sort==1){
                    skey = String.valueOf(session.getRoom_id());
                    if(keyCache.containsKey(skey)){
                        room = (Room) keyCache.get(skey);
                    }else{
                        // The first time a room id is seen, its Room is loaded and cached; later
                        // sessions in that room reuse it.
                        room = roomDbAdapter.queryForId(session.getRoom_id());
                        keyCache.put(skey, room);
                    }
                    key=room;

                    // Get the list session array from HashMap
                    list = ret.get(room);
                }

                // A key seen for the first time gets a new list holding this session; otherwise
                // the session is appended, which keeps query order within each list.
                if(list == null) {
                    // No elements in the list yet, create a new List and add the new element
                    list = new ArrayList<Session>();
                    list.add(session);
                    ret.put(key, list);
                } else {
                    // There are already some elements in the list, add it
                    list.add(session);
                }
            }
            rawResults.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Applies the same id and date filters as the map-returning overload, but without a time range
     * and always ordered by room sort, start time and end time. The result is a flat list with
     * each session's Room attached. The inner join with rooms keeps only sessions whose room row
     * exists.
     */
    public List<Session> getListGroupByRoom(List<Integer> roomIDs,
                                            List<Integer> notInRoomIDs,
                                            List<Integer> typeIDs,
                                            List<Integer> notTypeIDs,
                                            List<Integer> groupIDs,
                                            List<Integer> notInGroupIDs,
                                            Date date) {


        List<Session> sessions = new ArrayList<Session>();
        StringBuilder sql = new StringBuilder();
        // Only session columns are selected, so the DAO's own raw row mapper can map each row
        // without a custom mapper.
        sql.append("SELECT contentsessions.*");
        sql.append(" FROM contentsessions ");
        sql.append(" INNER JOIN rooms ON contentsessions.room_id = rooms.id");
        sql.append(" WHERE 1=1 ");
        StringBuilder where = new StringBuilder();

        if (CollectionUtils.isNotEmpty(roomIDs)) {
            where.append(String.format(" AND contentsessions.room_id IN (%s)", Joiner.on(",").join(roomIDs)));
        }
        if (CollectionUtils.isNotEmpty(notInRoomIDs)) {
            where.append(String.format(" AND contentsessions.room_id NOT IN (%s)", Joiner.on(",").join(notInRoomIDs)));
        }
        if (CollectionUtils.isNotEmpty(typeIDs)) {
            where.append(String.format(" AND contentsessions.contentsessiontype_id IN (%s)", Joiner.on(",").join(typeIDs)));
        }
        if (CollectionUtils.isNotEmpty(notTypeIDs)) {
            where.append(String.format(" AND contentsessions.contentsessiontype_id NOT IN (%s)", Joiner.on(",").join(notTypeIDs)));
        }
        if (CollectionUtils.isNotEmpty(groupIDs) || CollectionUtils.isNotEmpty(notInGroupIDs)) {
            where.append(" AND EXISTS (SELECT contentsessiongroup_contentsessions.contentsession_id FROM contentsessiongroup_contentsessions" +
                    " WHERE contentsessiongroup_contentsessions.contentsession_id=contentsessions.id ");
            if (CollectionUtils.isNotEmpty(groupIDs)) {
                where.append(String.format(" AND contentsessiongroup_contentsessions.contentsessiongroup_id IN  (%s)", Joiner.on(",").join(groupIDs)));
            }
            if (CollectionUtils.isNotEmpty(notInGroupIDs)) {
                where.append(String.format(" AND contentsessiongroup_contentsessions.contentsessiongroup_id NOT IN  (%s)", Joiner.on(",").join(notInGroupIDs)));
            }
            where.append(")");
        }
        if (date != null) {
            where.append(" AND contentsessions.starts_at LIKE '" + DateTimeUtility.formatDate(date) + "%'");
        }
        if (!Strings.isEmpty(where.toString())) {
            sql.append(where);
        }
        sql.append(" ORDER BY rooms.sort, contentsessions.starts_at, contentsessions.ends_at");


        Dao<Session, Integer> dao =dbHelper.getSessionDao();

        // Holds the Room for each room id, filled on first use, so each room is read from the
        // database at most once per call.
        Map<Integer,Room> roomCache = new LinkedHashMap<Integer, Room>();
        RoomDbAdapter roomDbAdapter = new RoomDbAdapter(context);
        try {
            RawRowMapper<Session> rawRowMapper = dao.getRawRowMapper();
            GenericRawResults<Session> result = dao.queryRaw(sql.toString(), rawRowMapper);
            for (Session session : result) {
                int key = session.getRoom_id();
                Room room = null;
                if(roomCache.containsKey(key)){
                    room = roomCache.get(key);
                }else{
                    room = roomDbAdapter.queryForId(key);
                    roomCache.put(key,room);
                }
                session.setRoom(room);

                sessions.add(session);
            }
            result.close();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }






}
