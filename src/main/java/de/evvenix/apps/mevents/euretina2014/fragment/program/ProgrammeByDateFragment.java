/*
 * Shows one list row per programme day, each with its formatted date and session count, and opens
 * the filtered programme for the day that is tapped. When the view is created, the ids of the
 * session types returned for "ePoster" are collected and handed to the session database's getDays
 * query. The result of that query backs the inner adapter. A tap reads the day back from that
 * adapter and passes its date string and a locale-formatted title to ProgrammeFilterFragment.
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
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.viewmodel.ProgrammDayInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

/**
 * Date List Select Fragment Datum Auswahl Screen
 */
public class ProgrammeByDateFragment extends BaseFragment {

    public static final String TAG = ProgrammeByDateFragment.class.getSimpleName();

    @InjectView(R.id.lv_session)
    private ListView lvSession;

    private DateListAdapter adapter;

    private SessionDbAdapter dbAdapter;

    /**
     * Stays null when the ePoster type query returns null or an empty list, and null is then what
     * getDays receives.
     */
    ArrayList<Integer> ePosterSessionTypeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.date_list));

        List<ContentSessionType> list = getContentSessionTypeDbAdapter().queryForAll("ePoster");

        // CollectionUtils.isNotEmpty is false for both null and empty, so neither reaches the
        // loop.
        if (CollectionUtils.isNotEmpty(list)) {
            ePosterSessionTypeList = new ArrayList<>();
            for (ContentSessionType t : list) {
                ePosterSessionTypeList.add(t.getId());
            }
        }

        dbAdapter = new SessionDbAdapter(getActivity());
        // getView below inflates its own row layout, so the resource given to ArrayAdapter is not
        // what rows are built from.
        adapter = new DateListAdapter(getActivity(), R.id.tv_title, dbAdapter.getDays(ePosterSessionTypeList, null));
        lvSession.setAdapter(adapter);

        lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the adapter's days list, matching getItemId,
                // which returns the position.
                ProgrammDayInfo programmDayInfo = adapter.getItem(position);

                ProgrammeFilterFragment fragment = new ProgrammeFilterFragment();
                Bundle bundle = new Bundle();
                // Same viewMode 0 as the group list sends. This screen adds the day's
                // startDateString under "day" where that one adds "groupID".
                bundle.putInt("viewMode", 0);
                bundle.putString("day", programmDayInfo.startDateString);
                String date = "";
                // If formatting throws for any reason, the exception is dropped and the title
                // stays empty rather than stopping the navigation.
                try {
                    date = DateTimeUtility.formatFullDate(programmDayInfo.startDate, getResources().getConfiguration().locale);
                } catch (Exception e) {
                }
                bundle.putString("title", date);
                fragment.setArguments(bundle);
                switchFragment(fragment, ProgrammeFilterFragment.TAG, true, false);
            }
        });
    }

    /**
     * Keeps its own reference to the days list and overrides getCount and getItem to read it. This
     * lets setDays swap in a new list without going through ArrayAdapter's internal list.
     */
    class DateListAdapter extends ArrayAdapter<ProgrammDayInfo> {

        private List<ProgrammDayInfo> days;
        private LayoutInflater inflator;

        public DateListAdapter(Context context, int resource, List<ProgrammDayInfo> days) {
            super(context, resource, days);
            this.days = days;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setDays(List<ProgrammDayInfo> days) {
            this.days = days;
            notifyDataSetChanged();
        }

        /**
         * Appends to whatever list days currently refers to. Until setDays is called, that is the
         * same list passed to the constructor and to ArrayAdapter.
         */
        public void addDays(List<ProgrammDayInfo> days) {
            this.days.addAll(days);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public ProgrammDayInfo getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not database ids, unlike the group list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses a recycled row only if its tag is a ViewHolder. Otherwise it inflates
            // row_item and caches the title view in a new holder.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();

            } else {
                holder = new ViewHolder();
                convertView = inflator.inflate(R.layout.row_item, parent, false);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            ProgrammDayInfo day = days.get(position);
            String date = "";
            try {
                // A formatting failure leaves date empty, so a day with 12 sessions would then
                // show " (12)".
                date = DateTimeUtility.formatFullDate(day.startDate, getResources().getConfiguration().locale);
            } catch (Exception e) {
            }

            if (day != null) {
                holder.tv_name.setText(String.format("%s (%s)", date, String.valueOf(day.totalSessions)));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
        }
    }
}
