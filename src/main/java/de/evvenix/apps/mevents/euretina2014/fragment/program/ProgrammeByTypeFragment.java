/*
 * Shows each session type with its session count and colour swatch, and opens a filtered programme
 * list for the tapped type. The types are read once from the content-session-type adapter. A tap
 * passes the type's id and name as arguments to a new ProgrammeFilterFragment, which is pushed
 * onto the back stack.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Lists the session types with their session counts; a tap lists the sessions of that type.
 */
public class ProgrammeByTypeFragment extends BaseFragment {

    public static final String TAG = ProgrammeByTypeFragment.class.getSimpleName();

    @InjectView(R.id.listView)
    private ListView listView;

    private TypeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_programme_by_date_group_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.session_by_type));

        // Read once when the view is created; the adapter keeps this list.
        adapter = new TypeListAdapter(getActivity(), R.id.tv_title, getContentSessionTypeDbAdapter().queryForAllTypes());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentSessionType type = adapter.getItem(position);

                ProgrammeFilterFragment fragment = new ProgrammeFilterFragment();
                Bundle bundle = new Bundle();
                // The type id uses the key "typeID", where the room list uses "room_id"; viewMode
                // is 0 in both.
                bundle.putInt("viewMode", 0);
                bundle.putInt("typeID", type.getId());
                bundle.putString("title", type.getName());
                fragment.setArguments(bundle);
                // Back returns to this list, because the back stack is not cleared.
                switchFragment(fragment, ProgrammeFilterFragment.TAG, true, false);
            }
        });
    }

    class TypeListAdapter extends ArrayAdapter<ContentSessionType> {

        /**
         * The same list given to the super constructor, so getItem and getView agree on positions.
         */
        private List<ContentSessionType> items;

        private LayoutInflater inflator;

        public TypeListAdapter(Context context, int resource, List<ContentSessionType> types) {
            super(context, resource, types);
            this.items = types;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates row_program_type only when no recycled row is given.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.row_program_type, parent, false);
            }
            // For example, a type named Symposium with 4 sessions reads "Symposium (4)".
            ContentSessionType type = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(String.format("%s (%s)", type.getName(), String.valueOf(type.getSessionTotal())));
            // The swatch stays transparent unless the type has a colour that Color.parseColor
            // accepts. An empty, null or malformed colour leaves it transparent. Every call sets
            // the background, so a recycled row never keeps an old colour.
            int backgroundcolor = Color.TRANSPARENT;
            if (!Strings.isEmpty(type.getColor())) {
                try {
                    backgroundcolor = Color.parseColor(type.getColor());
                } catch (Exception e) {
                }
            }
            convertView.findViewById(R.id.v_color).setBackgroundColor(backgroundcolor);
            return convertView;
        }
    }
}
