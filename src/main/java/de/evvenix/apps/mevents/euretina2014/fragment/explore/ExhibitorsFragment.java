/*
 * Shows the exhibitor list under headings, filtered by the text in the search field. Each change
 * to the field makes getData rebuild a flat list from the database adapter's grouped map, with one
 * section item before each group's rows, and hands that list to ExhibitorListAdapter. The adapter
 * picks a layout for each item by its type. For exhibitors outside the "main" group it shows a
 * logo kept as a file named after the exhibitor id, downloading it with Ion when the file is not
 * there yet. Tapping a row's inner layout goes through ItemActionListener to open
 * ExhibitorDetailFragment with the exhibitor id.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ExhibitorsFragment extends BaseFragment {
	public static final String TAG = ExhibitorsFragment.class.getSimpleName();

	/**
	 * Filled in by RoboGuice view injection; the code reads these fields only after
	 * super.onViewCreated has run.
	 */
	@InjectView(R.id.lv_exhibitor)
	private ListView lvExhibitor;

	@InjectView(R.id.et_search)
	private EditText etSearch;

	private ExhibitorListAdapter adapter;

	/**
	 * Source of the grouped exhibitor map; it is set in onViewCreated before the first
	 * bindDataToList call, which depends on it.
	 */
	private ExhibitorDbAdapter exhibitorDbAdapter;

	public ExhibitorsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exhibitors, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.exhibitor_list));

		exhibitorDbAdapter = getExhibitorDbAdapter();
		// Starts empty; bindDataToList at the end of this method fills it with the unfiltered
		// list.
		adapter = new ExhibitorListAdapter(getActivity(), new ArrayList<ExhibitorListItem>());
		lvExhibitor.setAdapter(adapter);
		// Row clicks reach this listener from the click handler that getRowView sets on each row's
		// inner layout; the detail screen gets the id under the key exhibitor_id.
		adapter.setActionListener(new ItemActionListener() {
			@Override
			public void onViewDetailClicked(Exhibitor item) {
				Bundle bundle = new Bundle();
				bundle.putInt("exhibitor_id", item.getId());
				ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
				fragment.setArguments(bundle);
				switchFragment(fragment, ExhibitorDetailFragment.TAG, true, false);
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Requeries the database on every change, so clearing the text back to empty shows
				// the full list again.
				bindDataToList(etSearch.getText().toString());
			}
		});

		etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The search action, a null event or the Enter key all count; the null test comes
				// before getKeyCode, so a null event is never dereferenced.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Only hides the keyboard, because filtering has already happened as the text
					// changed.
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					handled = true;
				}
				// True marks the action as consumed; any other action is left to the default
				// handling.
				return handled;
			}

		});
		// An empty filter lists all exhibitors, so the screen is filled before anything is typed.
		bindDataToList("");

	}

	private void bindDataToList(String name) {
		adapter.setItems(getData(name));
	}

	private List<ExhibitorListItem> getData(String name) {
		// The map's iteration order decides the section order; this method keeps whatever order
		// the database adapter returns.
		Map<String, List<Exhibitor>> result = exhibitorDbAdapter.getExhibitorListAZ(name);
		List<ExhibitorListItem> items = new ArrayList<ExhibitorListItem>();

		// Example: the map {"!": [X], "a": [A1, A2]} gives five items: the sponsor heading, X,
		// heading "A", A1, A2.
		for (Map.Entry<String, List<Exhibitor>> entry : result.entrySet()) {
			String key = entry.getKey();
			// "!" marks the sponsor group
			if ("!".equalsIgnoreCase(key)) {
				items.add(new ExhibitorListSection(getString(R.string.app_sponsor)));
				for (Exhibitor exhibitor : entry.getValue()) {
					items.add(new ExhibitorListRow(exhibitor));
				}
			}
			else {
				// Other keys are upper-cased for the heading, so key "a" becomes "A".
				items.add(new ExhibitorListSection(key.toUpperCase()));
				for (Exhibitor exhibitor : entry.getValue()) {
					items.add(new ExhibitorListRow(exhibitor));
				}
			}
		}
		return items;
	}

	/**
	 * Common type of the flat list; getView tells sections from rows with instanceof and returns
	 * no view for any other implementation.
	 */
	public interface ExhibitorListItem {

		String getLabel();
	}

	public class ExhibitorListSection implements ExhibitorListItem {

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		private String label;

		public ExhibitorListSection() {
		}

		public ExhibitorListSection(String label) {
			this.label = label;
		}

	}

	/**
	 * The label is the exhibitor's name, copied when the row is built.
	 */
	public class ExhibitorListRow implements ExhibitorListItem {

		private Exhibitor exhibitor;

		private String label;

		public ExhibitorListRow() {
		}

		public ExhibitorListRow(Exhibitor exhibitor) {
			this.label = exhibitor.getName();
			this.exhibitor = exhibitor;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Exhibitor getExhibitor() {
			return exhibitor;
		}

		public void setExhibitor(Exhibitor exhibitor) {
			this.exhibitor = exhibitor;
		}

	}

	public interface ItemActionListener {

		abstract void onViewDetailClicked(Exhibitor item);
	}

	/**
	 * getCount and getItem read the items field rather than the superclass's list, so setItems
	 * changes what is shown by swapping that reference and notifying the list.
	 */
	public class ExhibitorListAdapter extends ArrayAdapter<ExhibitorListItem> {
		private LayoutInflater inflator;

		private List<ExhibitorListItem> items;

		private ItemActionListener actionListener;

		public ExhibitorListAdapter(Context context, List<ExhibitorListItem> items) {
			super(context, R.layout.row_exhibitor, items);

			this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;

		}

		public void setItems(List<ExhibitorListItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public void setActionListener(ItemActionListener actionListener) {
			this.actionListener = actionListener;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ExhibitorListItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view = null;

			final ExhibitorListItem item = getItem(position);
			if (item instanceof ExhibitorListRow) {
				view = getRowView(convertView, parent, item);
			}
			else if (item instanceof ExhibitorListSection) {
				view = getSectionView(convertView, parent, item);
			}
			return view;
		}

		private View getSectionView(View convertView, ViewGroup parent, ExhibitorListItem item) {
			View view;
			// Inflates a new view on every call rather than reusing convertView, so section and
			// row layouts are never mixed up when views are recycled.
			view = inflator.inflate(R.layout.row_exhibitor_section_only, null);

			ExhibitorListSection sectionItem = (ExhibitorListSection) item;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setText(sectionItem.getLabel());

			return view;
		}

		private View getRowView(View convertView, ViewGroup parent, ExhibitorListItem item) {
			View view;

			final Exhibitor exhibitor = ((ExhibitorListRow) item).getExhibitor();

			// Exhibitors in the "main" group use row_exhibitor_1, where no name or logo is set;
			// all others get the name and logo set below.
			if("main".equalsIgnoreCase(exhibitor.getGroupName())) {
				view = inflator.inflate(R.layout.row_exhibitor_1, null);
			}
			else {
				view = inflator.inflate(R.layout.row_exhibitor, null);

				TextView tvName = (TextView) view.findViewById(R.id.tv_Name);
				ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_icon);

				try {
					tvName.setText(exhibitor.getName());
					String url = exhibitor.getLogo_api_url();
					if (!Strings.isEmpty(url)) {
						// The logo file is <id>.png in files/exhibitors, e.g. id 42 gives
						// exhibitors/42.png; once the file exists, later calls load it directly
						// without downloading.
						String fileName = exhibitor.getId() + ".png";

						File filesDirectory = getContext().getFilesDir();
						File exhibitorDirectory = new File(filesDirectory, "exhibitors");
						if (!exhibitorDirectory.exists()) {
							exhibitorDirectory.mkdirs();
						}
						final File imageFile = new File(exhibitorDirectory, fileName);
						if (!imageFile.exists()) {
							// Download the logo into the local cache file, then show it
							Ion.with(getActivity()).load(url).write(imageFile)
									.setCallback(new FutureCallback<File>() {
										// init stores this row's ImageView on the anonymous
										// callback, so onCompleted loads the logo into that view.
										ImageView imageView;

										public FutureCallback<File> init(ImageView imageView) {
											this.imageView = imageView;
											return this;
										}

										@Override
										public void onCompleted(Exception e, File file) {
											// A failed download leaves no partial file to be
											// shown as the logo later.
											if (e != null) imageFile.delete();
											// Loads the downloaded file only when Ion passes one.
											if (file != null) {
												Ion.with(imageView).load(file.toURI().toString());
											}
										}
									}.init(ivLogo));
						}
						else {
							Ion.with(ivLogo).load(imageFile.toURI().toString());
						}
					}
				}
				catch (Exception e) {
				}
			}

			// Both row layouts must contain linearLayout_exhibitorrow, because the click handler
			// is attached to it here.
			View exhibitorrow = view.findViewById(R.id.linearLayout_exhibitorrow);
			exhibitorrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row tapped before setActionListener has been called does nothing.
					if (actionListener != null) {
						actionListener.onViewDetailClicked(exhibitor);
					}
				}
			});

			return view;
		}
	}
}
