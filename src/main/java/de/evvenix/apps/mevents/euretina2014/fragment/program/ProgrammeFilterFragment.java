/*
 * Shows a filtered list of programme sessions grouped under collapsible sticky headers, opening a
 * session's details when a row is tapped. onViewCreated reads the arguments bundle, turns them
 * into include and exclude id lists plus an optional day and time window, and passes them to
 * getListGroupByRoom. getData flattens the resulting map into MenuItems, each linked to its
 * MenuItemGroup, and SessionListAdapter draws rows and headers from those groups. The adapter
 * relies on fields set in onViewCreated (contentSessionTypeDbAdapter, and noHeader through
 * getData), so they must be set before the list is bound.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.ProgramScheduleActivity;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.RoomDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionGroup;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.roboguice.shaded.goole.common.base.Function;
import org.roboguice.shaded.goole.common.collect.Iterables;
import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProgrammeFilterFragment extends BaseFragment {
    public static final String TAG = ProgrammeFilterFragment.class.getSimpleName();
    @InjectView(R.id.listView)
    private ExpandableStickyListHeadersListView listView;

    @InjectView(R.id.tv_hint_rotate)
    private TextView tv_hint_rotate;

    private SessionListAdapter adapter;

    /**
     * Only viewMode 4 sets this time window; in viewMode 0 the query gets null for both bounds.
     */
    private Date fromDate;
    private Date toDate;

    private RoomDbAdapter roomDbAdapter;
    private ContentSessionTypeDbAdapter typeDbAdapter;
    SessionDbAdapter dbAdapter;
    /**
     * The inner SessionListAdapter uses this to load a session's type when it draws a row.
     */
    ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_programme_filter, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first means the menu holds only the search action added below, whatever other
        // menus put there.
        menu.clear();

        // The item id Constant.SEARCH is the value onOptionsItemSelected matches to start
        // search().
        android.view.MenuItem menuItemSearch = menu.add(Menu.NONE, Constant.SEARCH, Menu.NONE, R.string.search);
        menuItemSearch.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemSearch.setIcon(R.drawable.nav_search_white);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case Constant.SEARCH:
                search();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    // region filter arguments
    int viewMode;
    /**
     * When true, getData marks every group as headerless, so getHeaderView inflates the empty
     * section layout instead of a title.
     */
    boolean noHeader;
    /**
     * Read from "no_rotate"; when true the rotate hint is hidden and onConfigurationChanged never
     * opens the schedule activity.
     */
    boolean noRotate;
    String title;
    int filterRoomID;
    Date filterDay;
    int filterTypeID;
    int filterGroupID;
    /**
     * Passed as the last argument of getListGroupByRoom: viewMode 0 uses 1 with no id filter and 0
     * once any room, type or group id is given; viewMode 4 passes a literal 1.
     */
    int sortMode;
    /**
     * Stays null for any viewMode other than 0 or 4, and getData then yields an empty list.
     */
    Map<Object, List<Session>> results;

    /**
     * Include lists; viewMode 0 adds at most one id to each, taken from the single-id arguments.
     */
    ArrayList<Integer> filterRooms;
    ArrayList<Integer> filterTypes;
    ArrayList<Integer> filterGroups;
    /**
     * Exclude lists, filled from type and room queries in viewMode 4 and from "ePoster" types when
     * a day is given in viewMode 0.
     */
    ArrayList<Integer> notTypes;
    ArrayList<Integer> notInRooms;
    ArrayList<Integer> notInGroups;

    // endregion

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets the activity follow the device orientation, so turning to landscape can reach
        // onConfigurationChanged.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setHasOptionsMenu(true);

        dbAdapter = getSessionDbAdapter();
        typeDbAdapter = getContentSessionTypeDbAdapter();
        roomDbAdapter = getRoomDbAdapter();
        // Same getter as typeDbAdapter; this field is the one the list adapter reads in getView.
        contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();

        filterRooms = new ArrayList<Integer>();
        filterTypes = new ArrayList<Integer>();
        filterGroups = new ArrayList<Integer>();

        notInRooms = new ArrayList<Integer>();
        notTypes = new ArrayList<Integer>();
        notInGroups = new ArrayList<Integer>();

        // The fragment needs arguments: without a bundle, the reads below throw a
        // NullPointerException.
        Bundle bundle = getArguments();
        viewMode = bundle.getInt("viewMode", 0);
        noHeader = bundle.getBoolean("noHeader", false);
        noRotate = bundle.getBoolean("no_rotate");
        if (noRotate) {
            tv_hint_rotate.setVisibility(View.GONE);
        }

        title = bundle.getString("title", "");
        if (!Strings.isEmpty(title))
            setTitle(title);
        // A missing or unparsable "day" is ignored and leaves filterDay null, which sends no day
        // to the query and skips the day title and ePoster exclusion.
        String filterDayString = bundle.getString("day");
        try {
            if (!Strings.isEmpty(filterDayString))
                filterDay = DateTimeUtility.parseDate(filterDayString);
        } catch (Exception ex) {

        }

        // Absent keys read as 0, which the "> 0" checks below treat as no filter.
        filterTypeID = bundle.getInt("typeID");
        filterGroupID = bundle.getInt("groupID");
        filterRoomID = bundle.getInt("room_id");
        // viewMode 4 lists sessions in a window of a few hours from now, excluding every type and
        // room returned for "Poster".
        if (viewMode == 4) {
            List<ContentSessionType> types = typeDbAdapter.queryForAll("Poster");
            if (CollectionUtils.isNotEmpty(types)) {
                // Iterables.transform gives a lazy view; Lists.newArrayList copies it into a real
                // list before it is added.
                List<Integer> notTypeIDs = Lists.newArrayList(Iterables.transform(types, new Function<ContentSessionType, Integer>() {
                    @Nullable
                    @Override
                    public Integer apply(@Nullable ContentSessionType contentSessionType) {
                        return contentSessionType.getId();
                    }
                }));
                notTypes.addAll(notTypeIDs);
            }

            List<Room> rooms = roomDbAdapter.queryForAll("Poster");
            if (CollectionUtils.isNotEmpty(rooms)) {
                List<Integer> notInRoomIds = Lists.newArrayList(Iterables.transform(rooms, new Function<Room, Integer>() {
                    @Nullable
                    @Override
                    public Integer apply(@Nullable Room room) {
                        return room.getId();
                    }
                }));
                notInRooms.addAll(notInRoomIds);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Start of the current hour: at 14:25:40 this gives 14:00:00.000.
            fromDate = calendar.getTime();
            calendar = Calendar.getInstance();
            // End of the hour three hours on: at 14:25:40 this gives 17:59:59.000, so the window
            // is 14:00:00 to 17:59:59.
            calendar.add(Calendar.HOUR, 3);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);
            toDate = calendar.getTime();
            results = dbAdapter.getListGroupByRoom(filterRooms, notInRooms, filterTypes, notTypes, filterGroups, notInGroups, filterDay, fromDate, toDate, 1);
        } else {
            // Each filter below sets the title only while it is still empty, so a "title" argument
            // wins, then room, type, group and day in that order.
            if (viewMode == 0) {
                sortMode = 1;

                if (filterRoomID > 0) {
                    sortMode = 0;
                    filterRooms.add(filterRoomID);
                    if (Strings.isEmpty(getTitle())) {
                        // The lookup result is used directly, so an id with no matching row throws
                        // here.
                        Room room = getRoomDbAdapter().queryForId(filterRoomID);
                        setTitle(room.getTitle());
                    }
                }
                if (filterTypeID > 0) {
                    sortMode = 0;
                    filterTypes.add(filterTypeID);
                    if (Strings.isEmpty(getTitle())) {
                        ContentSessionType sessionType = getContentSessionTypeDbAdapter().queryForId(filterTypeID);
                        setTitle(sessionType.getName());
                    }
                }
                if (filterGroupID > 0) {
                    sortMode = 0;
                    filterGroups.add(filterGroupID);
                    if (Strings.isEmpty(getTitle())) {
                        ContentSessionGroup sessionGroup = getContentSessionGroupDbAdapter().queryForId(filterGroupID);
                        setTitle(sessionGroup.getName());
                    }
                }
                // A day filter also excludes the "ePoster" session types and, without another
                // title, shows the date formatted for the device locale.
                if (filterDay != null) {
                    List<ContentSessionType> types = getContentSessionTypeDbAdapter().queryForAll("ePoster");
                    if (CollectionUtils.isNotEmpty(types)) {

                        for (ContentSessionType t : types) {
                            notTypes.add(t.getId());
                        }
                    }
                    if (Strings.isEmpty(getTitle())) {
                        setTitle(DateTimeUtility.formatFullDate(filterDay, this.getResources().getConfiguration().locale));
                    }
                }

                // Null from and to dates mean no time window, only the id and day filters apply.
                results = dbAdapter.getListGroupByRoom(filterRooms, notInRooms, filterTypes, notTypes, filterGroups, notInGroups, filterDay, null, null, sortMode);

            }
        }
        // Built once here; the list does not reload if the data changes later.
        ArrayList<MenuItem> menuItems = getData(results);
        adapter = new SessionListAdapter(getActivity(), menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each MenuItem's object holds the Session that getData put there.
                MenuItem menuItem = (MenuItem) adapter.getItem(position);
                menuItem.getMenuItemGroup();

                // Any failure while opening the details is swallowed, so the tap simply does
                // nothing.
                try {
                    ContentSessionDetailFragment fragment = new ContentSessionDetailFragment();

                    Session session = (Session) menuItem.object;

                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", session.getId());
                    fragment.setArguments(bundle);
                    switchFragment(fragment, ContentSessionDetailFragment.TAG, true, false);

                } catch (Exception ex) {

                }

            }
        });
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // Toggle the section under the clicked header
                if (listView.isHeaderCollapsed(headerId)) {
                    listView.expand(headerId);
                } else {
                    listView.collapse(headerId);
                }
            }
        });

    }


    /**
     * Flattens the grouped map into one list in the map's iteration order, so each group's
     * sessions stay next to each other as sticky headers need. A Room key gives its title as
     * header text, a String key its own text, and any other key an empty header. A null map gives
     * an empty list.
     */
    private ArrayList<MenuItem> getData(Map<Object, List<Session>> sessionsByGroup) {
        ArrayList<MenuItem> list;
        if (sessionsByGroup == null) {
            list = new ArrayList<MenuItem>();
        } else {
            list = new ArrayList<MenuItem>();
            for (Map.Entry<Object, List<Session>> entry : sessionsByGroup.entrySet()) {
                Object key = entry.getKey();
                String headerTitle = "";
                if (key instanceof Room) {
                    Room room = (Room) key;
                    headerTitle = room.getTitle();
                } else if (key instanceof String) {
                    headerTitle = key.toString();
                }
                MenuItemGroup menuItemGroup = new MenuItemGroup();
                menuItemGroup.text = headerTitle;
                menuItemGroup.setHasHeader(!noHeader);

                for (Session session : entry.getValue()) {
                    MenuItem menuItem = new MenuItem();
                    menuItem.object = session;
                    // Registering the item with its group is what lets the adapter find a row's
                    // header from the row alone.
                    menuItemGroup.addMenuItem(menuItem);
                    list.add(menuItem);

                }
            }
        }
        return list;
    }


    /**
     * Inner (non-static) class, so it can use the fragment's contentSessionTypeDbAdapter.
     * Positions index straight into mItems, and each row's id is its position.
     */
    public class SessionListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final Context mContext;

        private LayoutInflater mInflater;
        private List<MenuItem> mItems;

        public SessionListAdapter(Context context, List<MenuItem> items) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Headerless groups get a freshly inflated empty layout with no tag; the tag check below
         * makes sure such a view is never reused as a titled header.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            MenuItem menuItem = mItems.get(position);
            MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
            if (!menuItemGroup.isHasHeader()) {
                convertView = mInflater.inflate(R.layout.row_empty_section, parent, false);
            } else {
                if (convertView == null || convertView.getTag() == null) {
                    holder = new HeaderViewHolder();
                    convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
                    holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag();
                }

                holder.text.setText(menuItemGroup.getText());
            }
            return convertView;
        }

        /**
         * All items of one group return the same id, the group's hashCode, which the sticky list
         * uses to form one section and to collapse or expand it on header clicks.
         */
        @Override
        public long getHeaderId(int position) {
            MenuItem menuItem = mItems.get(position);
            MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
            return menuItemGroup.hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SessionViewHolder holder;
            MenuItem menuItem = mItems.get(position);
            Session session = (Session) menuItem.object;
            // The type is loaded once and stored on the session, so later binds of the same row
            // skip the query.
            if (session.getContentSessionType() == null && session.getContentsessiontype_id() != null) {
                session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id()));
            }
            // A recycled view is reused only if its tag is a SessionViewHolder; anything else is
            // inflated again.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SessionListAdapter.SessionViewHolder)) {
                holder = new SessionViewHolder();
                convertView = mInflater.inflate(R.layout.row_content_session, parent, false);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.v_color = convertView.findViewById(R.id.v_color);

                convertView.setTag(holder);
            } else {
                holder = (SessionListAdapter.SessionViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(session.getTitle());

            // The room name is appended only when both parts are non-empty: time "T" with room "R"
            // gives "T, R", and an empty time stays empty.
            String time = DateTimeUtility.PrintStartTime(session.getStarts_at(), session.getEnds_at());
            if (!Strings.isEmpty(time) && !Strings.isEmpty(session.getRoomName())) {
                time += ", " + session.getRoomName();
            }
            holder.tv_time.setText(time);

            if (session.getContentSessionType() != null) {
                // An empty or unparsable colour stays fully transparent.
                int backgroundcolor = Color.TRANSPARENT;
                if (session.getContentSessionType() != null) {
                    String color = session.getContentSessionType().getColor();
                    if (!Strings.isEmpty(color))
                        try {
                            backgroundcolor = Color.parseColor(color);
                        } catch (Exception ex) {

                        }
                }
                holder.v_color.setBackgroundColor(backgroundcolor);
                holder.v_color.invalidate();
            } else {
                // A recycled row must not keep the previous session's colour.
                holder.v_color.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }


        /**
         * Holders are kept in the view tag so a recycled view does not need findViewById again.
         */
        class HeaderViewHolder {
            TextView text;
        }

        class SessionViewHolder {
            TextView tv_title;
            TextView tv_time;
            View v_color;
        }

    }

    void search() {
        SearchFragment fragment = new SearchFragment();
        switchFragment(fragment, SearchFragment.TAG, true, false);
    }

    /**
     * Turning to landscape swaps to ProgramScheduleActivity, unless noRotate is set. The cast
     * requires the host activity to be a MainActivity. SINGLE_TOP with REORDER_TO_FRONT brings an
     * existing schedule activity forward instead of stacking another copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!noRotate && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MainActivity activity = (MainActivity) getActivity();
            BaseFragment topFragment = activity.getTopFragment();
            // Only the fragment currently on top reacts, so ones lower in the back stack do not
            // launch the activity as well.
            if (topFragment == this) {

                activity.hideSplash = true;

                Intent intent = new Intent(getActivity(), ProgramScheduleActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                getActivity().startActivity(intent);
            }
        }
    }
}
