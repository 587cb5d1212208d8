/*
 * Shows one conference presentation as a grouped list with sticky headers: a title row with its
 * time and a colour stripe from the session type, the authors, the parent session and its room,
 * action rows, and comments fetched page by page from the server. onStart loads the presentation,
 * authors, session, session type and room from local database adapters. It builds a flat list of
 * MenuItem rows, each also placed in a MenuItemGroup whose title and flags decide the layout and
 * header chosen in DetailsListAdapter. A row click either calls the method of this fragment named
 * by the row's action string, through reflection, or opens the presenter page for an author row.
 * Comments are appended to the adapter's own list, deduplicated by id, when the fragment is
 * displayed or the list comes to rest at its end. Actions that need the server check the
 * connection and the stored login first, and log in again with the stored credentials when the
 * token is no longer valid.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.RoomDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.WebcastDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddMessageFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ImageUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.CommentInfo;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements OnDisplay so that, after setOnDisplay(this) in onStart, BaseFragment can call
 * onDisplay, which re-requests the comments.
 */
public class PresentationDetailFragment extends BaseFragment implements BaseFragment.OnDisplay {
    public static final String TAG = PresentationDetailFragment.class.getSimpleName();
    /**
     * Comments received so far, keyed by comment id and kept in arrival order. The key check in
     * loadCommentFromServer drops duplicates when pages overlap. The map's size sets the page size
     * on a refresh and the page number in loadMoreComments.
     */
    LinkedHashMap<Integer, CommentInfo> comments = new LinkedHashMap<Integer, CommentInfo>();
    /**
     * Every comment row is attached to this group. It is recreated in onStart and filled by
     * loadCommentFromServer. getView matches its title "Comments" to pick the comment layout.
     */
    MenuItemGroup menuGroupComment;
    private ResourceDbAdapter resourceDbAdapter;
    private SessionDbAdapter sessionDbAdapter;
    private Resource presentation;
    /**
     * Read from the arguments in onStart. The same id is sent to the server for comments and
     * passed to the comment editor as source_id.
     */
    private int presentationID;
    private RoomDbAdapter roomDbAdapter;
    private UserDbAdapter userDbAdapter;
    private List<User> authors;
    private DetailsListAdapter adapter;
    /**
     * The session the presentation belongs to. onStart sets its content session type and room on
     * it, so the adapter can read the stripe colour and the room title without further queries.
     */
    private Session session;
    private ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;
    /**
     * The last values reported by the scroll listener. isScrollCompleted compares them with the
     * adapter count once scrolling stops.
     */
    int currentVisibleItemCount;
    int currentScrollState;
    int currentFirstVisibleItem;
    /**
     * login and account are read again from the database at the start of addToPersonalProgramme,
     * writeComment and sendMessage, and account also in getView for the personal programme row.
     */
    Login login;
    private Account account;
    /**
     * Shared by the comment load and the re-login flows. Each call replaces it with a new dialog
     * from getLoadingProgress, and the subscriber's error or completion callback dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Expandable list with sticky headers. Clicking a header collapses or expands the whole group
     * under it.
     */
    @InjectView(R.id.lvContent)
    private ExpandableStickyListHeadersListView lvContent;


    /**
     * refreshContent turns its spinner off right after the comment request is issued.
     */
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All data and listeners are set up in onStart.
        return inflater.inflate(R.layout.fragment_presentation_detail, container, false);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items from the activity or earlier fragments are cleared, so only search shows.
        menu.clear();
        // Constant.SEARCH is the id that onOptionsItemSelected matches to open the search screen.
        MenuItem menuItemSearch = menu.add(Menu.NONE, Constant.SEARCH, Menu.NONE, R.string.search);
        menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemSearch.setIcon(R.drawable.nav_search_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the search item is handled here. Any other id goes to the base class, whose result
        // is returned.
        switch (item.getItemId()) {

            case Constant.SEARCH:
                search();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }




    @Override
    public void onDisplay() {
        // Each display re-requests comments sized to cover those already held, so new ones are
        // picked up without a full reload.
        refreshContent();
    }

    private void refreshContent() {

        // A Handler made here posts to the looper of the calling thread. With a delay of 0, the
        // load runs on a later turn of that loop, not inside onDisplay itself.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              // On a refresh, page 1 is re-requested with a page size one larger than the number
              // of comments already held. This covers every loaded comment plus one new one. For
              // example, with 23 comments loaded the request is 24 per page, page 1. With none
              // loaded it falls back to Constant.CommentPageSize.
              loadCommentFromServer(comments.size() == 0 ? Constant.CommentPageSize : comments.size() + 1, 1);
                // The swipe spinner stops as soon as the request is issued, not when it returns.
                // The progress dialog shown by loadCommentFromServer covers the wait.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 0);


    }

    @Override
    public void onStart() {
        // Everything below runs on each start, so coming back to this fragment from another screen
        // rebuilds all rows and a new adapter from the database.
        super.onStart();
        setOnDisplay(this);
        setHasOptionsMenu(true);
        setTitle(getString(R.string.presentation));

        sessionDbAdapter = getSessionDbAdapter();
        contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();
        roomDbAdapter = getRoomDbAdapter();

        userDbAdapter = getUserDbAdapter();
        resourceDbAdapter = getResourceDbAdapter();


        // The creator must supply presentation_id in the arguments. The queries below follow it
        // from the presentation to its authors and to its session.
        presentationID = getArguments().getInt("presentation_id");

        presentation = resourceDbAdapter.queryForId(presentationID);
        authors = userDbAdapter.getAuthorsByResourceID(presentation.getId());
        // The session type and room are attached to the session object rather than kept in fields.
        // getView reads the colour from the type and the title from the room.
        session = sessionDbAdapter.queryForId(presentation.getContentsession_id());
        session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id()));
        session.setRoom(roomDbAdapter.queryForId(session.getRoom_id()));


