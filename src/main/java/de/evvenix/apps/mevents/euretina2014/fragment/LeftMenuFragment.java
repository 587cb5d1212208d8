/*
 * Builds the navigation drawer's menu and opens the screen for each entry, and also sends queued
 * statistic requests over the network. onActivityCreated fills one flat list of MenuItem objects,
 * each added to a MenuItemGroup, and binds it to a sticky-header list through MenuListAdapter. A
 * tap reads the item's action string and calls the public no-arg method of that name by
 * reflection. Each such method builds a fragment, sometimes with a Bundle of arguments, passes it
 * to switchFragment and then calls closeMenuDrawer. Statistic URLs that could not be sent while
 * offline are stored in the statistic table, and onStart resends them and deletes each one that
 * succeeds.
 */
package de.evvenix.apps.mevents.euretina2014.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.CommunityStreamFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.FloorsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.NewsfeedFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.VenuesFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.EPostersFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentationsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentersFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.CommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAccountFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByDateFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByGroupFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByRoomFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByTypeFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ImageUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment for the side menu; its public no-arg methods are the targets named by menu item
 * actions, so renaming one breaks its menu entry without any compile error.
 */
public class LeftMenuFragment extends BaseFragment {
	public final static String TAG = LeftMenuFragment.class.getSimpleName();

	/**
	 * Sticky-header list that shows menuItems; its headers come from each item's MenuItemGroup.
	 */
	@InjectView(R.id.lvContent)
	StickyListHeadersListView lvContent;
	@InjectView(R.id.iv_banner_menu)
	private ImageView iv_banner_menu;

