/*
 * Shows one exhibitor's details as a list with sticky section headers, and turns taps into a
 * floor-plan jump or a contact action. onStart loads the exhibitor by its "exhibitor_id" argument
 * and fills in booths and contact from their own tables when the exhibitor lacks them. It then
 * builds groups in order (Information, Booth information, Description, Contact information) and
 * flattens their items into one list for DetailsListAdapter. The adapter and the click listener
 * both branch on each item's group title, so the titles set in onStart must match the strings
 * compared there. A contact item's action string is invoked by reflection as a public no-argument
 * method of this fragment.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
import de.evvenix.apps.mevents.euretina2014.model.server.Booth;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.utils.ImageUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment holding the detail list; the list is rebuilt on every onStart from the database.
 */
public class ExhibitorDetailFragment extends BaseFragment {

	public static final String TAG = ExhibitorDetailFragment.class
			.getSimpleName();

	@InjectView(R.id.lv_exhibitor)
	private StickyListHeadersListView listView;
	/**
	 * Groups in display order; the adapter's header ids and the flattened item order both follow
	 * this order.
	 */
	ArrayList<MenuItemGroup> menuGroups;
	/**
	 * Cursor for the group currently being filled in onStart, reassigned for each new section.
	 */
	MenuItemGroup menuGroup;
	Exhibitor exhibitor;
	int exhibitorID;
	DetailsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exhibitor_detail, container,
				false);
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.exhibitor));

		// getInt yields 0 when the argument is missing, and that 0 is then used as the database
		// id.
		exhibitorID = getArguments().getInt("exhibitor_id");
		exhibitor = getExhibitorDbAdapter().queryForId(exhibitorID);
		
		// Must follow the exhibitor lookup, since the statistics URL is built from the exhibitor's
		// name.
		sendPiwikCall();
		menuGroups = new ArrayList<MenuItemGroup>();
		menuGroup = new MenuItemGroup();
		// The title strings double as type keys: getView and the click listener compare them
		// case-insensitively, so renaming one here breaks rendering and taps.
		menuGroup.title = "Information";
		menuGroup.hasHeader = false;
		menuGroups.add(menuGroup);

		MenuItem nameItem = new MenuItem();
		nameItem.title = "Name";
		nameItem.text = exhibitor.getName();
		menuGroup.addMenuItem(nameItem);

		// Booths are read from the booth table only when the exhibitor object carries none.
		if (CollectionUtils.isEmpty(exhibitor.getBooths()))
			exhibitor.setBooths(getBoothDbAdapter().getByExhibitorID(
					exhibitorID));

		// A booth section appears only when at least one booth exists. Each booth becomes an item
		// with no title or text, only the Booth in object, which the booth row and tap handling
		// cast back.
		if (CollectionUtils.isNotEmpty(exhibitor.getBooths())) {
			menuGroup = new MenuItemGroup();
			menuGroup.title = "Booth information";
			menuGroup.text = getString(R.string.boothInfo);
			menuGroup.hasHeader = true;
			menuGroups.add(menuGroup);

			for (Booth booth : exhibitor.getBooths()) {
				MenuItem menuItem = new MenuItem();
				menuItem.object = booth;
				menuGroup.addMenuItem(menuItem);
			}
		}

		// The description section is skipped entirely when the description is null or empty.
		if (!Strings.isEmpty(exhibitor.getDescription())) {

			menuGroup = new MenuItemGroup();
			menuGroup.title = "Description";
			menuGroup.text = getString(R.string.company_description);
			menuGroup.hasHeader = true;
			menuGroups.add(menuGroup);

			MenuItem menuItem = new MenuItem();
			menuItem.title = "Description";
			menuItem.text = exhibitor.getDescription();
			menuGroup.addMenuItem(menuItem);
		}

		// The contact is loaded by contact_id only when not already attached to the exhibitor.
		if (exhibitor.getContact() == null)
			exhibitor.setContact(getContactDbAdapter().queryForId(
					exhibitor.getContact_id()));

		if (exhibitor.getContact() != null) {

			// This group is added to menuGroups only after the fields are checked, so a contact
			// whose fields are all empty produces no section at all.
			menuGroup = new MenuItemGroup();
			menuGroup.title = "Contact information";
			menuGroup.text = getString(R.string.contactInfo);
			menuGroup.hasHeader = true;

			String contactName = exhibitor.getContact().getContactName();
			if (!Strings.isEmpty(contactName)) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Contact name";
				menuItem.text = contactName;
				menuItem.icon = "icon_contact";
				menuGroup.addMenuItem(menuItem);
			}

			String address = exhibitor.getContact().getAddress();
			if (!Strings.isEmpty(address)) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Address";
				menuItem.text = address;
				menuItem.icon = "icon_address";
				menuGroup.addMenuItem(menuItem);
			}

			// An action string must equal the name of a public no-argument method below. For
			// example, "callPhone" is resolved to callPhone() when the row is tapped.
			if (!Strings.isEmpty(exhibitor.getContact().getPhone1())) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Phone";
				menuItem.text = exhibitor.getContact().getPhone1();
				menuItem.icon = "icon_phone";
				menuItem.action = "callPhone";
				menuGroup.addMenuItem(menuItem);
			}

			if (!Strings.isEmpty(exhibitor.getContact().getMobile())) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Mobile";
				menuItem.text = exhibitor.getContact().getMobile();
				menuItem.icon = "icon_phone";
				menuItem.action = "callMobile";
				menuGroup.addMenuItem(menuItem);
			}

			// Fax, contact name and address get no action, so the adapter hides their go button.
			if (!Strings.isEmpty(exhibitor.getContact().getFax())) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Fax";
				menuItem.text = exhibitor.getContact().getFax();
				menuItem.icon = "icon_fax";
				menuGroup.addMenuItem(menuItem);
			}

			if (!Strings.isEmpty(exhibitor.getContact().getEmail())) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Email";
				menuItem.text = exhibitor.getContact().getEmail();
				menuItem.icon = "icon_mail";
				menuItem.action = "email";
				menuGroup.addMenuItem(menuItem);
			}

			if (!Strings.isEmpty(exhibitor.getContact().getWww())) {
				MenuItem menuItem = new MenuItem();
				menuItem.title = "Homepage";
				menuItem.text = exhibitor.getContact().getWww();
				menuItem.icon = "icon_www";
				menuItem.action = "openwww";
				menuGroup.addMenuItem(menuItem);
			}

			if (CollectionUtils.isNotEmpty(menuGroup.getMenuItems()))
				menuGroups.add(menuGroup);
		}

		// Items are copied group by group, so each group's items stay adjacent and the sticky list
		// draws one header per run.
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		for (MenuItemGroup group : menuGroups) {
			for (MenuItem item : group.menuItems) menuItems.add(item);
		}

		adapter = new DetailsListAdapter(getActivity(), menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index straight into the flattened item list the adapter was built
				// with.
				MenuItem menuItem = (MenuItem) adapter.getItem(position);
				MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

				// A booth tap opens the floor plan on that booth's floor. If no floor is found,
				// floor.getId() throws inside the empty catch, so the tap does nothing.
				if ("Booth information"
						.equalsIgnoreCase(menuItemGroup.getTitle())) {
					try {
						Booth booth = (Booth) menuItem.object;
						Floor floor = getFloorDbAdapter().getByBoothID(
								booth.getId());

						InteractiveFloorplanFragment floorFragment = new InteractiveFloorplanFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("floor_id", floor.getId());
						bundle.putInt("booth_id", booth.getId());
						floorFragment.setArguments(bundle);

						switchFragment(floorFragment,
								InteractiveFloorplanFragment.TAG, true, false);
					} catch (Exception e) {
					}
				} else if ("Contact information".equalsIgnoreCase(menuItemGroup.getTitle())) {
					
					// Null for rows without an action, such as Fax.
					String action = menuItem.getAction();

					// The action names a public no-argument method of this fragment
					try {
						ExhibitorDetailFragment target = ExhibitorDetailFragment.this;
						// getMethod finds only public methods, which is why the action targets
						// below are public. A null or unknown action throws here and is only
						// printed.
						Method method = target.getClass().getMethod(action);
						method.invoke(target);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Each contact action sets MainActivity's hideSplash flag before starting an outside activity.
	 * Any exception, including a failed cast or a missing contact, is swallowed.
	 */
	public void email() {
		try {
			((MainActivity) getBaseActivity()).hideSplash = true;
			String[] to = { exhibitor.getContact().getEmail() };
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, to);
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email,
					getString(R.string.choose_email_client)));
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the raw homepage string to the base fragment's web view.
	 */
	public void openwww() {
		try {
			((MainActivity) getBaseActivity()).hideSplash = true;
			showWebView(exhibitor.getContact().getWww());
		} catch (Exception e) {
		}
	}

	public void callMobile() {
		try {
			((MainActivity) getBaseActivity()).hideSplash = true;
			// Spaces are removed so the number forms a valid tel URI, e.g. "+49 30 123" becomes
			// "tel:+4930123".
			String uri = "tel:"
					+ exhibitor.getContact().getMobile().replace(" ", "");
			// ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
			// startActivity throws, and the catch hides the failure.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception e) {
		}
	}

	public void callPhone() {
		try {
			((MainActivity) getBaseActivity()).hideSplash = true;
			String uri = "tel:"
					+ exhibitor.getContact().getPhone1().replace(" ", "");
			// Same as callMobile, but for the first phone number.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception e) {
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this fragment instance, and so its fields, across configuration changes; onStart
		// still rebuilds the list each time it runs.
		setRetainInstance(true);
	}

	/**
	 * Adapter over the flattened items; each item's group decides both its row layout and its
	 * header.
	 */
	public class DetailsListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		private final Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Shared with onStart's local list, not copied.
		 */
		private List<MenuItem> mItems;

		public DetailsListAdapter(Context context, List<MenuItem> items) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mItems = items;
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
			// The position serves as id, because items have no ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

			// Rows of different kinds share one recycled view pool, so each branch checks the
			// tag's holder type before reusing convertView.
			if ("Booth information".equalsIgnoreCase(menuItemGroup.getTitle())) {

				BoothViewHolder holder;
				final Booth booth = (Booth) menuItem.object;
				// The floor is queried from the database on every bind of a booth row.
				Floor floor = getFloorDbAdapter().getByBoothID(booth.getId());

				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof BoothViewHolder)) {
					holder = new BoothViewHolder();
					convertView = mInflater.inflate(
							R.layout.row_exhibitor_booth, parent, false);
					holder.tvBoothName = (TextView) convertView
							.findViewById(R.id.tvBoothName);
					holder.tvFloor = (TextView) convertView
							.findViewById(R.id.tvFloor);

					convertView.setTag(holder);
				} else
					holder = (BoothViewHolder) convertView.getTag();

				holder.tvBoothName.setText(booth.getName());

				String floorText;
				// With no floor found, only the "located in" prefix is shown.
				if (floor != null)
					floorText = String.format("%s %s",
							getString(R.string.boothLocatedIn),
							floor.getFloor_name());
				else
					floorText = getString(R.string.boothLocatedIn);
				holder.tvFloor.setText(floorText);

				return convertView;

			} else if ("Information".equalsIgnoreCase(menuItemGroup.getTitle())) {

				// Only the Name item has a layout here; any other item in this group falls through
				// to the plain row at the end.
				if ("Name".equalsIgnoreCase(menuItem.getTitle())) {

					ExhibitorInfoViewHolder holder;

					if (convertView == null || convertView.getTag() == null
							|| !(convertView.getTag() instanceof ExhibitorInfoViewHolder)) {
						holder = new ExhibitorInfoViewHolder();
						convertView = mInflater.inflate(
								R.layout.row_exhibitor_info, parent, false);

						holder.tvExhibitorTitle = (TextView) convertView
								.findViewById(R.id.tvExhibitorTitle);
						holder.ivExhibitorIcon = (ImageView) convertView
								.findViewById(R.id.ivExhibitorIcon);

						convertView.setTag(holder);
					} else
						holder = (ExhibitorInfoViewHolder) convertView.getTag();

					holder.tvExhibitorTitle.setText(menuItem.getText());

					// Set Image
					String url = exhibitor.getLogo_api_url();
					if (!Strings.isEmpty(url)) {
						// The logo is cached on disk as files/exhibitors/<id>.png, e.g. exhibitor
						// 42 becomes exhibitors/42.png. It is downloaded once and read from the
						// file afterwards.
						String fileName = exhibitor.getId() + ".png";
						File filesDirectory = this.mContext.getFilesDir();
						File exhibitorDirectory = new File(filesDirectory,
								"exhibitors");
						if (!exhibitorDirectory.exists()) {
							exhibitorDirectory.mkdirs();
						}

						// Final copies, so the asynchronous download callback can reach the row's
						// view and the target file.
						final ImageView imageView = holder.ivExhibitorIcon;
						final File imageFile = new File(exhibitorDirectory,
								fileName);
						// With no cached file, Ion downloads the URL straight into imageFile and
						// shows it when done.
						if (!imageFile.exists())
							Ion.with(getActivity()).load(url)
									.write(imageFile)
									.setCallback(new FutureCallback<File>() {
										@Override
										public void onCompleted(Exception e,
												File file) {
											// A failed download leaves no partial file to be
											// shown as the logo later.
											if (e != null) imageFile.delete();
											ImageUtility.setImageLogo(
													imageView, file, 0, 0);
										}
									});
						else
							ImageUtility.setImageLogo(imageView, imageFile,
									128, 128);
					}

					return convertView;
				}

			} else if ("Description"
					.equalsIgnoreCase(menuItemGroup.getTitle())) {

				if ("Description".equalsIgnoreCase(menuItem.getTitle())) {

					ExhibitorDescriptionViewHolder holder;

					if (convertView == null || convertView.getTag() == null
							|| !(convertView.getTag() instanceof ExhibitorDescriptionViewHolder)) {

						holder = new ExhibitorDescriptionViewHolder();
						convertView = mInflater.inflate(
								R.layout.row_exhibitor_description, parent,
								false);

						holder.tvDescription = (TextView) convertView
								.findViewById(R.id.tvDescription);
						holder.wvDescription = (WebView) convertView
								.findViewById(R.id.wvDescription);
						holder.tvDescription
								.setMovementMethod(LinkMovementMethod
										.getInstance());

						convertView.setTag(holder);
					} else
						holder = (ExhibitorDescriptionViewHolder) convertView
								.getTag();

					// A fresh client per bind routes link taps in the description to an outside
					// viewer. JavaScript stays off, since only static markup is shown.
					holder.wvDescription
							.setWebViewClient(new MyWebViewClient());
					holder.wvDescription.getSettings()
							.setJavaScriptEnabled(false);
					// The description is rendered as HTML rather than plain text. It is passed as is;
					// loadData would read it URL-encoded, so a % or # would garble or cut it.
					holder.wvDescription.loadDataWithBaseURL(null, menuItem.getText(),
							"text/html", "UTF-8", null);

					return convertView;
				}

			} else if ("Contact information".equalsIgnoreCase(menuItemGroup
					.getTitle())) {

				ContactViewHolder holder;
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof ContactViewHolder)) {
					holder = new ContactViewHolder();
					convertView = mInflater.inflate(
							R.layout.row_exhibitor_contact, parent, false);
					holder.tv_Name = (TextView) convertView
							.findViewById(R.id.tv_Name);
					holder.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					holder.btn_go = (ImageButton) convertView
							.findViewById(R.id.btn_go);

					convertView.setTag(holder);
				} else
					holder = (ContactViewHolder) convertView.getTag();

				// Contact rows show the field's value, and the icon name is resolved to a drawable
				// by ImageUtility.
				holder.tv_Name.setText(menuItem.getText());

				Drawable drawable = null;
				if (!Strings.isEmpty(menuItem.getIcon()))
					drawable = ImageUtility.getDrawable(getActivity(),
							menuItem.getIcon());

				// Falls back to a blank drawable so a recycled row never keeps the previous row's
				// icon.
				if (drawable == null)
					drawable = getResources().getDrawable(R.drawable.blank);

				holder.iv_icon.setImageDrawable(drawable);

				
				// INVISIBLE keeps the button's space, so rows with and without an action stay
				// aligned.
				if (Strings.isEmpty(menuItem.getAction()))
					holder.btn_go.setVisibility(View.INVISIBLE);
				else
					holder.btn_go.setVisibility(View.VISIBLE);

				return convertView;
			}

			// Fallback for items whose group matched but whose title did not. It inflates a fresh
			// row with no holder tag, so the row is never reused.
			convertView = mInflater.inflate(R.layout.row_exhibitor_info, parent,
					false);
			return convertView;
		}

		class BoothViewHolder {
			TextView tvBoothName;
			TextView tvFloor;
		}

		class ExhibitorInfoViewHolder {
			TextView tvExhibitorTitle;
			ImageView ivExhibitorIcon;
		}

		class ExhibitorDescriptionViewHolder {
			TextView tvDescription;
			WebView wvDescription;
		}

		class ContactViewHolder {
			TextView tv_Name;
			ImageView iv_icon;
			ImageButton btn_go;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {

			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			// Groups without a header (here only Information) get an empty section view, so they
			// show no visible title.
			if (!menuItemGroup.isHasHeader()) {
				convertView = mInflater.inflate(R.layout.row_empty_section,
						parent, false);
				return convertView;
			}

			HeaderViewHolder holder;
			// Unlike the item rows, the holder type is not checked here; a view is reused whenever
			// it has any tag.
			if (convertView == null || convertView.getTag() == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(
						R.layout.row_exhibitor_section_only, parent, false);
				holder.text = (TextView) convertView
						.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// The header shows the group's localized text, not the English title used for
			// matching.
			holder.text.setText(menuItemGroup.getText());
			return convertView;
		}

		class HeaderViewHolder {
			TextView text;
		}

		@Override
		public long getHeaderId(int position) {
			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			// All items of one group return the same hash, so they share one sticky header;
			// different groups must hash differently to get separate headers.
			return menuItemGroup.hashCode();
		}
	}

	/**
	 * Reports a view of this exhibitor, or stores the report when offline. Any exception is
	 * swallowed, so a failure never interrupts opening the page.
	 */
	public void sendPiwikCall() {
		try
		{
			String url = getBaseActivity().getStatisticUrl("Exhibitor %s", exhibitor.getName());
			// An empty URL means no statistics are configured, so nothing is sent or stored.
			if (Strings.isEmpty(url)) return;
			
			if (Utils.isConnectingToInternet(getBaseActivity())) {
				// The activity's request queue, shared by every call.
				RequestQueue queue = getBaseActivity().getRequestQueue();
				// Fire-and-forget GET; both the response and any error are ignored.
				StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
						url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
	
				queue.add(stringRequest);
			} else {
				// Offline, the URL is saved as a Statistic row in the statistics table instead of
				// being sent.
				Statistic statistic = new Statistic();
				statistic.setUrl(url);
				getStatisticDbAdapter().saveOrUpdate(statistic);
			}
	
		} catch(Exception e)
		{ 
		}
	}

	// WebViewClient
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView from loading the link itself; the URL goes to whatever
		 * app handles ACTION_VIEW.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}
}