        // The flat list the adapter shows, in display order. Each row is also added to a
        // MenuItemGroup, and the adapter picks the layout from the row and group titles. Those
        // title strings must therefore match the ones getView tests.
        ArrayList<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems = new ArrayList<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem>();
        de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem;

        // Information group: a single title row with no visible header. getView draws it from the
        // presentation's fields, not from menuItem.text.
        MenuItemGroup menuGroup = new MenuItemGroup();
        menuGroup.title = "Information";
        menuGroup.hasHeader = false;


        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.title = "Title";
        menuItem.text = presentation.getTitle();
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);


        // The author section appears only when at least one author was found. Its first row is a
        // Separator with no object. getView tests for the Separator title before the Author group,
        // so that row's null object is never cast to User.
        if (CollectionUtils.isNotEmpty(authors)) {
            menuGroup = new MenuItemGroup();
            menuGroup.title = "Author";
            menuGroup.text = getString(R.string.author);
            menuGroup.hasHeader = false;

            menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
            menuItem.title = "Separator";
            menuGroup.addMenuItem(menuItem);
            menuItems.add(menuItem);


            // Each author row carries the User as its object and its position as index. The click
            // listener opens PresenterDetailFragment for rows whose object is a User.
            for (int i = 0; i < authors.size(); i++) {
                User author = authors.get(i);
                menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
                menuItem.object = author;
                menuItem.index = i;

                menuGroup.addMenuItem(menuItem);
                menuItems.add(menuItem);
            }
        }


        // The session group has a visible header. Its rows carry action names that the click
        // listener resolves by reflection to gotoSession and gotoRoom.
        menuGroup = new MenuItemGroup();
        menuGroup.title = "Session";
        menuGroup.text = getString(R.string.session);
        menuGroup.hasHeader = true;


        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.title = "Session";
        menuItem.text = session.getTitle();
        menuItem.action = "gotoSession";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);


        // The room row is added only for a session that has a room. The Room Info branch of
        // getView relies on this when it reads the room's title.
        if (session.getRoom() != null) {
            menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
            menuItem.title = "Room Info";
            menuItem.text = session.getRoom().getTitle();
            menuItem.action = "gotoRoom";
            menuGroup.addMenuItem(menuItem);
            menuItems.add(menuItem);
        }


        // Actions group, with no header and a separator as its first row. getView gives its rows
        // the row_chair layout and looks up their icon names with ImageUtility.
        menuGroup = new MenuItemGroup();
        menuGroup.title = "Actions";
        menuGroup.hasHeader = false;

        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.title = "Separator";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);


        // This row has no title, so getView shows its text unchanged. Only the row titled
        // AddToPersonalProgramme gets its label switched.
        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.text = getString(R.string.add_to_calendar);
        menuItem.icon = "sessions_today_white";
        menuItem.action = "addToCalendar";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);

        // The text set here is the add label. getView replaces it with the remove label whenever a
        // personal programme entry already exists for this presentation and user.
        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.title = "AddToPersonalProgramme";
        menuItem.text = getString(R.string.add_to_personal_program);
        menuItem.icon = "sessions_today_white";
        menuItem.action = "addToPersonalProgramme";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);

        // Comment rows are added to this group by loadCommentFromServer. The rows are built anew
        // here, so the comments held are dropped too and onDisplay lists them again.
        comments.clear();
        // The comment group starts empty. No comment rows exist until the first page arrives from
        // the server.
        menuGroupComment = new MenuItemGroup();
        menuGroupComment.title = "Comments";
        menuGroupComment.text = getString(R.string.comments);
        menuGroupComment.hasHeader = true;

        // The adapter keeps this very list. loadCommentFromServer later appends to it through
        // getItems.
        adapter = new DetailsListAdapter(getActivity(), menuItems);
        lvContent.setAdapter(adapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map straight into the adapter's list.
                de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = (de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem) adapter.getItem(position);
                MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
                String action = menuItem.getAction();
                // A row with an action always takes this path, even if it also carries an object.
                // Rows without an action react only when their object is a User.
                if (!Strings.isEmpty(action)) {

                    // the action names one of this fragment's public no-argument methods
                    try {

                        // getMethod finds only public methods that take no arguments, inherited
                        // ones included. A misspelt or renamed action, or a method that throws,
                        // lands in the catch block, which prints a stack trace and changes nothing
                        // on screen.
                        Class aClass = PresentationDetailFragment.this.getClass();
                        Method m = aClass.getMethod(action);
                        m.invoke(PresentationDetailFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    // Title, separator and comment rows have no action and no User object, so
                    // clicking them does nothing.
                    if (menuItem.object instanceof User) {
                        User user = (User) menuItem.object;
                        Bundle bundle = new Bundle();
                        bundle.putInt("user_id", user.getId());
                        PresenterDetailFragment fragment = new PresenterDetailFragment();
                        fragment.setArguments(bundle);

                        switchFragment(fragment, PresenterDetailFragment.TAG, true, false);
                    }

                }
            }
        });


        lvContent.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                                      boolean currentlySticky) {

                // Header ids come from getHeaderId, so this toggles every row of one group at
                // once.
                if (lvContent.isHeaderCollapsed(headerId)) {
                    lvContent.expand(headerId);
                } else {
                    lvContent.collapse(headerId);
                }

            }
        });

        // onScroll only records the position. The check runs when the scroll state changes, so
        // loading starts once the list comes to rest at the bottom, not on every scroll frame.
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
        });
    }

    /**
     * True when the last visible row is the last row of the adapter. For example, with 14 rows,
     * the first visible at 9 and 5 visible, 9 + 5 = 14, and an idle list triggers
     * loadMoreComments. An empty list never does. A new page request is made each time the list
     * settles at the bottom.
     */
    private void isScrollCompleted() {
        if (((currentFirstVisibleItem + currentVisibleItemCount) == adapter.getCount())
                && (adapter.getCount() > 0)
                && (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            loadMoreComments();
        }
    }

    /**
     * Public and without arguments, so a row action could also reach it. It asks for the page that
     * follows the comments already held.
     */
    public void loadMoreComments() {
        int perPage = Constant.CommentPageSize;
        // The page number is the number of comments already held divided by perPage, plus 1, using
        // integer division. For example, 20 comments gives page 3 (comments 21 to 30), and 23
        // comments also gives page 3. Overlapping results are dropped by the id check when they
        // are merged.
        int page = ((comments.size() / perPage) + 1);
        loadCommentFromServer(perPage, page);

    }


    /**
     * Reached from the search menu item.
     */
    public void search() {
        SearchFragment fragment = new SearchFragment();
        switchFragment(fragment, SearchFragment.TAG, true, false);
    }

    public void gotoRoom() {
        if (session.getRoom() != null) {
            // The floor is found by the room's id. Both the floor id and the room id go to the
            // floor plan fragment.
            Floor floor = getFloorDbAdapter().getByRoomID(session.getRoom().getId());

            InteractiveFloorplanFragment floorFragment = new InteractiveFloorplanFragment();


            Bundle bundleFloor = new Bundle();

            bundleFloor.putInt("floor_id", floor.getId());
            bundleFloor.putInt("room_id", session.getRoom().getId());

            floorFragment.setArguments(bundleFloor);
            switchFragment(floorFragment, InteractiveFloorplanFragment.TAG, true, false);
        }
    }

    /**
     * Opens the system calendar's insert screen, filled in from the session rather than the
     * presentation. It uses the session title, the room title as the location, and the start and
     * end in epoch milliseconds. Location and times are added only when present.
     */
    public void addToCalendar() {
        ((MainActivity) getBaseActivity()).hideSplash = true;
        Intent calIntent = new Intent(Intent.ACTION_INSERT);

        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, session.getTitle());
        if (session.getRoom() != null) {
            calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, session.getRoom().getTitle());
        }
        if (session.getStarts_at() != null) {
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, session.getStarts_at().getTime());
        }

        if (session.getEnds_at() != null) {
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, session.getEnds_at().getTime());
        }
        startActivity(calIntent);
    }

    /**
     * Toggles this presentation in the personal programme of the first stored account, or of user
     * id 0 when there is none. An existing entry is removed, otherwise a new one is created. The
     * server is told only when online with a valid access token, and the local change is made in
     * every case without waiting for the server's reply.
     */
    public void addToPersonalProgramme() {

        int userID;
        account = getAccountDbAdapter().queryForFirst();
        if (account == null) {
            userID = 0;
        } else {
            userID = account.getId();
        }
        login = getLoginDbAdapter().queryForFirst();

        // The lookup is by presentation and user id. getView runs the same lookup to choose
        // between the add and remove labels.
        PersonalProgramm personalProgramme = getPersonalProgrammDbAdapter().getBySourceAndUser(presentation, userID);

        if (personalProgramme != null) {
            if (Utils.isConnectingToInternet(getActivity()) && ServiceHelper.isAccessTokenValid(login)) {
                // The remote delete sends the entry's source id. Its reply is only printed, or on
                // error its stack trace, and the local row is deleted right after subscribing.
                Observable<JsonObject> res = MEventsAPI.getService().deleteResourceFavourite(login.getAccess_token(),
                        personalProgramme.source_id, userID);
                res.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {

                                                                                                         public void call(JsonObject jsonObject) {

                                                                                                             System.out.println(jsonObject);


                                                                                                         }
                                                                                                     },
                        new Action1<Throwable>() {
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        },
                        new Action0() {
                            public void call() {
                            }
                        });

                getPersonalProgrammDbAdapter().deleteById(personalProgramme.getId());
                AlertUtils.showInfoAlertDialog(getActivity(), R.string.delete_presentation_success);
                // Redraws the list so the action row's label switches back to the add text.
                adapter.notifyDataSetChanged();
            } else {
                getPersonalProgrammDbAdapter().deleteById(personalProgramme.getId());
                AlertUtils.showInfoAlertDialog(getActivity(), R.string.delete_presentation_success);
                adapter.notifyDataSetChanged();

            }
        } else {


            if (Utils.isConnectingToInternet(getActivity()) && ServiceHelper.isAccessTokenValid(login)) {

                // The three callbacks are empty, so neither a reply nor a failure from the server
                // changes anything shown or stored.
                Observable<JsonObject> res = MEventsAPI.getService().saveResourceFavourite(login.getAccess_token(), presentation.getId(), userID);
                res.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                                                                                                         public void call(JsonObject jsonObject) {

                                                                                                         }
                                                                                                     },
                        new Action1<Throwable>() {
                            public void call(Throwable throwable) {

                            }
                        },
                        new Action0() {
                            public void call() {

                            }
                        });

                personalProgramme = new PersonalProgramm();
                personalProgramme.user_id = userID;
                personalProgramme.source_id = presentation.getId();
                personalProgramme.source_type = "presentation";
                // from_server is set only on the path where the save request was sent. The offline
                // branch below leaves it at its default.
                personalProgramme.from_server = true;
                personalProgramme.setStarts_at(presentation.getStarts_at());
                personalProgramme.setEnds_at(presentation.getEnds_at());
                // A session without a room makes getRoom() return null. The resulting exception is
                // swallowed and room_sort keeps its default, so the entry is still saved.
                try {
                    personalProgramme.setRoom_sort(session.getRoom().getSort());
                } catch (Exception e) {
                }
                // After the entry is saved, notifyDataSetChanged makes getView query it again and
                // show the remove label.
                getPersonalProgrammDbAdapter().saveOrUpdate(personalProgramme);
                AlertUtils.showInfoAlertDialog(getActivity(), R.string.add_presentation_success);
                adapter.notifyDataSetChanged();


            } else {
                personalProgramme = new PersonalProgramm();
                personalProgramme.user_id = userID;
                personalProgramme.source_id = presentation.getId();
                personalProgramme.source_type = "presentation";
                personalProgramme.setStarts_at(presentation.getStarts_at());
                personalProgramme.setEnds_at(presentation.getEnds_at());
                try {
                    personalProgramme.setRoom_sort(session.getRoom().getSort());
                } catch (Exception e) {
                }

                getPersonalProgrammDbAdapter().saveOrUpdate(personalProgramme);
                AlertUtils.showInfoAlertDialog(getActivity(), R.string.add_presentation_success);
                adapter.notifyDataSetChanged();

            }


        }

    }

    /**
     * Checks run in order before the comment editor opens. No connection shows an error, and no
     * stored login or account leads to the login screen. A valid token opens the editor directly.
     * Otherwise the app logs in again with the stored email and password and opens the editor on
     * success.
     */
    public void writeComment() {
        account = getAccountDbAdapter().queryForFirst();
        login = getLoginDbAdapter().queryForFirst();

        if (!Utils.isConnectingToInternet(getActivity())) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
        } else {
            if (login == null || account == null) {
                goToLogin();
            } else {
                if (ServiceHelper.isAccessTokenValid(login)) {
                    gotoCommentEditor();
                } else {


                    progressDialog = getLoadingProgress();
                    progressDialog.show();
                    // The credentials come from the stored Account. The call runs on the io
                    // scheduler and its callbacks on the main thread, so views can be touched
                    // inside them.
                    Observable<JsonObject> observable = MEventsAPI.getService().login(account.getEmail(), account.getPassword());
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<JsonObject>() {
                                           public void call(JsonObject jsonObject) {
                                               // The date deserializer is registered both for
                                               // java.util.Date and for java.sql.Date, the class
                                               // imported here as Date. Login date fields of either
                                               // type are therefore parsed.
                                               Gson gson = new GsonBuilder()
                                                       .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                                       .registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                                               // The stored login is cleaned before the new one is
                                               // saved, so the next queryForFirst reads the fresh
                                               // token. The local login below shadows the field,
                                               // which keeps its old value until the next method
                                               // reloads it.
                                               getLoginDbAdapter().clean();

                                               Login login = gson.fromJson(jsonObject, Login.class);
                                               getLoginDbAdapter().saveOrUpdate(login);
                                               // The progress dialog stays up here; the completion
                                               // callback that follows dismisses it.
                                               gotoCommentEditor();
                                           }
                                       },
                                    new Action1<Throwable>() {
                                        public void call(Throwable throwable) {
                                            // On error only this callback runs, not the completion
                                            // one, so the dialog must be dismissed here as well.
                                            progressDialog.dismiss();
                                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);

                                        }
                                    },
                                    new Action0() {
                                        public void call() {
                                            progressDialog.dismiss();

                                        }
                                    });


                }
            }
        }

    }

    /**
     * Passes this presentation's id with the source type presentation, the same pair that
     * identifies the presentation in personal programme entries.
     */
    public void gotoCommentEditor() {
        AddCommentFragment addFragment = new AddCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("source_id", presentationID);
        bundle.putString("source_type", "presentation");
        addFragment.setArguments(bundle);

        switchFragment(addFragment, AddCommentFragment.TAG, true, false);
    }

    public void goToLogin() {

        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // Marks, under the key original, that the login was started for adding a comment.
        bundle.putString("original", "add_comment");
        fragment.setArguments(bundle);
        switchFragment(fragment, LoginFragment.TAG, true, false);

    }

    /**
     * Requests one page of comments and merges it into the list. When offline it does nothing: no
     * dialog appears and the comments held stay as they are. Callers choose perPage and page. A
     * refresh asks for page 1 sized to cover what is held, and the end of a scroll asks for the
     * next page.
     */
    public void loadCommentFromServer(int perPage, int page) {

        if (Utils.isConnectingToInternet(getActivity())) {


            progressDialog = getLoadingProgress();
            progressDialog.show();
            Observable<JsonArray> observable = MEventsAPI.getService().getResourceComment(presentationID, perPage, page);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(
                                           new Action1<JsonArray>() {


                                               public void call(JsonArray jsonArray) {
                                                   // A null array leaves the list untouched. The
                                                   // completion callback still dismisses the dialog.
                                                   if(jsonArray!=null) {


                                                       Gson gson = new GsonBuilder().create();

                                                       // The anonymous TypeToken subclass keeps the generic
                                                       // type, an ArrayList of CommentInfo, so Gson builds
                                                       // CommentInfo objects rather than generic maps.
                                                       Type listType = new TypeToken<ArrayList<CommentInfo>>() {
                                                       }.getType();
                                                       // getItems returns the adapter's own list, so the
                                                       // rows added below already change what the adapter
                                                       // shows. setItems then only reassigns that same list
                                                       // and calls notifyDataSetChanged.
                                                       List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems = adapter.getItems();
                                                       List<CommentInfo> commentList = gson.fromJson(jsonArray, listType);
                                                       if (CollectionUtils.isNotEmpty(commentList)) {
                                                           for (CommentInfo commentInfo : commentList) {
                                                               // Ids seen before are skipped. For example, with 23
                                                               // comments held, a refresh returns 24, and only the
                                                               // one new id is appended. It goes at the very
                                                               // bottom, after the action rows.
                                                               if (!comments.containsKey(commentInfo.getId())) {
                                                                   comments.put(commentInfo.getId(), commentInfo);
                                                                   de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
                                                                   menuItem.title = "Comment";
                                                                   menuItem.object = commentInfo;
                                                                   menuGroupComment.addMenuItem(menuItem);
                                                                   menuItems.add(menuItem);


                                                               }
                                                           }
                                                       }


                                                       adapter.setItems(menuItems);
                                                   }

                                               }
                                           },

                                           new Action1<Throwable>() {


                                               // Any failure of the request shows the login_failed
                                               // message, and the dialog is dismissed here because
                                               // the completion callback does not run after an
                                               // error.
                                               public void call(Throwable throwable) {
                                                   progressDialog.dismiss();
                                                   AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);

                                               }
                                           },
                                           new Action0() {
                                               public void call() {
                                                   progressDialog.dismiss();


                                               }
                                           });
        }


    }

    /**
     * Public and without arguments, so the click listener would reach it for a row whose action is
     * viewWebCast.
     */
    public void viewWebCast() {
        Bundle bundle = new Bundle();
        bundle.putInt("presentation_id", presentation.getId());
        WebcastDetailFragment fragment = new WebcastDetailFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment, WebcastDetailFragment.TAG, true, false);
    }

    public void viewAbstract() {
        // Opens the abstract only when the presentation has an abstract id; otherwise an info
        // dialog is shown.
        if(presentation.getAbstract_id()!=null) {
            Bundle bundle = new Bundle();
            bundle.putInt("abstract_id", presentation.getAbstract_id());
            AbstractDetailFragment fragment = new AbstractDetailFragment();
            fragment.setArguments(bundle);
            switchFragment(fragment, AbstractDetailFragment.TAG, true, false);
        }else{
            AlertUtils.showInfoAlertDialog(getActivity(), R.string.abstract_empty);
        }

    }

    public void gotoSession() {
        ContentSessionDetailFragment fragment = new ContentSessionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("session_id", session.getId());
        fragment.setArguments(bundle);

        switchFragment(fragment, ContentSessionDetailFragment.TAG, true, false);
    }

    /**
     * Expects a view whose tag is the target User. Untagged views, or views tagged with anything
     * else, are ignored. The login checks and the re-login flow are the same as in writeComment,
     * but they end in the message editor instead of the comment editor.
     */
    public void sendMessage(View view) {


        if (view.getTag() != null && view.getTag() instanceof User) {
            // This local is never reassigned, so the anonymous callback below can capture it.
            User user = (User) view.getTag();

            account = getAccountDbAdapter().queryForFirst();
            login = getLoginDbAdapter().queryForFirst();

            if (!Utils.isConnectingToInternet(getActivity())) {
                AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
            } else {
                if (login == null || account == null) {
                    goToLogin();
                } else {
                    if (ServiceHelper.isAccessTokenValid(login)) {
                        gotoMessageEditor(user);
                    } else {


                        progressDialog = getLoadingProgress();
                        progressDialog.show();
                        Observable<JsonObject> observable = MEventsAPI.getService().login(account.getEmail(), account.getPassword());
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<JsonObject>() {
                                               public void call(JsonObject jsonObject) {
                                                   Gson gson = new GsonBuilder()
                                                           .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                                           .registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
                                                   getLoginDbAdapter().clean();

                                                   Login login = gson.fromJson(jsonObject, Login.class);
                                                   getLoginDbAdapter().saveOrUpdate(login);
                                                   gotoMessageEditor(user);
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            public void call(Throwable throwable) {
                                                progressDialog.dismiss();
                                                AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);

                                            }
                                        },
                                        new Action0() {
                                            public void call() {
                                                progressDialog.dismiss();

                                            }
                                        });


                    }
                }
            }

        }

    }

    public void gotoMessageEditor(User user) {
        AddMessageFragment fragment = new AddMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("to_user_id", user.getId());
        // The recipient's display name from getFullName1 is passed along with the id.
        bundle.putString("to_user_name", user.getFullName1());
        fragment.setArguments(bundle);
        switchFragment(fragment, AddMessageFragment.TAG, true, false);
    }

    /**
     * The view holders are stored as view tags. getView checks the tag's class before reusing a
     * view, because recycled views can come from any row type.
     */
    class PresentationTitleViewHolder {
        TextView tv_title;
        TextView tv_time;
        View v_color;
    }

    class AuthorViewHolder {
        TextView tv_title;
        TextView tv_name;
        ImageView iv_avatar;
        View iv_mail;
    }

    class SessionTitleViewHolder {
        TextView tv_title;
        TextView tv_time;
        View v_color;
    }

    class RoomViewHolder {
        TextView tv_name;
        View v_color;
    }

    class CommentViewHolder {

        TextView tv_user;
        TextView tv_comment;
        ImageView iv_user;
    }

    class IconViewHolder {
        TextView tv_title;
        ImageView iv_chair;
    }

    /**
     * Adapter for the grouped rows of the presentation detail list.
     */
    public class DetailsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        /**
         * The activity context passed in at construction. It serves for inflation and for the
         * files directory that holds the avatar cache.
         */
        private final Context mContext;
        private List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> mItems;
        private LayoutInflater mInflater;

        public DetailsListAdapter(Context context, List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems) {
            mContext = context;
            mInflater = LayoutInflater.from(context);

            mItems = menuItems;

        }

        /**
         * Returns the live list, not a copy. A caller that adds to it changes the adapter's
         * contents.
         */
        public List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> getItems() {
            return mItems;
        }

        /**
         * Any change to the list must be followed by notifyDataSetChanged, which this does.
         */
        public void setItems(List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems) {
            mItems = menuItems;
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            // Groups with hasHeader false get a fresh empty section view every time. Only real
            // headers reuse convertView through the HeaderViewHolder tag.
            HeaderViewHolder holder;
            View view = null;
            de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
            MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

            if (!menuItemGroup.isHasHeader()) {
                view = mInflater.inflate(R.layout.row_empty_section, parent, false);
            } else {
                if (convertView == null || convertView.getTag() == null) {
                    holder = new HeaderViewHolder();
                    convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
                    holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag();
                }

                // The header shows the group's text, set from string resources in onStart, not its
                // title.
                holder.text.setText(menuItemGroup.getText());
                view = convertView;

            }


            return view;

        }

        @Override
        public long getHeaderId(int position) {
            // rows of the same group share one header
            de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
            MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
            // The group's hashCode serves as the id. Groups built anew in onStart therefore bring
            // new header ids with them.
            return menuItemGroup.hashCode();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {



            de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
            MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

            View view;


            // The checks run in this order and the first match wins: Separator and Empty rows
            // before any group test, then the title row, authors, session, actions and comments.
            // Anything else renders as an empty section.
            if ("Separator".equalsIgnoreCase(menuItem.getTitle())) {
                view = mInflater.inflate(R.layout.row_empty_section, parent, false);
            } else if ("Empty".equalsIgnoreCase(menuItem.getTitle())) {
                view = mInflater.inflate(R.layout.row_empty_section, parent, false);
            } else if ("Information".equalsIgnoreCase(menuItemGroup.getTitle()) && "Title".equalsIgnoreCase(menuItem.getTitle())) {
                PresentationTitleViewHolder holder;

                // A recycled view is reused only when its tag holds this row's holder type.
                // Otherwise a fresh layout is inflated and tagged.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PresentationTitleViewHolder)) {
                    holder = new PresentationTitleViewHolder();
                    convertView = mInflater.inflate(R.layout.row_presentation_title, parent, false);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.v_color = convertView.findViewById(R.id.v_color);
                    convertView.setTag(holder);
                } else {
                    holder = (PresentationTitleViewHolder) convertView.getTag();
                }
                holder.tv_title.setText(presentation.getTitle());
                // The time comes from the presentation's own start and end, unlike the session row
                // below, which uses the session's.
                holder.tv_time.setText(DateTimeUtility.PrintStartTime(presentation.getStarts_at(), presentation.getEnds_at()));
                String color;
                int backgroundcolor = Color.TRANSPARENT;

                if (session.getContentSessionType() != null) {
                    color = session.getContentSessionType().getColor();
                    if(!Strings.isEmpty(color)) {
                        try {
                            // Color.parseColor throws on strings it cannot read. The stripe then
                            // stays fully transparent, as it is when the session
                            // type or its color is missing. For example, "#FF0000" yields
                            // 0xFFFF0000.
                            backgroundcolor = Color.parseColor(color);
                        } catch (Exception e) {
                        }
                    }
                }


                // Set on every bind, so a recycled stripe never keeps another row's colour.
                holder.v_color.setBackgroundColor(backgroundcolor);
                holder.v_color.invalidate();

                view = convertView;

            } else if ("Author".equalsIgnoreCase(menuItemGroup.getTitle())) {
                // The Separator row of this group was caught earlier, and every other row in the
                // group carries a User.
                User author = (User) menuItem.object;
                final AuthorViewHolder holder;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AuthorViewHolder)) {
                    holder = new AuthorViewHolder();
                    convertView = mInflater.inflate(R.layout.row_presentation_author, parent, false);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.iv_mail = convertView.findViewById(R.id.iv_mail);
                    convertView.setTag(holder);
                } else {
                    holder = (AuthorViewHolder) convertView.getTag();
                }
                holder.tv_name.setText(author.getFullName1());
                holder.tv_title.setText(author.getAcademic_title());
                // The mail icon is hidden on every author row.
                holder.iv_mail.setVisibility(View.GONE);


                // Avatars are cached in a users folder under the app's files directory, named by
                // user id plus .png. A missing file is downloaded once with Ion and then loaded
                // into the view. A file already present is loaded straight from disk. Without a
                // URL the fallback avatar is shown.
                String url = author.getProfile_image_url();
                if (!Strings.isEmpty(url)) {
                    String name = author.getId() + ".png";

                    File root;
                    File dir;

                    root = mContext.getFilesDir();
                    dir = new File(root, "users");


                    if (!dir.exists()) {
                        // mkdirs creates the users folder, and any missing parents, on first use.
                        dir.mkdirs();
                    }
                    File file = new File(dir, name);
                    if (!file.exists()) {
                        // download the avatar once into the local cache, then show it
                        Ion.with(getActivity()).load(url).write(file).setCallback(new FutureCallback<File>() {
                            ImageView imageView;

                            // init stores the holder's ImageView in the callback and returns the
                            // callback itself, so it can be passed straight to setCallback.
                            public FutureCallback<File> init(ImageView imageView) {
                                this.imageView = imageView;
                                return this;
                            }


                            @Override
                            public void onCompleted(Exception e, File result) {
                                // A failed download brings an exception and no file.
                                if (e == null) Ion.with(imageView).load(result.toURI().toString());
                            }
                        }.init(holder.iv_avatar));
                    } else {
                        Ion.with(holder.iv_avatar).load(file.toURI().toString());
                    }
                } else {
                    holder.iv_avatar.setImageResource(R.drawable.fallback_avatar);
                }


                view = convertView;

            } else if ("Session".equalsIgnoreCase(menuItemGroup.getTitle())) {
                // This group has two row kinds: the session title row and the Room Info row. Any
                // other title falls to the empty section below.
                if ("Session".equalsIgnoreCase(menuItem.getTitle())) {

                    SessionTitleViewHolder holder;

                    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SessionTitleViewHolder)) {
                        holder = new SessionTitleViewHolder();
                        convertView = mInflater.inflate(R.layout.row_content_session_title, parent, false);
                        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.v_color = convertView.findViewById(R.id.v_color);
                        convertView.setTag(holder);
                    } else {
                        holder = (SessionTitleViewHolder) convertView.getTag();
                    }
                    holder.tv_title.setText(session.getTitle());
                    holder.tv_time.setText(DateTimeUtility.PrintStartTime(session.getStarts_at(), session.getEnds_at()));

                    // The colour stripe is hidden on the session row, while the presentation title
                    // row shows it.
                    holder.v_color.setVisibility(View.GONE);


                    // Returns at once, skipping the shared return at the end.
                    return convertView;
                } else if ("Room Info".equalsIgnoreCase(menuItem.getTitle())) {
                    RoomViewHolder holder;


                    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RoomViewHolder)) {
                        holder = new RoomViewHolder();
                        convertView = mInflater.inflate(R.layout.row_program_type, parent, false);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                        // Text colour and stripe visibility are set only when the view is
                        // inflated. Reused holders keep them.
                        holder.tv_name.setTextColor((getResources().getColor(R.color.main)));
                        holder.v_color = convertView.findViewById(R.id.v_color);
                        holder.v_color.setVisibility(View.GONE);
                        convertView.setTag(holder);
                    } else {
                        holder = (RoomViewHolder) convertView.getTag();
                    }


                    // getRoom() is not null here, because the Room Info row is added only for a
                    // session with a room.
                    holder.tv_name.setText(session.getRoom().getTitle());
                    return convertView;
                }
                view = mInflater.inflate(R.layout.row_empty_section, parent, false);
            } else if ("Actions".equalsIgnoreCase(menuItemGroup.getTitle())) {
                IconViewHolder holder;



                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof IconViewHolder)) {
                    holder = new IconViewHolder();
                    convertView = mInflater.inflate(R.layout.row_chair, parent, false);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.iv_chair = (ImageView) convertView.findViewById(R.id.iv_chair);
                    // The tint is applied once, at inflation. SRC_ATOP draws the main colour over
                    // the icon's opaque pixels, so every action icon shows in that colour.
                    holder.iv_chair.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_ATOP);
                    convertView.setTag(holder);
                } else {
                    holder = (IconViewHolder) convertView.getTag();
                }
                // The label is recomputed from the database on every bind. If an entry exists for
                // this presentation and the current user (user 0 without an account), the remove
                // text shows; otherwise the add text.
                if ("AddToPersonalProgramme".equalsIgnoreCase(menuItem.getTitle())) {
                    int userID;
                    account = getAccountDbAdapter().queryForFirst();
                    if (account == null) {
                        userID = 0;
                    } else {
                        userID = account.getId();
                    }

                    PersonalProgramm personalProgramme = getPersonalProgrammDbAdapter().getBySourceAndUser(presentation, userID);
                    if (personalProgramme != null) {
                        holder.tv_title.setText(getText(R.string.remove_from_personal_program));
                    } else {
                        holder.tv_title.setText(menuItem.getText());
                    }

                } else {
                    holder.tv_title.setText(menuItem.getText());
                }

                Drawable drawable = null;
                if (!Strings.isEmpty(menuItem.getIcon())) {
                    drawable = ImageUtility.getDrawable(getActivity(), menuItem.getIcon());

                }
                // Falls back to a blank drawable when the row names no icon or the name is not
                // found, so a recycled row never keeps a previous icon.
                if (drawable == null) {
                    drawable = getResources().getDrawable(R.drawable.blank);
                }

                holder.iv_chair.setImageDrawable(drawable);

                view = convertView;
            } else {
                if ("Comments".equalsIgnoreCase(menuItemGroup.getTitle())) {
                    // Comment rows carry a CommentInfo parsed from the server's JSON.
                    CommentInfo commentInfo = (CommentInfo) menuItem.object;
                    CommentViewHolder holder;

                    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CommentViewHolder)) {
                        holder = new CommentViewHolder();
                        convertView = mInflater.inflate(R.layout.row_comment, parent, false);
                        holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
                        holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                        holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
                        convertView.setTag(holder);
                    } else {
                        holder = (CommentViewHolder) convertView.getTag();
                    }

                    // Any exception while binding, such as a comment without user or body data, is
                    // swallowed, and the row renders as the empty section below.
                    try {

                        holder.tv_user.setText(commentInfo.getUser().getBody().getScreen_name());
                        holder.tv_comment.setText(commentInfo.getBody().getText());

                        // Comment avatars use the same users folder and the same id-based file
                        // name as author avatars.
                        String url = commentInfo.getUser().getBody().getProfile_image_url();
                        if(!Strings.isEmpty(url)) {
                            String name = commentInfo.getUser().getId() + ".png";

                            File root;
                            File dir;

                            root = mContext.getFilesDir();
                            dir = new File(root, "users");


                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(dir, name);
                            if (!file.exists()) {
                                Ion.with(getActivity()).load(url).write(file).setCallback(new FutureCallback<File>() {
                                    ImageView imageView;

                                    public FutureCallback<File> init(ImageView imageView) {
                                        this.imageView = imageView;
                                        return this;
                                    }


                                    @Override
                                    public void onCompleted(Exception e, File result) {
                                        if (e == null) Ion.with(imageView).load(result.toURI().toString());
                                    }
                                }.init(holder.iv_user));
                            } else {
                                Ion.with(holder.iv_user).load(file.toURI().toString());
                            }
                        }else{
                            holder.iv_user.setImageResource(R.drawable.fallback_avatar);
                        }


                        return convertView;

                    } catch (Exception e) {
                    }


                }

                // Reached by unknown group titles and by comment rows whose binding threw.
                view = mInflater.inflate(R.layout.row_empty_section, parent, false);
            }

            return view;

        }

    }

    /**
     * Holds the title view of a section header, found once and reused through the view's tag.
     */
    class HeaderViewHolder {
        TextView text;
    }
}