	/**
	 * Flat list of every menu entry in display order; groups only decide which header each entry
	 * sits under.
	 */
	ArrayList<MenuItem> menuItems;
	MenuListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_left_menu, container, false);
	}

	/**
	 * On every start, if a connection is reported, resends each stored statistic URL as a GET
	 * request; rows whose request fails stay stored and are tried again on the next start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (Utils.isConnectingToInternet(getBaseActivity())) {
			// Rows in this table come from sendPiwikCall when it ran offline.
			List<Statistic> statistics = getStatisticDbAdapter().queryForAll();
			if (CollectionUtils.isNotEmpty(statistics)) {
				for (Statistic s : statistics) {
					RequestQueue queue = getBaseActivity().getRequestQueue();
					StringRequest stringRequest = new StringRequest(
							Request.Method.GET, s.getUrl(),
							new Response.Listener<String>() {
								// The listener keeps its own statistic reference so the success
								// callback knows which row to delete.
								Statistic statistic;

								// Stores the row and returns this listener, so it can be set up
								// inline inside the constructor call.
								Response.Listener<String> init(Statistic s) {
									statistic = s;
									return this;
								}

								@Override
								public void onResponse(String response) {
									if (statistic != null) {
										// Deleting by id after a successful response keeps the
										// same URL from being sent again on a later start.
										getStatisticDbAdapter().deleteById(statistic.getId());
										Log.d("send offline statistic", statistic.getUrl());
									}
								}

							}.init(s), new Response.ErrorListener() {
								// Errors are ignored, which leaves the row in place for a later
								// retry.
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});

					queue.add(stringRequest);
				}
			}
		}

	}

	/**
	 * Builds the menu after the activity exists, because the list view and the string resources
	 * are needed here. The two floor-plan entries are added only when floors of the matching type
	 * are found in the database.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Floors are split by type; an empty result for a type hides that type's floor-plan entry,
		// for example no "Exhibition" floors means no exhibition_floorplan item.
		List<Floor> floors = getFloorDbAdapter().queryForAll("", "Scientific");
		List<Floor> exhibitorFloors = getFloorDbAdapter().queryForAll("", "Exhibition");
		menuItems = new ArrayList<MenuItem>();

		// conference
		MenuItemGroup menuItemGroup = new MenuItemGroup();
		menuItemGroup.text = getString(R.string.conference);
		// The first group has no visible header; the adapter shows an empty section row for it
		// instead.
		menuItemGroup.hasHeader = false;

		MenuItem menuItem = new MenuItem();
		menuItem.text = getString(R.string.welcome);
		menuItem.icon = "welcome_news";
		menuItem.action = "home";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.general_information);
		menuItem.icon = "eposter";
		menuItem.action = "venue_info";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		// Same "Scientific" type that floorplan() later passes as floor_type, so the entry only
		// appears when that screen has floors to show.
		if (CollectionUtils.isNotEmpty(floors)) {
			menuItem = new MenuItem();
			menuItem.text = getString(R.string.floor_plan);
			menuItem.icon = "floorplan";
			menuItem.action = "floorplan";
			menuItemGroup.addMenuItem(menuItem);
			menuItems.add(menuItem);
		}

		// programme
		menuItemGroup = new MenuItemGroup();
		menuItemGroup.text = getString(R.string.programme);
		// Groups from here on show their title as a sticky header above their items.
		menuItemGroup.hasHeader = true;

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.what_on_now);
		menuItem.icon = "sessions_now";
		menuItem.action = "sessionsNow";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.today_programme);
		menuItem.icon = "sessions_today";
		menuItem.action = "sessionsToday";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.search_presenters);
		menuItem.icon = "presenter";
		menuItem.action = "presenter";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.search_program);
		menuItem.icon = "nav_search";
		menuItem.action = "search";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.session_by_date);
		menuItem.icon = "sessions_by_date";
		menuItem.action = "sessionsByDate";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.session_by_type);
		menuItem.icon = "sessions_by_date";
		menuItem.action = "sessionsByType";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.by_room);
		menuItem.icon = "sessions_by_type_group";
		menuItem.action = "sessionsByRoom";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.e_poster_list);
		menuItem.icon = "eposter";
		// This action calls eposter1, which opens the programme filtered to an ePoster room rather
		// than EPostersFragment.
		menuItem.action = "eposter1";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);
		
		// exhibition
		menuItemGroup = new MenuItemGroup();
		menuItemGroup.text = getString(R.string.exhibition_menulabel);
		menuItemGroup.hasHeader = true;

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.exhibitor_list);
		menuItem.icon = "exhibition";
		menuItem.action = "exhibitors";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);
		
		// Same "Exhibition" type that exhibition_floorplan() passes as floor_type.
		if (CollectionUtils.isNotEmpty(exhibitorFloors)) {
			menuItem = new MenuItem();
			menuItem.text = getString(R.string.floor_plan_exhibitor);
			menuItem.icon = "floorplan";
			menuItem.action = "exhibition_floorplan";
			menuItemGroup.addMenuItem(menuItem);
			menuItems.add(menuItem);
		}		

		// my stuff
		menuItemGroup = new MenuItemGroup();
		menuItemGroup.text = getString(R.string.my_app);
		menuItemGroup.hasHeader = true;

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.personal_programme);
		menuItem.icon = "personal_programme";
		menuItem.action = "myProgramme";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.text = getString(R.string.messages);
		menuItem.icon = "message";
		menuItem.action = "newsfeed";
		menuItemGroup.addMenuItem(menuItem);
		menuItems.add(menuItem);

		// The adapter holds the same list object, so later changes to menuItems are seen by the
		// list once it is notified.
		adapter = new MenuListAdapter(getActivity(), menuItems);
		lvContent.setAdapter(adapter);

		// each item's action names a public no-arg method of this fragment
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from the adapter, so the position matches what the list shows.
				MenuItem mi = (MenuItem) adapter.getItem(position);

				String action = mi.getAction();
				// Items with an empty action do nothing on tap.
				if (!Strings.isEmpty(action)) {
					try {
						// getMethod only finds public methods that take no arguments, so each
						// action must match such a method name exactly, for example "sessionsNow"
						// calls sessionsNow().
						Method m = LeftMenuFragment.this.getClass().getMethod(action);
						m.invoke(LeftMenuFragment.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void home() {
		switchFragment(new WelcomeTextFragment(), WelcomeTextFragment.TAG, true, true);
		closeMenuDrawer();
	}

	/**
	 * Opens the floor list with floor_type "Scientific", the same filter used to decide whether
	 * this entry exists.
	 */
	public void floorplan() {
		FloorsFragment floorsFragment = new FloorsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("floor_type", "Scientific");
		floorsFragment.setArguments(bundle);

		switchFragment(floorsFragment, FloorsFragment.TAG, true, true);

		closeMenuDrawer();
	}
	
	/**
	 * Same as floorplan() but passes floor_type "Exhibition".
	 */
	public void exhibition_floorplan() {
		FloorsFragment floorsFragment = new FloorsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("floor_type", "Exhibition");
		floorsFragment.setArguments(bundle);

		switchFragment(floorsFragment, FloorsFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void community_stream() {
		switchFragment(new CommunityStreamFragment(), CommunityStreamFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void venue_info() {
		switchFragment(new VenuesFragment(), VenuesFragment.TAG, true, true);

		closeMenuDrawer();
	}

	/**
	 * Opens the shared programme filter screen in view mode 4 with the "what's on now" title; no
	 * day or room is passed.
	 */
	public void sessionsNow() {
		ProgrammeFilterFragment programmeFilterFragment = new ProgrammeFilterFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("viewMode", 4);
		arguments.putString("title", getString(R.string.what_on_now));
		programmeFilterFragment.setArguments(arguments);

		switchFragment(programmeFilterFragment, ProgrammeFilterFragment.TAG, true, true);

		closeMenuDrawer();
	}

	/**
	 * Opens the programme filter in view mode 0 limited to the current date, which is formatted by
	 * DateTimeUtility into the "day" argument.
	 */
	public void sessionsToday() {
		Date today = new Date();

		ProgrammeFilterFragment programmeFilterFragment = new ProgrammeFilterFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("viewMode", 0);
		arguments.putString("day", DateTimeUtility.formatDate(today));
		arguments.putString("title", getString(R.string.today_programme));
		programmeFilterFragment.setArguments(arguments);

		switchFragment(programmeFilterFragment, ProgrammeFilterFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void sessionsByDate() {
		switchFragment(new ProgrammeByDateFragment(), ProgrammeByDateFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void sessionsByType() {
		switchFragment(new ProgrammeByTypeFragment(), ProgrammeByTypeFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void sessionsByGroup() {
		switchFragment(new ProgrammeByGroupFragment(), ProgrammeByGroupFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void sessionsByRoom() {
		switchFragment(new ProgrammeByRoomFragment(), ProgrammeByRoomFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	/**
	 * Records a statistic call before opening the exhibitor list; sendPiwikCall swallows its own
	 * errors, so the screen switch still happens.
	 */
	public void exhibitors() {
		sendPiwikCall();
		switchFragment(new ExhibitorsFragment(), ExhibitorsFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void eposter() {
		switchFragment(new EPostersFragment(), EPostersFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	/**
	 * Opens the programme filter for the first room named "ePoster Terminal", with no header, a
	 * fixed title and rotation flag set. If no such room is stored, no screen is opened but the
	 * drawer still closes.
	 */
	public void eposter1() {
		List<Room> result = getRoomDbAdapter().queryForAll("ePoster Terminal");
		if (CollectionUtils.isNotEmpty(result)) {
			// Only the first matching room is used when several share the name.
			Room room = result.get(0);
			
			ProgrammeFilterFragment programmeFilterFragment = new ProgrammeFilterFragment();

			Bundle arguments = new Bundle();
			arguments.putInt("viewMode", 0);
			arguments.putInt("room_id", room.getId());
			arguments.putBoolean("noHeader", true);
			arguments.putString("title", getString(R.string.e_poster_themes));
			arguments.putBoolean("no_rotate", true);
			programmeFilterFragment.setArguments(arguments);

			switchFragment(programmeFilterFragment,
					ProgrammeFilterFragment.TAG, true, true);
		}

		closeMenuDrawer();
	}

	public void abstracts() {
		switchFragment(new AbstractsFragment(), AbstractsFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void presentations() {
		switchFragment(new PresentationsFragment(), PresentationsFragment.TAG, true, true);
	
		closeMenuDrawer();
	}
	
	public void presenter() {
		switchFragment(new PresentersFragment(), PresentersFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void myAccount() {
		switchFragment(new MyAccountFragment(), MyAccountFragment.TAG, true, true);
	
		closeMenuDrawer();
	}

	public void myMessages() {
		switchFragment(new MessageFragment(), MessageFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void myComments() {
		switchFragment(new CommentFragment(), CommentFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void myProgramme() {
		switchFragment(new PersonalProgramFragment(), PersonalProgramFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void newsfeed() {
		switchFragment(new NewsfeedFragment(), NewsfeedFragment.TAG, true, true);

		closeMenuDrawer();
	}

	public void search() {
		switchFragment(new SearchFragment(), SearchFragment.TAG, true, true);

		closeMenuDrawer();
	}

	/**
	 * Binds MenuItem objects to rows and gives each row a header derived from its group, as the
	 * sticky-header list expects. Icons are loaded by name and kept in a cache so repeated binds
	 * reuse the same Drawable.
	 */
	public class MenuListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {
		private final Context mContext;

		private List<MenuItem> mItems;
		private LayoutInflater mInflater;
		/**
		 * Maps icon name to loaded Drawable for the adapter's lifetime; a name that loads as null
		 * is stored as null, which reads the same as a miss, so that name is loaded again on each
		 * bind.
		 */
		private LinkedHashMap<String, Drawable> cache;

		public MenuListAdapter(Context context, List<MenuItem> items) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mItems = items;
			cache = new LinkedHashMap<String, Drawable>();
		}

		public List<MenuItem> getItems() {
			return mItems;
		}

		/**
		 * Replaces the backing list and tells the list view to redraw.
		 */
		public void setItems(List<MenuItem> items) {
			mItems = items;
			this.notifyDataSetChanged();
		}

		/**
		 * Groups without a header get an empty section row; others get a title row whose holder is
		 * kept in the view tag for reuse.
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

			if (!menuItemGroup.isHasHeader()) {
				convertView = mInflater.inflate(R.layout.row_empty_section,
						parent, false);
			} else {
				HeaderViewHolder holder;
				// Empty section rows carry no tag, so a null tag forces a fresh title row instead
				// of reusing one of those.
				if (convertView == null || convertView.getTag() == null) {
					holder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.row_menu_section,
							parent, false);
					holder.text = (TextView) convertView
							.findViewById(R.id.tvTitle);
					convertView.setTag(holder);
				} else {
					holder = (HeaderViewHolder) convertView.getTag();
				}
				holder.text.setText(menuItemGroup.getText());
			}

			return convertView;
		}

		/**
		 * Every item of the same group object returns that group's hashCode, so the list shows one
		 * header for each run of items from that group.
		 */
		@Override
		public long getHeaderId(int position) {
			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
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
			// The position is used as id, so ids are not kept when the list changes.
			return position;
		}

		/**
		 * Items whose title is "Separator" or "Empty" (any case) become empty rows; every other
		 * item becomes an icon-and-text row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem menuItem = mItems.get(position);

			if ("Separator".equalsIgnoreCase(menuItem.getTitle())) {
				convertView = mInflater.inflate(R.layout.row_empty_section,
						parent, false);
			} else if ("Empty".equalsIgnoreCase(menuItem.getTitle())) {
				convertView = mInflater.inflate(R.layout.row_empty_section,
						parent, false);
			} else {
				IconViewHolder holder;
				// Reuses a view only when its tag is an IconViewHolder; empty rows have no tag and
				// would lack the title and icon views.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof IconViewHolder)) {
					holder = new IconViewHolder();
					convertView = mInflater.inflate(R.layout.row_menu, parent,
							false);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.iv_chair = (ImageView) convertView
							.findViewById(R.id.iv_chair);
					convertView.setTag(holder);
				} else {
					holder = (IconViewHolder) convertView.getTag();
				}
				holder.tv_title.setText(menuItem.getText());

				Drawable icon = null;
				// Icons are looked up by name, first in the cache and then through ImageUtility,
				// whose result is cached.
				if (!Strings.isEmpty(menuItem.getIcon())) {
					icon = cache.get(menuItem.getIcon());
					if (icon == null) {
						icon = ImageUtility.getDrawable(getActivity(),
								menuItem.getIcon());
						cache.put(menuItem.getIcon(), icon);
					}
				}

				// Missing or unloadable icons fall back to the blank drawable so a reused row
				// never keeps the previous item's icon.
				if (icon == null) {
					icon = getResources().getDrawable(R.drawable.blank);
				}

				holder.iv_chair.setImageDrawable(icon);
			}
			return convertView;
		}

		/**
		 * Holds the icon and title views of one reused row so they are not looked up again.
		 */
		class IconViewHolder {
			ImageView iv_chair;
			TextView tv_title;
		}

		class HeaderViewHolder {
			TextView text;
		}
	}

	/**
	 * Sends the "Exhibitor" statistic URL as a GET request when online, or stores it for onStart
	 * to send later when offline. An empty URL sends and stores nothing, and any exception is
	 * caught and dropped.
	 */
	public void sendPiwikCall() {
		try {
			// The second argument is passed as null here; what the URL contains is decided by the
			// activity.
			String url = getBaseActivity().getStatisticUrl("Exhibitor", null);
			if (!Strings.isEmpty(url)) {
				if (Utils.isConnectingToInternet(getBaseActivity())) {
					RequestQueue queue = getBaseActivity().getRequestQueue();
					StringRequest stringRequest = new StringRequest(
							Request.Method.GET, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// A successful response is only logged; nothing is stored for
									// an online send, so a failed request is not retried.
									Log.d("statistic url", url);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							});
					queue.add(stringRequest);
				} else {
					// offline: keep the call so onStart can send it later
					Statistic statistic = new Statistic();
					statistic.setUrl(url);
					// saveOrUpdate adds a new row here, since the Statistic has no id set before
					// the call.
					getStatisticDbAdapter().saveOrUpdate(statistic);
				}
			}
		} catch (Exception e) {
		}
	}
}
