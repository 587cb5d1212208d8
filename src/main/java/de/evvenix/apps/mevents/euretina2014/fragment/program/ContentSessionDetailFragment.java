/*
 * Shows one conference session as a sectioned, collapsible list and handles the user's actions on
 * it. onStart loads the session, its type, room, chairs and resources from the local database
 * adapters. It then builds one flat list of view-model MenuItems, each tied to a MenuItemGroup.
 * DetailsListAdapter picks each row's layout from the group title and item title, and uses the
 * group's hashCode as the sticky header id. A tap on a row with an action string calls the public
 * no-argument method of that name by reflection; Presentations and Chairs rows open detail
 * fragments. Comments are fetched from the server page by page through RxJava, first on onDisplay
 * and then whenever the list comes to rest at its end, and are appended to the adapter's list.
 * refreshContent and the scroll check use adapter and menuGroupComment, which only onStart
 * creates.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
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

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.roboguice.shaded.goole.common.base.Function;
import org.roboguice.shaded.goole.common.base.Joiner;
import org.roboguice.shaded.goole.common.collect.Iterables;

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
 * onStart hands this instance to setOnDisplay, which makes onDisplay the entry point for the first
 * comment load.
 */
public class ContentSessionDetailFragment extends BaseFragment implements BaseFragment.OnDisplay{
	
	public static final String TAG = ContentSessionDetailFragment.class.getSimpleName();
	/**
	 * RoboGuice fills this field and the next one from the layout inflated in onCreateView, so
	 * they are used from onStart onwards.
	 */
	@InjectView(R.id.lvContent) private ExpandableStickyListHeadersListView lvContent;
	@InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
	private RoomDbAdapter roomDbAdapter;
	private UserDbAdapter userDbAdapter;
	private SessionDbAdapter sessionDbAdapter;
	private ResourceDbAdapter resourceDbAdapter;
	private ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;

