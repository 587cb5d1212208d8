/*
 * Shows one presenter's profile, read from the local database by the "user_id" argument, with an
 * avatar and a collapsible list of that presenter's presentations. onStart fills the header views,
 * caches the avatar image under the app's files directory, builds menu groups, flattens them for
 * DetailsListAdapter and wires the row and header clicks. sendMessage checks connectivity, the
 * stored account and login and the token's validity, signing in again through the API when needed.
 * It then opens the message editor, which reads the userID and user fields that onStart set.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddMessageFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ImageUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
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

public class PresenterDetailFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = PresenterDetailFragment.class.getSimpleName();
	@InjectView(R.id.iv_avatar) private ImageView ivAvatar;
	@InjectView(R.id.tv_name) private TextView tvName;
	@InjectView(R.id.tv_title) private TextView tv_title;
	@InjectView(R.id.tv_address) private TextView tvAddress;
	@InjectView(R.id.ib_mail) private ImageButton ibMail;
	@InjectView(R.id.lvContent) private ExpandableStickyListHeadersListView lvContent;
	/**
	 * Fields set during onStart or sendMessage and read later by click handlers, the Rx callbacks
	 * and gotoMessageEditor.
	 */
	DetailsListAdapter adapter;
	User user;
	Account account;
	Login login;
	int userID;
	/**
	 * Shared between sendMessage and its Rx callbacks, which dismiss it on error or completion.
	 */
	ProgressDialog progressDialog;

	/**
	 * Replaced with a new list on every onStart, so returning to the fragment rebuilds the list
	 * rather than appending to it.
	 */
	ArrayList<MenuItemGroup> menuGroups;

	public PresenterDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_presenter_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// All setup runs in onStart, so it repeats each time the fragment becomes visible again.
		setTitle(getString(R.string.profile));

		ibMail.setVisibility(View.GONE);

		// Requires arguments that carry "user_id" and a stored user with that id; Bundle.getInt
		// returns 0 for a missing key.
		Bundle bundle = getArguments();
		// user data
		userID = bundle.getInt("user_id");
		user = getUserDbAdapter().queryForId(userID);

		tv_title.setText(user.getAcademic_title());
		tvName.setText(user.getFullName1());
		tvAddress.setText(user.getAddress());

		// avatar, cached in the app's files directory
		String url = user.getProfile_image_url();
		if (!Strings.isEmpty(url)) {

			// The cache name comes only from the user id, so user 42 maps to files/users/42.png,
			// and a changed profile URL is not fetched again while that file exists.
			String fileName = user.getId() + ".png";

			File filesDirectory = mContext.getFilesDir();

			File imageDirectory = new File(filesDirectory, "users");

			// mkdirs creates the "users" folder on first use so Ion can write the file into it.
			if (!imageDirectory.exists()) {
				imageDirectory.mkdirs();
			}

			final File imageFile = new File(imageDirectory, fileName);

			// Downloads only when there is no cached copy; Ion writes straight to imageFile and
			// then hands the result to ImageUtility.
			if (!imageFile.exists()) {

				Ion.with(getActivity()).load(url).write(imageFile).setCallback(new FutureCallback<File>() {
					@Override
					public void onCompleted(Exception e, File downloaded) {
						// A failed download leaves no partial file to be shown as the avatar later.
						if (e != null) imageFile.delete();
						ImageUtility.setImageLogo(ivAvatar, downloaded, 0, 0);
					}
				});

			} else {
				// A cached copy is loaded from disk through its file URI, with no network request.
				Ion.with(ivAvatar).load(imageFile.toURI().toString());
			}

		} else {
			ivAvatar.setImageResource(R.drawable.fallback_avatar);
		}

		// Presentations are looked up by user id only when the loaded user has none attached, and
		// the result is stored on the user object.
		if (CollectionUtils.isEmpty(user.getPresentationList()))
			user.setPresentationList(getResourceDbAdapter().getPresentationListByUserID(user.getId()));

		// menu data
		menuGroups = new ArrayList<MenuItemGroup>();

		// The group is created only when there are presentations; with none, menuGroups stays
		// empty and the adapter shows no rows.
		if (CollectionUtils.isNotEmpty(user.getPresentationList())) {
			MenuItemGroup menuGroup = new MenuItemGroup();
			// The "Presentations" title is the key that both the click handler and
			// DetailsListAdapter.getView match on; text holds the localized header label.
			menuGroup.title = "Presentations";
			menuGroup.text = getString(R.string.presentations);
			menuGroup.hasHeader = true;
			menuGroups.add(menuGroup);
			for (Resource r : user.getPresentationList()) {
				MenuItem menuItem = new MenuItem();
				menuItem.object = r;
				menuGroup.addMenuItem(menuItem);
			}
		}

		// Flattens the groups into one list for the adapter, which finds each item's group through
		// getMenuItemGroup to pick headers and row layouts.
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		for (MenuItemGroup grp : menuGroups) {
			for (MenuItem mi : grp.menuItems) {
				menuItems.add(mi);
			}
		}
		adapter = new DetailsListAdapter(getActivity(), menuItems);
		lvContent.setAdapter(adapter);

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem menuItem = (MenuItem) adapter.getItem(position);
				// Only rows in the "Presentations" group navigate; they pass the Resource id as
				// "presentation_id" to the detail fragment.
				if ("Presentations".equalsIgnoreCase(menuItem.getMenuItemGroup().getTitle())) {
					try {
						PresentationDetailFragment fragment = new PresentationDetailFragment();
						Resource resource = (Resource) menuItem.object;
						Bundle bundle = new Bundle();
						bundle.putInt("presentation_id", resource.getId());
						fragment.setArguments(bundle);
						switchFragment(fragment, PresentationDetailFragment.TAG, true, false);
					} catch (Exception x) {

					}
				}
			}
		});

		lvContent.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				// Header ids come from DetailsListAdapter.getHeaderId, so tapping a header
				// collapses or expands every row of that group.
				if (lvContent.isHeaderCollapsed(headerId)) {
					lvContent.expand(headerId);
				} else {
					lvContent.collapse(headerId);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v == ibMail) {
			sendMessage();
		}
	}

	// send message
	public void sendMessage() {

		// Both records are read before the connectivity check; the stored account supplies the
		// email and password for a fresh sign-in.
		account = getAccountDbAdapter().queryForFirst();
		login = getLoginDbAdapter().queryForFirst();

		if (!Utils.isConnectingToInternet(getActivity())) {
			AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
			return;
		}

		if (login == null || account == null) {
			goToLogin();
			return;
		}

		// With a valid token the message editor opens at once, with no network call or progress
		// dialog.
		if (ServiceHelper.isAccessTokenValid(login)) {
			gotoMessageEditor();
			return;
		}

		progressDialog = getLoadingProgress();
		progressDialog.show();

		// Request the service to sign in
		Observable<JsonObject> jsonObservable = MEventsAPI.getService().login(account.getEmail(), account.getPassword());

		// The request runs on the io scheduler and its callbacks run on the main thread, so they
		// can touch dialogs and switch fragments; the subscription is added to the fragment's
		// subscriptions.
		subscriptions.add(jsonObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
			@Override
			public void call(JsonObject json) {
				// One DateTimeDeserializer is registered for both java.util.Date and
				// java.sql.Date, so date fields of either type in the login JSON are parsed.
				Gson gson = new GsonBuilder().registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer()).registerTypeAdapter(Date.class, new DateTimeDeserializer()).create();
				// Clearing the login table before saving leaves a single row, so later
				// queryForFirst calls return this new login.
				getLoginDbAdapter().clean();
				Login newLogin = gson.fromJson(json, Login.class);
				getLoginDbAdapter().saveOrUpdate(newLogin);

				// goto the messaging editor
				gotoMessageEditor();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// On error only this handler closes the dialog; on success the completion handler
				// does, after onNext has already opened the editor.
				progressDialog.dismiss();
				AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
			}
		}, new Action0() {
			@Override
			public void call() {
				progressDialog.dismiss();
			}
		}));
	}

	/**
	 * Uses userID and user from onStart as the recipient id and display name.
	 */
	public void gotoMessageEditor() {
		AddMessageFragment addMessageFragment = new AddMessageFragment();

		Bundle data = new Bundle();
		data.putInt("to_user_id", userID);
		data.putString("to_user_name", user.getFullName1());
		addMessageFragment.setArguments(data);
		switchFragment(addMessageFragment, AddMessageFragment.TAG, true, false);
	}

	public void goToLogin() {
		LoginFragment loginFragment = new LoginFragment();
		switchFragment(loginFragment, LoginFragment.TAG, true, false);
	}

	/**
	 * Backs the sticky-header list: items sharing a MenuItemGroup share one header, and each
	 * group's title picks a biography or presentation row layout.
	 */
	public class DetailsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		private final Context mContext;
		private LayoutInflater mInflater;
		private List<MenuItem> mItems;

		// create presentation view holder
		class PresentationViewHolder {
			TextView tv_title, tv_time;
		}

		// create description view holder
		class DescriptionViewHolder {
			TextView tvDescription;
		}

		// create section view holder
		class HeaderViewHolder {
			TextView text;
		}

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
			return position;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;

			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

			// A group without a header gets a fresh empty section view, which carries no tag, so
			// the tag check below never reuses it as a titled header.
			if (!menuItemGroup.isHasHeader()) {
				convertView = mInflater.inflate(R.layout.row_empty_section, parent, false);
				return convertView;
			}

			// A recycled view is reused only when it carries a HeaderViewHolder tag; otherwise the
			// section layout is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.tvTitle);

				// set view holder to row
				convertView.setTag(holder);

			} else {
				// view already defined, retrieve view holder
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.text.setText(menuItemGroup.getText());
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();
			// The group's hashCode serves as the header id, so all items of one group share one
			// header and its collapse state.
			return menuItemGroup.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem menuItem = mItems.get(position);
			MenuItemGroup menuItemGroup = menuItem.getMenuItemGroup();

			if ("Biography".equalsIgnoreCase(menuItemGroup.getTitle())) {
				DescriptionViewHolder holderDescription;
				// The instanceof test matters because biography and presentation rows may swap
				// recycled views; reusing the wrong holder type would throw ClassCastException.
				if (convertView == null || convertView.getTag() == null || (!(convertView.getTag() instanceof DescriptionViewHolder))) {
					holderDescription = new DescriptionViewHolder();
					convertView = mInflater.inflate(R.layout.row_exhibitor_description, parent, false);
					holderDescription.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
					holderDescription.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
					// add view holder to view
					convertView.setTag(holderDescription);
				} else {
					holderDescription = (DescriptionViewHolder) convertView.getTag();
				}
				// Biography text is parsed as HTML, and the LinkMovementMethod set when the view
				// was made keeps its links clickable.
				holderDescription.tvDescription.setText(Html.fromHtml(menuItem.getText()));
				return convertView;
			} else if ("Presentations".equalsIgnoreCase(menuItemGroup.getTitle())) {
				Resource resource = (Resource) menuItem.object;
				PresentationViewHolder holderPresentation;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PresentationViewHolder) {
					holderPresentation = (PresentationViewHolder) convertView.getTag();

				} else {
					holderPresentation = new PresentationViewHolder();
					convertView = mInflater.inflate(R.layout.row_presentation_2, parent, false);
					holderPresentation.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holderPresentation.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

					// add view holder to view
					convertView.setTag(holderPresentation);
				}

				holderPresentation.tv_title.setText(resource.getTitle());
				// The time label is built from the resource's start and end values by
				// DateTimeUtility.
				holderPresentation.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(), resource.getEnds_at()));
				return convertView;
			}

			// Rows whose group title is neither "Biography" nor "Presentations" get no view.
			return null;
		}
	}

}
