package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.os.Bundle;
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

import roboguice.inject.InjectView;

/**
 * E-poster list paged as PresentationsFragment pages; the search text re-queries from the first
 * page. A tap opens EPosterDetailFragment (PresentersFragment was cloned from this list).
 */
public class EPostersFragment extends BaseFragment {
	public static final String TAG = EPostersFragment.class.getSimpleName();

	@InjectView(R.id.et_search)
	private EditText etSearch;

	@InjectView(R.id.lv_eposter)
	private ListView lvEposter;

	private EPosterListAdapter adapter;

	ResourceDbAdapter resourceDbAdapter;

	private int currentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eposters, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.e_posters));

		resourceDbAdapter = getResourceDbAdapter();
		adapter = new EPosterListAdapter(getActivity(), resourceDbAdapter.queryForAllEposters("", currentPage));
		lvEposter.setAdapter(adapter);
		lvEposter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("eposter_id", adapter.getItem(position).getId());
				EPosterDetailFragment fragment = new EPosterDetailFragment();
				fragment.setArguments(bundle);
				switchFragment(fragment, EPosterDetailFragment.TAG, true, false);
			}
		});
		lvEposter.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					List<Resource> more = resourceDbAdapter.queryForAllEposters(etSearch.getText().toString(), currentPage + 1);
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
				currentPage = 0;
				adapter.setResources(resourceDbAdapter.queryForAllEposters(s.toString(), currentPage));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	class EPosterListAdapter extends ArrayAdapter<Resource> {
		private List<Resource> resources;

		private LayoutInflater inflator;

		public EPosterListAdapter(Context context, List<Resource> resources) {
			super(context, R.layout.row_abstract, resources);
			this.resources = resources;
			inflator = LayoutInflater.from(context);
		}

		public void setResources(List<Resource> resources) {
			this.resources = resources;
			notifyDataSetChanged();
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.row_abstract, parent, false);
			}
			Resource resource = resources.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(resource.getTitle());
			((TextView) convertView.findViewById(R.id.tv_main_author_name)).setText(resource.getMainAuthorName());
			((TextView) convertView.findViewById(R.id.tv_description)).setText(String.format("%s #%s", getString(R.string.e_poster), String.valueOf(position + 1)));
			return convertView;
		}
	}
}
