/*
 * Lists presentations from the local database page by page, filtered by the search field, and
 * opens a presentation's detail screen on tap. Page 0 loads first; when the end of the list comes
 * into view, the next page for the current text is fetched and appended, and currentPage records
 * the last page loaded. Each text change resets currentPage to 0 and replaces the adapter's list
 * with the first page for the new text. A menu item opens SearchFragment instead.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;

import java.util.List;

import javax.annotation.Nullable;

import org.roboguice.shaded.goole.common.base.Function;
import org.roboguice.shaded.goole.common.base.Joiner;
import org.roboguice.shaded.goole.common.collect.Iterables;

import roboguice.inject.InjectView;

public class PresentationsFragment extends BaseFragment {
	public static final String TAG = PresentationsFragment.class.getSimpleName();

	@InjectView(R.id.et_search)
	private EditText etSearch;

	@InjectView(R.id.lv_presentation)
	private ListView lvPresentation;

	private PresentationListAdapter adapter;

	/**
	 * Created in onViewCreated; the scroll and text listeners query it with the current search
	 * text.
	 */
	ResourceDbAdapter resourceDbAdapter;

	/**
	 * Index of the last page loaded into the list; it moves forward only when the next page has
	 * rows and goes back to 0 on each text change.
	 */
	private int currentPage = 0;

	public PresentationsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_presentations, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.presentations));

		resourceDbAdapter = new ResourceDbAdapter(getActivity());
		// Page 0 with an empty filter. This list becomes the adapter's backing list until a search
		// text replaces it, and addResources appends to the list shown.
		adapter = new PresentationListAdapter(getActivity(), R.id.tv_main_author_name, resourceDbAdapter.queryForAllPresentations("", currentPage));
		// The layout id passed to the adapter is not used for rows, because getView inflates
		// row_presentation itself.
		lvPresentation.setAdapter(adapter);
		lvPresentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PresentationDetailFragment fragment = new PresentationDetailFragment();
				// Reads from the adapter's current list, so the position maps to the filtered,
				// paged item that was tapped.
				Resource resource = adapter.getItem(position);

				Bundle bundle = new Bundle();
				bundle.putInt("presentation_id", resource.getId());
				fragment.setArguments(bundle);

				switchFragment(fragment, PresentationDetailFragment.TAG, true, false);
			}
		});
		lvPresentation.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of the list is visible
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Example: first visible 0, 8 visible and 8 in total gives 8 == 8, so the page
				// after currentPage is requested.
				if (lastInScreen == totalItemCount) {
					// Uses the current search text, so the appended rows match the filter of the
					// rows already shown.
					List<Resource> moreResources = resourceDbAdapter.queryForAllPresentations(etSearch.getText().toString(), currentPage + 1);
					// An empty result means there are no more pages; currentPage stays the same,
					// so a later scroll asks for that page again.
					if(moreResources.size() > 0) {
						currentPage += 1;
						adapter.addResources(moreResources);
					}
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A new search text lists its matches from their first page.
				currentPage = 0;
				// Replaces the list reference rather than clearing it, so later addResources calls
				// append to this new list.
				adapter.setResources(getPresentations(currentPage));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Required for this fragment's onPrepareOptionsMenu and onOptionsItemSelected to be
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes any items already in the menu, so the search item is the only one after this
		// runs.
		menu.clear();

		// Item id Constant.SEARCH must match the case in onOptionsItemSelected.
		MenuItem menuItemSearch = menu.add(Menu.NONE,Constant.SEARCH, Menu.NONE, R.string.search);
		menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItemSearch.setIcon(R.drawable.nav_search_white);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Constant.SEARCH:
				search();
				return true;
		}
		// Any other id goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	void search() {
		SearchFragment fragment = new SearchFragment();
		switchFragment(fragment , SearchFragment.TAG,true,false);
	}

	/**
	 * Used by the text watcher; always queries with the field's current text.
	 */
	private List<Resource> getPresentations(int page) {
		return resourceDbAdapter.queryForAllPresentations(etSearch.getText().toString(), page);
	}

	class PresentationListAdapter extends ArrayAdapter<Resource> {
		private List<Resource> resources;

		private LayoutInflater inflator;

		public PresentationListAdapter(Context context, int resource, List<Resource> resources) {
			super(context, resource, resources);
			this.resources = resources;

			inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setResources(List<Resource> resources) {
			this.resources = resources;
			notifyDataSetChanged();
		}

		/**
		 * Appends in place to the current list, so a new page follows the rows already shown and
		 * the position numbers keep counting across pages.
		 */
		public void addResources(List<Resource> resources) {
			this.resources.addAll(resources);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public Resource getItem(int position) {
			return resources.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the resource's database id, not its position.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a row only if it carries a ViewHolder tag; otherwise it inflates
			// row_presentation and caches its four text views in a new holder.
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}
			else {
				holder = new ViewHolder();
				convertView = inflator.inflate(R.layout.row_presentation, parent, false);
				holder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			Resource resource = resources.get(position);
			if (resource != null) {
				holder.tv_title.setText(resource.getTitle());

				// Joins the authors' full names with ", ", e.g. two authors give "A, B"; an empty
				// author list gives an empty string.
				Iterable<String> authorNameList = Iterables.transform(resource.getAuthors(), new Function<User, String>() {
					@Override
					@Nullable
					public String apply(@Nullable User author) {
						return author.getFullName1();
					}
				});
				String authorNames = Joiner.on(", ").join(authorNameList);
				holder.tv_main_author_name.setText(authorNames);
				holder.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(), resource.getEnds_at()));
				// Shows the 1-based list position rather than a stored number, e.g. position 0
				// becomes "#1" after the localized presentation label, so the numbers follow the
				// current filter.
				holder.tv_description.setText(String.format("%s #%s", getString(R.string.presentation), String.valueOf(position + 1)));

			}
			return convertView;
		}

		class ViewHolder {
			protected TextView tv_title;
			protected TextView tv_description;
			protected TextView tv_time;
			protected TextView tv_main_author_name;
		}
	}
}
