/*
 * Backs a list of session groups read once from the session database when the view is created.
 * Each row shows the group's name, its session total and a colour swatch. Tapping a row opens
 * ProgrammeFilterFragment with the group's id and name as arguments. The inner adapter holds its
 * own reference to the group list and serves counts, items and ids from it.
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
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionGroup;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Lists the session groups with their session counts.
 */
public class ProgrammeByGroupFragment extends BaseFragment {

    public static final String TAG = ProgrammeByGroupFragment.class.getSimpleName();

    @InjectView(R.id.listView)
    private ListView listView;

    private GroupListAdapter adapter;

    /**
     * Taken from the base class's getSessionDbAdapter, not constructed here.
     */
    SessionDbAdapter dbAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_programme_by_date_group_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.by_group));

        dbAdapter = getSessionDbAdapter();
        // getGroups is queried once per view creation, and the shown list changes only if
        // setGroups is called.
        adapter = new GroupListAdapter(getActivity(), R.id.tv_title, dbAdapter.getGroups());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group comes from the adapter's own list, so its id and name match the row
                // that was tapped.
                ContentSessionGroup group = adapter.getItem(position);

                ProgrammeFilterFragment fragment = new ProgrammeFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("viewMode", 0);
                // The filter screen receives viewMode 0, the group id under "groupID", and the
                // group name as its title.
                bundle.putInt("groupID", group.getId());
                bundle.putString("title", group.getName());
                fragment.setArguments(bundle);
                switchFragment(fragment, ProgrammeFilterFragment.TAG, true, false);

            }
        });
    }

    class GroupListAdapter extends ArrayAdapter<ContentSessionGroup> {

        private List<ContentSessionGroup> items;

        private LayoutInflater inflator;

        public GroupListAdapter(Context context, int resource, List<ContentSessionGroup> groups) {
            super(context, resource, groups);
            this.items = groups;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setGroups(List<ContentSessionGroup> groups) {
            this.items = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ContentSessionGroup getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Unlike the date list, the id is the group's own id, so the id handed to click
            // listeners is the group id rather than the position.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses a recycled row only when its tag is a ViewHolder. Otherwise it inflates
            // row_program_type and caches both the title and the swatch view.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                holder = new ViewHolder();
                convertView = inflator.inflate(R.layout.row_program_type, parent, false);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                holder.v_color = convertView.findViewById(R.id.v_color);
                convertView.setTag(holder);
            }

            ContentSessionGroup group = items.get(position);

            if (group != null) {
                // For example, a group named "Surgery" with 7 sessions shows "Surgery (7)".
                holder.tv_name.setText(String.format("%s (%s)", group.getName(), String.valueOf(group.getSessionTotal())));
                String color = group.getColor();
                // Reset to transparent on every bind, so a recycled row does not keep the previous
                // group's colour when this group has none.
                int backgroundcolor = Color.TRANSPARENT;
                if (!Strings.isEmpty(color)) {
                    try {
                        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so
                        // "#00FF00" gives opaque green. An unparseable string throws, the
                        // exception is dropped, and the swatch stays transparent.
                        backgroundcolor = Color.parseColor(color);
                    } catch (Exception e) {

                    }
                }
                holder.v_color.setBackgroundColor(backgroundcolor);
                holder.v_color.invalidate();

            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            View v_color;
        }
    }
}
