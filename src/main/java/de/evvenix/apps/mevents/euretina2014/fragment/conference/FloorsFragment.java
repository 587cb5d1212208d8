/*
 * Shows a searchable list of floors for one floor type taken from the arguments. Each change of
 * the search text queries the floor adapter again with that text and the floor type, then refills
 * the list. A tap pushes InteractiveFloorplanFragment onto the back stack with the tapped floor's
 * id.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Lists the floors of one floor_type ("Scientific" or "Exhibition"), narrowed by the search text;
 * a tap opens that floor's plan.
 */
public class FloorsFragment extends BaseFragment {
    public static final String TAG = FloorsFragment.class.getSimpleName();

    @InjectView(R.id.et_search)
    private EditText etSearch;

    @InjectView(R.id.iv_banner_floor)
    private ImageView ivBanner;

    @InjectView(R.id.lv_floor)
    private ListView lvFloor;

    /**
     * Read from the arguments in onViewCreated and reused by every search, so the list stays on
     * this floor type.
     */
    private String floorType;
    private ArrayAdapter<Floor> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_floors, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be set. The exhibition value selects the exhibitor title; any other
        // value gets the general floor-plan title.
        floorType = getArguments().getString("floor_type");
        setTitle(getString(Constant.EXHIBITION.equals(floorType) ? R.string.floor_plan_exhibitor : R.string.floor_plan));
        ivBanner.setVisibility(View.GONE);

        // Starts empty and is filled by bindDataToList. getView replaces the toString text that
        // super.getView sets with the floor's name.
        adapter = new ArrayAdapter<Floor>(getActivity(), R.layout.row_floor, R.id.tv_floor_name, new ArrayList<Floor>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.tv_floor_name)).setText(getItem(position).getFloor_name());
                return row;
            }
        };
        lvFloor.setAdapter(adapter);
        lvFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The id is read from the adapter, so it belongs to the row as the list is
                // currently filtered.
                bundle.putInt("floor_id", adapter.getItem(position).getId());
                InteractiveFloorplanFragment fragment = new InteractiveFloorplanFragment();
                fragment.setArguments(bundle);
                // Pushed without clearing the back stack, so Back returns to this list.
                switchFragment(fragment, InteractiveFloorplanFragment.TAG, true, false);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs a new query on every text change.
                bindDataToList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first fill uses the field's current text, so the list has rows before the user types
        // anything.
        bindDataToList(etSearch.getText().toString());
    }

    private void bindDataToList(String name) {
        // Clears, then adds, so the list shows only the latest query's results; both calls notify
        // the list view.
        adapter.clear();
        adapter.addAll(getFloorDbAdapter().queryForAll(name, floorType));
    }
}
