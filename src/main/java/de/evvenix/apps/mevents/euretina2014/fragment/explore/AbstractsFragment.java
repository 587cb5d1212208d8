/*
 * Supplies the abstract-specific parts of a paged, searchable resource list: the layout with its
 * search field and list, the per-page abstracts query, the detail screen to open and the row
 * label. The shared paging and search wiring runs in showList once the view exists.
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
 * The abstracts, narrowed by the search text; a tap opens AbstractDetailFragment.
 */
public class AbstractsFragment extends ResourceListFragment {
	public static final String TAG = AbstractsFragment.class.getSimpleName();

	@InjectView(R.id.et_search)
	private EditText etSearch;

	@InjectView(R.id.lv_abstract)
	private ListView lvAbstract;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_abstracts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.abstracts));
		// showList reads the search field and the list, so it runs only after the view has been
		// created.
		showList(etSearch, lvAbstract);
	}

	@Override
	List<Resource> query(String text, int page) {
		return resourceDbAdapter.queryForAllAbstracts(text, page);
	}

	@Override
	void open(Resource resource) {
		Bundle bundle = new Bundle();
		// The resource id travels to the detail screen under the key "abstract_id".
		bundle.putInt("abstract_id", resource.getId());
		AbstractDetailFragment fragment = new AbstractDetailFragment();
		fragment.setArguments(bundle);
		// Pushed without clearing the back stack, so Back returns to the abstracts list.
		switchFragment(fragment, AbstractDetailFragment.TAG, true, false);
	}

	@Override
	String label() {
		// Used as the word in each row's number, for example "<label> #3" for the third row.
		return getString(R.string.abstract_text);
	}
}
