/*
 * Base for searchable resource lists that load more rows as the user scrolls. showList loads page
 * 0 for an empty search. It then adds the next page whenever the list is scrolled to its last row,
 * and starts again at page 0 with the new text on each search change. Subclasses provide only the
 * query, the detail screen and the row label. currentPage is shared by the scroll and search
 * handlers, and the adapter shows its own list rather than ArrayAdapter's.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;

import java.util.List;

/**
 * A resource list paged as PresentationsFragment pages; the search text re-queries from the first
 * page. A tap opens the resource's detail screen.
 */
abstract class ResourceListFragment extends BaseFragment {

	private ResourceListAdapter adapter;

	/**
	 * Set in showList before the first query, so a subclass's query must not run before showList.
	 */
	ResourceDbAdapter resourceDbAdapter;

	/**
	 * The last page loaded into the adapter. It advances only when the following page has rows,
	 * and each search resets it to 0.
	 */
	private int currentPage = 0;

	/** One page of the resources whose text matches. */
	abstract List<Resource> query(String text, int page);

	/** Opens the detail screen of a resource. */
	abstract void open(Resource resource);

	/** The word numbered in each row, e.g. "Abstract #1". */
	abstract String label();

	void showList(final EditText etSearch, ListView listView) {
		// Assigned before the adapter is built, because building the adapter already calls query.
		resourceDbAdapter = getResourceDbAdapter();
		adapter = new ResourceListAdapter(getActivity(), query("", currentPage));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(adapter.getItem(position));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is visible. For example, first 0, 10 visible and 10 in
				// total asks for page 1. An empty list also matches, since 0 + 0 == 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					List<Resource> more = query(etSearch.getText().toString(), currentPage + 1);
					// An empty page leaves currentPage unchanged, so a later scroll asks for the
					// same next page again.
					if (more.size() > 0) {
						currentPage += 1;
						adapter.addResources(more);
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
				// Reset before querying, so later pages from scrolling follow on from the new
				// first page.
				currentPage = 0;
				adapter.setResources(query(s.toString(), currentPage));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Keeps its own list reference, and getCount and getItem read it, so setResources can swap in
	 * a new list and the view follows.
	 */
	class ResourceListAdapter extends ArrayAdapter<Resource> {
		private List<Resource> resources;

		private LayoutInflater inflator;

		public ResourceListAdapter(Context context, List<Resource> resources) {
			super(context, R.layout.row_abstract, resources);
			this.resources = resources;
			inflator = LayoutInflater.from(context);
		}

		public void setResources(List<Resource> resources) {
			this.resources = resources;
			notifyDataSetChanged();
		}

		public void addResources(List<Resource> resources) {
			// Appends into the list last given to the adapter, so query must return a list that
			// accepts addAll.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.row_abstract, parent, false);
			}
			// Rows are numbered by position, not by resource id: row 0 reads "<label> #1", where
			// label() comes from the enclosing fragment.
			Resource resource = resources.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(resource.getTitle());
			((TextView) convertView.findViewById(R.id.tv_main_author_name)).setText(resource.getMainAuthorName());
			((TextView) convertView.findViewById(R.id.tv_description)).setText(String.format("%s #%s", label(), String.valueOf(position + 1)));
			return convertView;
		}
	}
}