	/**
	 * Loaded in onStart, which also attaches the type, room, chair list and resource list to it;
	 * getView and every action method read from this object.
	 */
	private Session session;
	/**
	 * Read from the "session_id" argument; used as the id for comment requests and as source_id
	 * for a new comment.
	 */
	private int sessionID;
	private DetailsListAdapter adapter;
    /**
     * Every comment row joins this one group, so all comments share a single "Comments" sticky
     * header that sits after the other sections.
     */
    MenuItemGroup  menuGroupComment;
	/**
	 * Keyed by comment id in arrival order. Only comments whose id is not yet a key become new
	 * rows, and the map's size sets the next page number in loadMoreComments.
	 */
	LinkedHashMap<Integer, CommentInfo> comments = new LinkedHashMap<Integer, CommentInfo>();
    /**
     * Shared by writeComment and loadCommentFromServer; each call replaces the field, and the Rx
     * callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Re-read from the database in addToPersonalProgramme and writeComment, and by getView for the
     * personal-programme row.
     */
    private Account account;
    Login login;
    /**
     * Set by the scroll listener in onStart; isScrollCompleted compares them with the adapter
     * count.
     */
    int currentFirstVisibleItem;
    int currentScrollState;
    int currentVisibleItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false); the container adds it.
        return inflater.inflate(R.layout.fragment_content_session_detail, container, false);
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.clear();
        // Constant.SEARCH is the case handled in onOptionsItemSelected. menu.clear() drops any items
        // added before this fragment prepares the menu.
        MenuItem menuItemSearch = menu.add(Menu.NONE, Constant.SEARCH, Menu.NONE, R.string.search);
        menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItemSearch.setIcon(R.drawable.nav_search_white);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        // The search item is treated as consumed; other ids go to the superclass, whose result is
        // returned.
        boolean ret = true;

        switch(item.getItemId()){
            case Constant.SEARCH:
                search();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    @Override
	public void onDisplay()
	{
        // Starts comment loading each time the fragment is displayed.
        refreshContent();


	}

    private void refreshContent() {
        // Posting with zero delay defers the work to a later pass of the calling thread's message
        // loop, after the current callback has returned.
        new Handler().postDelayed(new Runnable() {@Override public void run() {

            // Clearing the map makes every comment count as new again and restarts paging at page
            // 1.
            comments.clear();
            loadCommentFromServer(Constant.CommentPageSize, 1);
            // Runs as soon as the request has been started, not when it finishes, because
            // loadCommentFromServer only subscribes and returns.
            mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Registers this fragment's onDisplay with BaseFragment before anything else in onStart.
        setOnDisplay(this);
        setHasOptionsMenu(true);
        
        setTitle(getString(R.string.session));
        sessionDbAdapter = getSessionDbAdapter();
        contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();
        roomDbAdapter  = getRoomDbAdapter();
        userDbAdapter  = getUserDbAdapter();
        resourceDbAdapter = getResourceDbAdapter();
        
        // The fragment must be created with arguments holding "session_id"; getInt gives 0 when
        // that key is absent.
        Bundle extras = getArguments();
        sessionID = extras.getInt("session_id");
        
        // The result is used without a null check, so the id must exist in the local session
        // table.
        session = sessionDbAdapter.queryForId(sessionID);
        // The type and room are attached here because getView reads the type's colour and the room
        // title from the session object.
        session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id()));
        session.setRoom(roomDbAdapter.queryForId(session.getRoom_id()));
        
        // Sends or stores one statistics hit every time onStart runs.
        sendPiwikCall();
        
        // Build Menu
        List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems =new ArrayList<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem>(); 
        
        // --- Main Menu ---
        MenuItemGroup menuGroup = new MenuItemGroup();
        // Group titles act as type keys: getView and the click listener compare them
        // case-insensitively with "Information", "Chairs", "Actions", "Presentations" and
        // "Comments". A group with hasHeader false gets an empty section row as its header.
        menuGroup.title = "Information";
        menuGroup.hasHeader = false;
        
        de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        // The item title "Title" makes getView use the session title layout, showing the time
        // range and type colour.
        menuItem.title = "Title";
        menuItem.text = session.getTitle();
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);
        
        // The room row exists only when a room was found, so getView and gotoRoom can read the
        // room title without a null check.
        if(session.getRoom() != null){
        	 menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
             menuItem.title = "Room Info";
             menuItem.text = session.getRoom().getTitle();
             // An action string must match the name of a public no-argument method of this class,
             // because the click listener finds the method by reflection.
             menuItem.action = "gotoRoom";
             menuGroup.addMenuItem(menuItem);
             menuItems.add(menuItem);
        }
        // Chairs come from the local database; the group is only built when the list is non-empty,
        // so no empty header appears.
        session.setChairPersonList(userDbAdapter.getChairPersonListByContentSessionID(session.getId()));
        if(CollectionUtils.isNotEmpty(session.getChairPersonList())){
        	// --- Chairs Menu ---
            menuGroup = new MenuItemGroup();
            menuGroup.title = "Chairs";
            menuGroup.text = this.getString(R.string.chairs);
            menuGroup.hasHeader = true;
            for(User user: session.getChairPersonList()){
            	menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
            	// The row holds the User itself; getView casts it back to show the name and
            	// avatar, and the click listener reads its id.
            	menuItem.object = user;
                menuGroup.addMenuItem(menuItem);
                menuItems.add(menuItem);
            }
        }
       
        // next menuGroup
        menuGroup = new MenuItemGroup();
        menuGroup.title = "Actions";
        menuGroup.hasHeader = false;
        
        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        // A "Separator" row has no action and renders as an empty section row, so a tap on it does
        // nothing.
        menuItem.title = "Separator";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);
        // The evaluate row is skipped when the link is empty or holds the literal text "null".
        if (!Strings.isEmpty(session.getEvaluation_link()) && !"null".equals(session.getEvaluation_link())) {
            menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
            menuItem.text = getString(R.string.evaluate).toUpperCase();
            menuItem.isBold = true;
            // getView turns the icon name into a drawable with ImageUtility.getDrawable and falls
            // back to R.drawable.blank when that gives null.
            menuItem.icon = "evaluate";
            menuItem.action = "evaluate";
            menuGroup.addMenuItem(menuItem);
            menuItems.add(menuItem);
        }

        menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
        menuItem.text = getString(R.string.add_to_calendar);
        menuItem.icon = "sessions_today_white";
        menuItem.action = "addToCalendar";
        menuGroup.addMenuItem(menuItem);
        menuItems.add(menuItem);

		menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
		// This title makes getView look up the personal programme on each bind, so the label reads
		// "remove" once the session has been added.
		menuItem.title = "AddToPersonalProgramme";
		menuItem.text = getString(R.string.add_to_personal_program);
		menuItem.icon = "sessions_today_white";
		menuItem.action = "addToPersonalProgramme";
		menuGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);
        
        // Resources are loaded from the local database; the section is only built when at least
        // one exists.
        session.setResourceList(resourceDbAdapter.getListByContentSessionID(session.getId()));
        if(CollectionUtils.isNotEmpty(session.getResourceList())){
        	// --- Resource Menu ---
            menuGroup = new MenuItemGroup();
            menuGroup.title = "Presentations";
            menuGroup.text = this.getString(R.string.presentations);
            menuGroup.hasHeader = true;
            
            for(int i = 0; i < session.getResourceList().size(); i++) {
            	Resource resource = session.getResourceList().get(i);
            	menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
            	menuItem.object = resource;
            	// Drives the "Presentation #n" label, where n is index + 1; for example, the third
            	// resource shows #3.
            	menuItem.index = i;
                menuGroup.addMenuItem(menuItem);
                menuItems.add(menuItem);
			}
        }

        // --- Comments Menu --- (rows are added by loadCommentFromServer)
        menuGroupComment = new MenuItemGroup();
        menuGroupComment.title = "Comments";
        menuGroupComment.text = this.getString(R.string.comments);
        menuGroupComment.hasHeader = true;

        // The adapter keeps this same list object; loadCommentFromServer later appends to it
        // through getItems.
        adapter = new DetailsListAdapter(getActivity(), menuItems);

        // set adapter
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = (de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem)adapter.getItem(position);
				MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
				String action = menuItem.getAction();
				// A row with an action always goes to reflection, even in the Presentations or
				// Chairs group; only rows without an action fall back to the group title.
				if(!Strings.isEmpty(action)){
					// actions are names of public methods of this fragment
					try {
						// getMethod finds only public methods, inherited ones included, with an
						// exact name and no parameters. A missing method or an exception thrown
						// inside it is caught, printed and the tap ignored.
						Method method = ContentSessionDetailFragment.this.getClass().getMethod(action);
						method.invoke(ContentSessionDetailFragment.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if("Presentations".equalsIgnoreCase(menuItemGroup.getTitle())){
					// Any failure while opening the presentation, such as a cast error on
					// menuItem.object, is swallowed and nothing happens.
					try{
						PresentationDetailFragment fragment = new PresentationDetailFragment();
						Resource resource = (Resource)menuItem.object;
						Bundle bundle = new Bundle();
						bundle.putInt("presentation_id", resource.getId());
						fragment.setArguments(bundle);
						switchFragment(fragment, PresentationDetailFragment.TAG, true, false);
					}catch(Exception e){}
				}else if("Chairs".equalsIgnoreCase(menuItemGroup.getTitle())){
					User user = (User)menuItem.object;
					Bundle bundle = new Bundle();
					// PresenterDetailFragment receives the chair's user id under "user_id".
					bundle.putInt("user_id",user.getId());
					PresenterDetailFragment fragment = new PresenterDetailFragment();
					fragment.setArguments(bundle);
					switchFragment(fragment, PresenterDetailFragment.TAG, true, false);
				}
			}});

        lvContent.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener()
        {
            @Override
            public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int itemPosition, long id, boolean currentlySticky)
            {
                // The id is the header id from getHeaderId, the group's hashCode, so a tap
                // collapses or expands all rows of that group together.
                if(lvContent.isHeaderCollapsed(id))
                    lvContent.expand(id);
                else
                    lvContent.collapse(id);
            }
        });

        // onScroll only records positions; the end-of-list check runs on scroll state changes, so
        // it fires once scrolling stops.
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


    private void isScrollCompleted() {
        // True when the last visible item is the adapter's last item. For example, first visible 5
        // plus 8 visible equals a count of 13. The count > 0 check keeps an empty list from
        // matching 0 + 0.
        if (currentFirstVisibleItem + currentVisibleItemCount == adapter.getCount() && adapter.getCount() > 0 ) {
            // Loading waits for the idle state, so a fling that reaches the end requests more only
            // after it stops.
            if(this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                loadMoreComments();
            }
		}
	}

	 public void loadMoreComments(){
        // The page number comes from how many distinct comments are already held, at
        // Constant.CommentPageSize (10) per page. For example, 20 comments gives page 3 and 25 also
        // gives page 3. A page that is fetched again does no harm, because the id check while
        // loading skips comments already seen.
        int page = comments.size()/Constant.CommentPageSize + 1;
        loadCommentFromServer(Constant.CommentPageSize, page);
	}
	 
	 /**
	  * Opened from the action bar search item.
	  */
	 public void search(){
		 SearchFragment fragment = new SearchFragment();
		 switchFragment(fragment, SearchFragment.TAG, true, false);
	 }
	 
	 public void gotoRoom(){
		 if(session.getRoom() != null){
			 // The floor result is used without a null check, so the room must belong to a floor
			 // in the local database.
			 Floor floor = getFloorDbAdapter().getByRoomID(session.getRoom().getId());
			 InteractiveFloorplanFragment floorFragment = new InteractiveFloorplanFragment();
			 Bundle bundle = new Bundle();
			 bundle.putInt("floor_id", floor.getId());
			 bundle.putInt("room_id", session.getRoom().getId());
			 floorFragment.setArguments(bundle);
			 switchFragment(floorFragment, InteractiveFloorplanFragment.TAG, true, false);
		 }
	 }
	 
	 public void evaluate() {
		 // Only reachable from the evaluate row, which exists only when the link is non-empty and
		 // not "null".
		 showWebView(session.getEvaluation_link());
	 }
	 
	 public void addToCalendar(){
			((MainActivity)this.getBaseActivity()).hideSplash = true;
			// ACTION_INSERT on Events.CONTENT_URI opens a calendar app's new-event screen with
			// these extras filled in. Times go as epoch milliseconds, and any missing value is
			// left for the user to enter.
			Intent calIntent = new Intent(Intent.ACTION_INSERT);
			calIntent.setData(CalendarContract.Events.CONTENT_URI);
			calIntent.putExtra(CalendarContract.Events.TITLE, session.getTitle());
			if(session.getRoom() != null){
				calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, session.getRoom().getTitle());
			}

			if(session.getStarts_at() != null){
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, session.getStarts_at().getTime());
			}
			if(session.getEnds_at() != null){
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, session.getEnds_at().getTime());
			}
			startActivity(calIntent);
		}
	 
	 public void addToPersonalProgramme(){
			// Account and login are re-read on each tap, so a login made after onStart is picked
			// up.
			account = getAccountDbAdapter().queryForFirst();
			login = getLoginDbAdapter().queryForFirst();
			// Without a stored account the entry is keyed to user 0, so entries made while logged
			// out are found again under 0.
			int accountID  = 0;
			if(account == null){
				accountID = 0;
			}else{
				accountID = account.getId();
			}
			// An existing entry for this session and user turns the tap into a removal; otherwise
			// the session is added.
			PersonalProgramm programme = getPersonalProgrammDbAdapter().getBySourceAndUser(session, accountID);
			if(programme != null){
				// The server is only told when online with a valid access token; otherwise only
				// the local table changes.
				if (Utils.isConnectingToInternet(getActivity()) && ServiceHelper.isAccessTokenValid(login)) {
					// The request runs on the io scheduler and its result is only printed. The
					// local delete below runs at once without waiting, so the local state changes
					// whether or not the server call succeeds.
					Observable<JsonObject> observable =  MEventsAPI.getService().deleteContentsessionFavourite(login.getAccess_token(), programme.source_id, accountID);
					observable.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<JsonObject>() {
								@Override public void call(JsonObject jsonObject) {
                                    System.out.println(jsonObject);
								}
							}, new Action1<Throwable>() {
								@Override public void call(Throwable throwable) {
									throwable.printStackTrace();
								}
							}, new Action0() {
								@Override public void call() {

								}
							});
					getPersonalProgrammDbAdapter().deleteById(programme.getId());
					AlertUtils.showInfoAlertDialog(getActivity(),R.string.delete_programme_success);
					// Rebinding makes getView query the programme again, which switches the row
					// label back to the add text.
					adapter.notifyDataSetChanged();
				}else{
					// Offline or without a valid token the entry is removed locally only.
					getPersonalProgrammDbAdapter().deleteById(programme.getId());
			        AlertUtils.showInfoAlertDialog(getActivity(),R.string.delete_programme_success);
			        adapter.notifyDataSetChanged();

				}
			}else{

				if (Utils.isConnectingToInternet(getActivity()) && ServiceHelper.isAccessTokenValid(login)) {
					// The save request is sent and its callbacks are empty; the local entry is
					// written straight after, without waiting for the response.
					Observable<JsonObject> observable =  MEventsAPI.getService().saveContentsessionFavourite(login.getAccess_token(), session.getId(), accountID);
					observable.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<JsonObject>() {
								@Override public void call(JsonObject jsonObject) {

								}
							}, new Action1<Throwable>() {
								@Override public void call(Throwable throwable) {

								}
							}, new Action0() {
								@Override public void call() {

								}
							});
					// from_server is set to true only on this online path; the offline branch
					// below leaves it at its default.
					PersonalProgramm personalProgramm= new PersonalProgramm();
					personalProgramm.user_id = accountID;
					personalProgramm.source_id = session.getId();
					// The same "contentsession" type that gotoCommentEditor sends with a new
					// comment.
					personalProgramm.source_type = "contentsession";
					personalProgramm.from_server = true;
					personalProgramm.setStarts_at(session.getStarts_at());
					personalProgramm.setEnds_at(session.getEnds_at());
					if(session.getRoom() != null){
						// The room's sort value is copied only when a room exists; otherwise the
						// field keeps its default.
						personalProgramm.setRoom_sort(session.getRoom().getSort());
					}
					getPersonalProgrammDbAdapter().saveOrUpdate(personalProgramm);
					AlertUtils.showInfoAlertDialog(getActivity(), R.string.add_presentation_success);
					adapter.notifyDataSetChanged();
				}else{
					PersonalProgramm personalProgramm= new PersonalProgramm();
					personalProgramm.user_id = accountID;
					personalProgramm.source_id = session.getId();
					personalProgramm.source_type = "contentsession";
					personalProgramm.setStarts_at(session.getStarts_at());
					personalProgramm.setEnds_at(session.getEnds_at());
					if(session.getRoom() != null){
						personalProgramm.setRoom_sort(session.getRoom().getSort());
					}
					getPersonalProgrammDbAdapter().saveOrUpdate(personalProgramm);
					AlertUtils.showInfoAlertDialog(getActivity(), R.string.add_programme_success);
					adapter.notifyDataSetChanged();
				}
			}
		}
	 
	 public void writeComment(){
        account= getAccountDbAdapter().queryForFirst();
	    login  = getLoginDbAdapter().queryForFirst();
		// Checks run in order: no connection shows an error; no stored login or account opens the
		// login screen; an invalid token logs in again with the stored credentials; otherwise the
		// editor opens at once.
		if(!Utils.isConnectingToInternet(getActivity())){
			AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
        }else if(login == null||account == null){
			goToLogin();
        }else if(!ServiceHelper.isAccessTokenValid(login)){
            progressDialog = getLoadingProgress();
            progressDialog.show();
            // Logs in again with the stored email and password; the editor opens only after the
            // new login has been saved.
            Observable<JsonObject> observable =  MEventsAPI.getService().login(account.getEmail(),account.getPassword());
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonObject>() {
                        @Override public void call(JsonObject jsonObject) {

                            // The deserializer is registered for both java.util.Date and
                            // java.sql.Date so date fields of Login parse whichever type they use.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
                                    .registerTypeAdapter(Date.class, new DateTimeDeserializer())
                                    .create();
                            // The old rows are cleaned before saving, so queryForFirst later
                            // returns this new login.
                            getLoginDbAdapter().clean();
                            Login login = gson.fromJson(jsonObject, Login.class);
                            getLoginDbAdapter().saveOrUpdate(login);
                            // Opens the editor in onNext; the dialog is dismissed later in
                            // onCompleted.
                            gotoCommentEditor();
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            // A failed login closes the dialog and shows the login_failed message;
                            // the editor is not opened.
                            progressDialog.dismiss();
                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                        }
                    }, new Action0() {
                        @Override public void call() {
                            progressDialog.dismiss();
                        }
                    });


        }else{
                gotoCommentEditor();
        }
	 }
	 public void gotoCommentEditor(){
		 AddCommentFragment addFragment = new AddCommentFragment();
		 Bundle bundle = new Bundle();
		 // The comment is tied to this session by id and the type "contentsession".
		 bundle.putInt("source_id", sessionID);
		 bundle.putString("source_type", "contentsession");
		 addFragment.setArguments(bundle);
		 switchFragment(addFragment, AddCommentFragment.TAG, true, false);
	 }
	 
	 public void goToLogin(){
		 LoginFragment fragment = new LoginFragment();
		 Bundle bundle = new Bundle();
		 bundle.putString("original", "add_comment"); 
		 fragment.setArguments(bundle);
		 switchFragment(fragment, LoginFragment.TAG, true, false);
	}
	 
	 public void loadCommentFromServer(final int perPage, final int page) {
        // Offline, nothing happens: no dialog, no request and no message.
        if (Utils.isConnectingToInternet(getActivity())) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
            // Pages are 1-based: refreshContent asks for page 1 and loadMoreComments for size /
            // page size + 1.
            Observable<JsonArray> observable =  MEventsAPI.getService().getSessionComment(sessionID, perPage, page);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonArray>() {
                        @Override public void call(JsonArray jsonArray) {
							if (jsonArray != null) {
								// A TypeToken is needed because the generic type of
								// ArrayList<CommentInfo> is erased at runtime, so Gson could not
								// build CommentInfo objects from a plain class.
								Gson gson = new GsonBuilder().create();
								Type listType = new TypeToken<ArrayList<CommentInfo>>() {}.getType();

								// This is the adapter's own list, so rows added below go straight
								// into what the list shows.
								List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> menuItems = adapter.getItems();

								List<CommentInfo> commentList = gson.fromJson(jsonArray, listType);
								if (CollectionUtils.isNotEmpty(commentList)) {
									for (CommentInfo commentInfo : commentList) {
										// An id already in the map is skipped, so a page fetched
										// twice adds no duplicate rows.
										boolean isNew = !comments.containsKey(commentInfo.getId());
										if (isNew) {
											comments.put(commentInfo.getId(), commentInfo);

											de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = new de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem();
											menuItem.title = "Comment";
											menuItem.object = commentInfo;
											// Joining menuGroupComment gives the row the
											// "Comments" group title, which routes it to the
											// comment layout and the comments header.
											menuGroupComment.addMenuItem(menuItem);
											menuItems.add(menuItem);
										}
									}
								}
                                // Called even when nothing was added; with the same list object it
                                // only notifies the list view to redraw.
                                adapter.setItems(menuItems);
							}

                        	
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            // Any request or parse error closes the dialog and shows
                            // R.string.login_failed.
                            progressDialog.dismiss();
                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);

                        }
                    }, new Action0() {
                        @Override public void call() {
                            // onCompleted closes the dialog after a successful page.
                            progressDialog.dismiss();
                        }
                    });
        }
	 }
	 
	 public void sendPiwikCall(){
			// Any exception is caught and ignored, so a statistics failure never stops onStart.
			try{
				// Asks the activity for the statistics URL of the "Programm" screen; an empty
				// result means nothing is sent or stored.
				String url = getBaseActivity().getStatisticUrl("Programm", null);
				if(!Strings.isEmpty(url)){
					if(Utils.isConnectingToInternet(getBaseActivity())){
						// The activity's RequestQueue.
						RequestQueue queue = getBaseActivity().getRequestQueue();

						// Request a string response from the provided URL.
						StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						    new Response.Listener<String>() {
						        @Override
						        public void onResponse(String response) {

						        }
						    }, new Response.ErrorListener() {
						        @Override
						        public void onErrorResponse(VolleyError error) {

						        }
						    });

						// Add the request to the RequestQueue.
						queue.add(stringRequest);
					}else{
						// Offline, the URL is saved as a Statistic row in the local database
						// instead of being requested.
						Statistic statistic = new Statistic();
						statistic.setUrl(url);
						getStatisticDbAdapter().saveOrUpdate(statistic);
					}
				}
			}catch(Exception e){

			}
		}
	 
	 /**
	  * Serves the rows and their sticky headers from one list of MenuItems; each item's group
	  * supplies both the header and the row type.
	  */
	 public class DetailsListAdapter extends BaseAdapter  implements StickyListHeadersAdapter{
	
		/**
		 * The same list object the fragment built in onStart, which loadCommentFromServer appends
		 * to.
		 */
		private List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> mItems;
		private LayoutInflater mInflater;	
		private final Context mContext;

		public DetailsListAdapter(Context context, List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> items) {
			mContext = context;
			mInflater= LayoutInflater.from(context);
			mItems = items;
		 }

		public List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> getItems() {
			return mItems;
		}

		/**
		 * Swaps the list reference and redraws the list.
		 */
		public void setItems(List<de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem> items) {
			this.mItems = items;
			this.notifyDataSetChanged();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			 View ret = null;
			 de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
			 
			 HeaderViewHolder holder;
			 MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			 
			 // A group without a header gets a freshly inflated empty row each time, with no
			 // recycling.
			 if(!menuItemGroup.isHasHeader()){
				 ret = mInflater.inflate(R.layout.row_empty_section, parent, false);
			 }else{
				 // Empty header rows carry no tag, so a recycled one is never reused as a titled
				 // header and a new one is inflated instead.
				 if (convertView == null || convertView.getTag() == null) {
		             holder = new HeaderViewHolder();
		             convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
		             holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
		             convertView.setTag(holder);
		         } else{
		             holder = (HeaderViewHolder) convertView.getTag();
		         }
		         String headerText = menuItemGroup.getText();
		         holder.text.setText(headerText);
		         ret = convertView;
			 }
 
	       
			return ret;
		}
		
		@Override
		public long getHeaderId(int position) {
			de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			// Items of one group instance share this id. StickyListHeaders starts a new header
			// wherever the id changes between neighbouring items, so each group's rows must stay
			// next to each other in mItems.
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
			// Ids are positions, so they change whenever rows are inserted before a given row.
			return position;
		}
		
		/**
		 * Each row type has its own holder class, and getView checks instanceof before reusing a
		 * view, because recycled views may come from another row type of this mixed list.
		 */
		class SessionTitleViewHolder {
	         TextView tv_title;
	         TextView tv_time;
	         View v_color;
	    }
		
		class RoomViewHolder {
	         TextView tv_name;
	         View v_color;
	    }
		
		class PresentationViewHolder {
	         TextView tv_main_author_name;
	         TextView tv_title;
	         TextView tv_description;
	         TextView tv_time;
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
		
		class UserViewHolder {
	         TextView tv_title;
	         ImageView iv_chair;
	    }

		class HeaderViewHolder {
			TextView text;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;
			de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			  
			// Separator and Empty titles are checked before any group, so such items render as
			// empty rows in every group.
			if("Separator".equalsIgnoreCase(menuItem.getTitle())){
				ret = mInflater.inflate(R.layout.row_empty_section, parent, false);
				return ret;
			}else if("Empty".equalsIgnoreCase(menuItem.getTitle())){
				ret = mInflater.inflate(R.layout.row_empty_section, parent, false);
				return ret;
			}else if("Information".equalsIgnoreCase(menuItemGroup.getTitle())){
				// title
				if("Title".equalsIgnoreCase(menuItem.getTitle())){
					SessionTitleViewHolder holder;
					// A recycled view is reused only if its tag is this holder type; a view from
					// any other row type is replaced by a new inflation.
					if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SessionTitleViewHolder)) {
			            holder = new SessionTitleViewHolder();
			            convertView = mInflater.inflate(R.layout.row_content_session_title, parent, false);
			            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			            holder.v_color = convertView.findViewById(R.id.v_color);
			            convertView.setTag(holder);
			        } else{
			            holder = (SessionTitleViewHolder) convertView.getTag();
			        }
					
					holder.tv_title.setText(session.getTitle());
					// The time text comes from the session's start and end times through
					// DateTimeUtility.PrintStartTime.
					holder.tv_time.setText(DateTimeUtility.PrintStartTime(session.getStarts_at(), session.getEnds_at()));
					// Fully transparent when the session has no type, no colour, or a colour string
					// that Color.parseColor rejects.
					int backgroundcolor = Color.TRANSPARENT;
	            	if(session.getContentSessionType() != null){
						String color =session.getContentSessionType().getColor();
						if(!Strings.isEmpty(color)){
							try{
								backgroundcolor = Color.parseColor(color);
							}catch(Exception e){

							}
						}
	            	}
	            	// Set on every bind, so a recycled view never keeps the colour of an earlier
	            	// session.
	            	holder.v_color.setBackgroundColor(backgroundcolor);
	            	holder.v_color.invalidate();
	            	return convertView;
				}else if("Room Info".equalsIgnoreCase(menuItem.getTitle())){
					RoomViewHolder holder;
					if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RoomViewHolder)) {
			            holder = new RoomViewHolder();
			            convertView = mInflater.inflate(R.layout.row_program_type, parent, false);
			            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
			            // The title colour and hidden colour bar are set once at inflation;
			            // recycled RoomViewHolder views keep them.
			            holder.tv_name.setTextColor(getResources().getColor(R.color.main));
			            holder.v_color = convertView.findViewById(R.id.v_color);
			            holder.v_color.setVisibility(View.GONE);
			            convertView.setTag(holder);
			        } else{
			            holder = (RoomViewHolder) convertView.getTag();
			        }
					// The room row is only built when the room is non-null, so getRoom is not
					// checked here.
					holder.tv_name.setText(session.getRoom().getTitle());
					return convertView;
				}
			}
			
			if("Chairs".equalsIgnoreCase(menuItemGroup.getTitle())){
				// Rows of this group always hold a User in object, set in onStart.
				User user = (User)menuItem.object;
				UserViewHolder holder;
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof UserViewHolder)) {
		            holder = new UserViewHolder();
		            convertView = mInflater.inflate(R.layout.row_chair, parent, false);
		            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		            holder.iv_chair = (ImageView) convertView.findViewById(R.id.iv_chair);
		            convertView.setTag(holder);
		        } else{
		            holder = (UserViewHolder) convertView.getTag();
		        }
				holder.tv_title.setText(user.getFullName1());
				String url = user.getProfile_image_url();
				if(!Strings.isEmpty(url)){
					// avatars are cached as files named after the user id
					String fileName = user.getId() + ".png";
					File filesDirectory = mContext.getFilesDir();
					File imageDirectory = new File(filesDirectory, "users");
					if(!imageDirectory.exists()){
						imageDirectory.mkdirs();
					}
					File imageFile = new File(imageDirectory, fileName);
					// A file that already exists is used as is, whatever its age; otherwise the
					// image is downloaded once to that file and then shown.
					if(!imageFile.exists()){
						Ion.with(getActivity())
				        .load(url)
				        .write(imageFile)
				        .setCallback(new FutureCallback<File>() {
				        	ImageView imageView;
				        	// init hands in the ImageView because the anonymous class cannot
				        	// capture the non-final local holder; it returns this so it can be
				        	// chained into setCallback.
				        	public FutureCallback<File> init(ImageView imageView){
				        		this.imageView = imageView;
				        		return this;
				        	}

							@Override
							public void onCompleted(Exception e, File file) {
								// A failed download brings an exception and no file.
								if (e == null) Ion.with(imageView).load(file.toURI().toString());
							}
				        }.init(holder.iv_chair));
					}else{
						Ion.with(holder.iv_chair).load(imageFile.toURI().toString());
					}
				}else{
					// Users without a profile image URL get the bundled fallback avatar.
					holder.iv_chair.setImageResource(R.drawable.fallback_avatar);
				}
				
            	return convertView;
			}
			
			if("Actions".equalsIgnoreCase(menuItemGroup.getTitle())){
				// Separator
				if("Separator".equalsIgnoreCase(menuItem.getTitle())){
					ret = mInflater.inflate(R.layout.row_empty_section, parent, false);
					return ret;
				}
				
				IconViewHolder holder;
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof IconViewHolder)) {
		            holder = new IconViewHolder();
		            // Action rows share the chair layout but use IconViewHolder, so tinted action
		            // views and untinted chair views are never reused for each other.
		            convertView = mInflater.inflate(R.layout.row_chair, parent, false);
		            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		            holder.iv_chair = (ImageView) convertView.findViewById(R.id.iv_chair);
		            // The tint is applied once at inflation; a recycled IconViewHolder view keeps
		            // it.
		            holder.iv_chair.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_ATOP);
		            convertView.setTag(holder);
		        } else{
		            holder = (IconViewHolder) convertView.getTag();
		        }
				
				// The programme table is queried on every bind of this row, so the label always
				// reflects the current add or remove state.
				if("AddToPersonalProgramme".equalsIgnoreCase(menuItem.getTitle())){
					account = getAccountDbAdapter().queryForFirst();
					int accountID;
					if(account == null){
						accountID = 0;
					}else{
						accountID = account.getId();
					}
					PersonalProgramm programme = getPersonalProgrammDbAdapter().getBySourceAndUser(session, accountID);
					if(programme!= null){
						holder.tv_title.setText(getText(R.string.remove_from_personal_program));
					}else{
						holder.tv_title.setText(menuItem.getText());
					}
				}else{
					holder.tv_title.setText(menuItem.getText());
				}
				
				// Both cases set the typeface explicitly, because a recycled view may still be
				// bold from the evaluate row.
				if(menuItem.isBold){
					holder.tv_title.setTypeface(null, Typeface.BOLD);
				}else{
					holder.tv_title.setTypeface(null, Typeface.NORMAL);
				}
				
				Drawable drawable = null;
				if(!Strings.isEmpty(menuItem.getIcon())){
					drawable = ImageUtility.getDrawable(ContentSessionDetailFragment.this.getActivity(), menuItem.getIcon());
				}
				// Falls back to R.drawable.blank so a recycled view never keeps a stale icon.
				if(drawable == null){
					drawable = getResources().getDrawable(R.drawable.blank);
				}
				holder.iv_chair.setImageDrawable(drawable);
				
            	return convertView;
			}
			
			
			if("Presentations".equalsIgnoreCase(menuItemGroup.getTitle())){
				Resource resource = (Resource)menuItem.object;
				PresentationViewHolder holder;
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PresentationViewHolder)) {
		            holder = new PresentationViewHolder();
		            convertView = mInflater.inflate(R.layout.row_presentation, parent, false);
		            holder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
		            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
		            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		            convertView.setTag(holder);
		        } else{
		            holder = (PresentationViewHolder) convertView.getTag();
		        }
				// Authors are loaded from the database on the first bind and kept on the Resource,
				// so later binds skip the query.
				if(CollectionUtils.isEmpty(resource.getAuthors())){
					resource.setAuthors(userDbAdapter.getAuthorsByResourceID(resource.getId()));
				}
				holder.tv_title.setText(resource.getTitle());
				
				// Iterables.transform maps lazily, and Joiner then joins the full names with ", ";
				// for example, authors X and Y give "X, Y".
				Iterable<String> authorNameList = Iterables.transform(resource.getAuthors(), new Function<User, String>() {
					@Override
					@Nullable
					public String apply(@Nullable User user) {
						return user.getFullName1();
					}
				});
				String authorNames = Joiner.on(", ").join(authorNameList);
				
				holder.tv_main_author_name.setText(authorNames);
				holder.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(), resource.getEnds_at()));
				// Produces the presentation label followed by the position, for example "#1" for
				// index 0.
				holder.tv_description.setText(String.format("%s #%s", getString(R.string.presentation), String.valueOf(menuItem.index + 1)));
            	return convertView;
		    }
			
			if("Comments".equalsIgnoreCase(menuItemGroup.getTitle())){
				CommentInfo commentInfo = (CommentInfo)menuItem.object;
				CommentViewHolder holder;
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CommentViewHolder)) {
					holder = new CommentViewHolder();
					convertView = mInflater.inflate(R.layout.row_comment, parent, false);
					holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
					holder.tv_comment= (TextView) convertView.findViewById(R.id.tv_comment);
					holder.iv_user= (ImageView) convertView.findViewById(R.id.iv_user);
					convertView.setTag(holder);
				} else{
					holder = (CommentViewHolder) convertView.getTag();
				}

				// A missing user, user body or comment body throws here. The exception is printed
				// and control falls through to the empty row at the end.
				try {
					holder.tv_user.setText(commentInfo.getUser().getBody().getScreen_name());
					holder.tv_comment.setText(commentInfo.getBody().getText());
					String url = commentInfo.getUser().getBody().getProfile_image_url();
					if (!Strings.isEmpty(url)) {
						// Comment avatars share the users cache directory with chair avatars,
						// named after the comment user's id.
						String fileName = commentInfo.getUser().getId() + ".png";
						File filesDirectory = mContext.getFilesDir();
						File imageDirectory = new File(filesDirectory, "users");
						if (!imageDirectory.exists()) {
							imageDirectory.mkdirs();
						}
						File imageFile = new File(imageDirectory, fileName);
						if (!imageFile.exists()) {
							Ion.with(getActivity())
									.load(url)
									.write(imageFile)
									.setCallback(new FutureCallback<File>() {
										ImageView imageView;

										public FutureCallback<File> init(ImageView imageView) {
											this.imageView = imageView;
											return this;
										}

										@Override
										public void onCompleted(Exception e, File file) {
											if (e == null) Ion.with(imageView).load(file.toURI().toString());
										}
									}.init(holder.iv_user));
						} else {
							Ion.with(holder.iv_user).load(imageFile.toURI().toString());
						}
					} else {
						// Commenters without a profile image URL get the fallback avatar.
						holder.iv_user.setImageResource(R.drawable.fallback_avatar);
					}
					return convertView;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			// Reached by any item no branch handled, such as an Information item with an unknown
			// title or a comment whose binding threw; it renders an empty row.
			ret = mInflater.inflate(R.layout.row_empty_section, parent, false);
			return ret;
		}	
	}
}
