/*
 * Supplies the e-poster parts of a paged, searchable resource list: the layout with its search
 * field and list, the per-page e-poster query, the detail screen to open and the row label. The
 * shared paging and search wiring runs in showList once the view exists.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The e-posters, narrowed by the search text; a tap opens EPosterDetailFragment (PresentersFragment
 * was cloned from this list).
 */
public class EPostersFragment extends ResourceListFragment {
	public static final String TAG = EPostersFragment.class.getSimpleName();

	@InjectView(R.id.et_search)
	private EditText etSearch;

	@InjectView(R.id.lv_eposter)
	private ListView lvEposter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eposters, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.e_posters));
		// showList reads the search field and the list, so it runs only after the view has been
		// created.
		showList(etSearch, lvEposter);
	}

	@Override
	List<Resource> query(String text, int page) {
		return resourceDbAdapter.queryForAllEposters(text, page);
	}

	@Override
	void open(Resource resource) {
		Bundle bundle = new Bundle();
		// The resource id travels to the detail screen under the key "eposter_id".
		bundle.putInt("eposter_id", resource.getId());
		EPosterDetailFragment fragment = new EPosterDetailFragment();
		fragment.setArguments(bundle);
		// Pushed without clearing the back stack, so Back returns to the e-poster list.
		switchFragment(fragment, EPosterDetailFragment.TAG, true, false);
	}

	@Override
	String label() {
		// Used as the word in each row's number, for example "<label> #2" for the second row.
		return getString(R.string.e_poster);
	}
}
