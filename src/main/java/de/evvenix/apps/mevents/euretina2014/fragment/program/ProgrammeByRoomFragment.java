/*
 * Shows each talk room with its session count and opens a filtered programme list for the tapped
 * room. The room list is read once from the session adapter in onViewCreated. A tap passes the
 * room's id and title in the arguments of a new ProgrammeFilterFragment, which is pushed onto the
 * back stack.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.content.Context;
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
import de.evvenix.apps.mevents.euretina2014.model.server.Room;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Lists the rooms (SessionDbAdapter.getRooms: not the ePoster rooms) with their session counts; a
 * tap lists the sessions in that room.
 */
public class ProgrammeByRoomFragment extends BaseFragment {

    public static final String TAG = ProgrammeByRoomFragment.class.getSimpleName();

    @InjectView(R.id.listView)
    private ListView listView;

    private RoomListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_programme_by_date_group_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.by_room));

        // The adapter keeps this list, so the counts stay as read while the screen is shown.
        adapter = new RoomListAdapter(getActivity(), R.id.tv_title, getSessionDbAdapter().getRooms());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Room room = adapter.getItem(position);

                ProgrammeFilterFragment fragment = new ProgrammeFilterFragment();
                Bundle bundle = new Bundle();
                // The arguments carry viewMode 0, the room id under "room_id" and the room's title
                // under "title"; these keys must match what ProgrammeFilterFragment reads.
                bundle.putInt("viewMode", 0);
                bundle.putInt("room_id", room.getId());
                bundle.putString("title", room.getTitle());
                fragment.setArguments(bundle);
                // Pushed without clearing the back stack, so Back returns to the room list.
                switchFragment(fragment, ProgrammeFilterFragment.TAG, true, false);
            }
        });
    }

    class RoomListAdapter extends ArrayAdapter<Room> {

        /**
         * The same list given to the super constructor, so getItem and getView agree on positions.
         */
        private List<Room> items;

        private LayoutInflater inflator;

        public RoomListAdapter(Context context, int resource, List<Room> rooms) {
            super(context, resource, rooms);
            this.items = rooms;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; only a null view is inflated fresh.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.row_item, parent, false);
            }
            // The title is followed by the count in parentheses. For example, a room titled Hall A
            // with 12 sessions reads "Hall A (12)".
            Room room = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(String.format("%s (%s)", room.getTitle(), String.valueOf(room.getSessionTotal())));
            return convertView;
        }
    }
}
