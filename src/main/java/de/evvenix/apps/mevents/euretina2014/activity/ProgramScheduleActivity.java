/*
 * Draws one conference day as a grid of coloured blocks. showDay clears the room headers and the
 * old blocks, then adds one fixed-width column per room, either the talk rooms or the e-poster
 * rooms depending on the posters flag. Each session's block is placed by its room's column and by
 * the ruler's pixel offsets for its start and end. The day arrows move dayIndex within the list
 * loaded once in onCreate, the two kind buttons set posters, and each of these calls showDay
 * again. The legend colours each session type the same way the blocks are coloured, and its button
 * only toggles the legend's visibility.
 */
package de.evvenix.apps.mevents.euretina2014.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.model.server.ContentSessionType;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.gui.BlockHeaderView;
import de.evvenix.apps.mevents.euretina2014.utils.gui.TimeRulerView;
import de.evvenix.apps.mevents.euretina2014.viewmodel.ProgrammDayInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The programme at a glance (landscape): one conference day as a grid, the time ruler down the
 * side and one column per room, the talk rooms or the e-poster rooms, with a legend of the session
 * types. Started by ProgrammeFilterFragment when the device turns to
 * landscape; turning back to portrait closes it. Not in AnnotationDatabaseImpl, so no injection.
 */
public class ProgramScheduleActivity extends BaseActivity {

    /**
     * Width in pixels of each room column and of its header; the left edges of the blocks step by
     * this amount.
     */
    private static final int COLUMN_WIDTH = 200;

    /**
     * Loaded once in onCreate. The arrow handlers keep dayIndex between 0 and size - 1.
     */
    private List<ProgrammDayInfo> days;
    private int dayIndex;
    /**
     * False shows the talk rooms, true shows the e-poster rooms; the screen starts on talks.
     */
    private boolean posters;

    private TimeRulerView ruler;
    private LinearLayout headers;
    private FrameLayout grid;
    private TextView tvDay;
    private ListView lvLegend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a turn back to portrait: back to the list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
            // Returns here so that no layout is set and no database query runs for an activity
            // that is already finishing.
            return;
        }
        setContentView(R.layout.activity_program_schedule);
        setTitle(R.string.program_at_a_glance);
        ruler = (TimeRulerView) findViewById(R.id.blocks_ruler);
        headers = (LinearLayout) findViewById(R.id.workspace);
        grid = (FrameLayout) findViewById(R.id.flScheduler);
        tvDay = (TextView) findViewById(R.id.block_title);
        lvLegend = (ListView) findViewById(R.id.lvLegend);

        // The days as ProgrammeByDateFragment lists them; today's if it has sessions, else the first.
        List<Integer> ePosterTypes = new ArrayList<Integer>();
        // The ids of the session types that queryForAll returns for "ePoster" are passed to
        // getDays, together with null, to build the day list.
        for (ContentSessionType t : getContentSessionTypeDbAdapter().queryForAll("ePoster")) {
            ePosterTypes.add(t.getId());
        }
        days = getSessionDbAdapter().getDays(ePosterTypes, null);
        // A day matches when its startDateString equals today's date run through the same
        // formatter. If several days match, the last one wins.
        String today = DateTimeUtility.formatDate(new Date());
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).startDateString.equals(today)) {
                dayIndex = i;
            }
        }

        findViewById(R.id.indicator_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayIndex > 0) {
                    dayIndex--;
                    showDay();
                }
            }
        });
        findViewById(R.id.indicator_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayIndex < days.size() - 1) {
                    dayIndex++;
                    showDay();
                }
            }
        });
        View.OnClickListener kind = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons: only btnPosters turns posters on, and any
                // other view turns it off.
                posters = v.getId() == R.id.btnPosters;
                showDay();
            }
        };
        findViewById(R.id.btnTalks).setOnClickListener(kind);
        findViewById(R.id.btnPosters).setOnClickListener(kind);
        findViewById(R.id.btnLegends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvLegend.setVisibility(lvLegend.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // The legend lists the types that queryForAll returns for a null filter, not just the
        // "ePoster" ones.
        lvLegend.setAdapter(new ArrayAdapter<ContentSessionType>(this, R.layout.row_program_type, R.id.tv_title,
                getContentSessionTypeDbAdapter().queryForAll(null)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates row_program_type and fills tv_title from toString; the
                // type's name then replaces that text.
                View row = super.getView(position, convertView, parent);
                ContentSessionType type = getItem(position);
                ((TextView) row.findViewById(R.id.tv_title)).setText(type.getName());
                row.findViewById(R.id.v_color).setBackgroundColor(parseColor(type.getColor()));
                return row;
            }
        });
        showDay();
    }

    /**
     * Falls back to gray when the colour string is null or in a form Color.parseColor rejects, so
     * a bad colour value still draws a block or a legend swatch.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }

    private void showDay() {
        headers.removeAllViews();
        // Keeps the grid's first child, which comes from the layout, and drops the previous day's
        // blocks. The headers are rebuilt from scratch.
        grid.removeViews(1, grid.getChildCount() - 1);
        // With no days there is nothing to index, so the grid stays empty and the day title keeps
        // its old text.
        if (days.isEmpty()) {
            return;
        }
        ProgrammDayInfo day = days.get(dayIndex);
        tvDay.setText(DateTimeUtility.formatFullDate(day.startDate, getResources().getConfiguration().locale));

        // A blank spacer as wide as the ruler's header, so the first room header sits above the
        // first column of blocks.
        headers.addView(new View(this), new LinearLayout.LayoutParams(ruler.getHeaderWidth(), 1));
        List<Room> rooms = posters ? getSessionDbAdapter().getEposterRooms() : getSessionDbAdapter().getRooms();
        List<Integer> roomIds = new ArrayList<Integer>();
        for (int i = 0; i < rooms.size(); i++) {
            BlockHeaderView header = new BlockHeaderView(this, rooms.get(i).getTitle(), i);
            // Each header gets the same COLUMN_WIDTH as the blocks below it.
            header.getLayoutParams().width = COLUMN_WIDTH;
            headers.addView(header);
            // A room's column number is its index in this list; indexOf below maps each session's
            // room back to that column.
            roomIds.add(rooms.get(i).getId());
        }

        for (Session session : getSessionDbAdapter().getListGroupByRoom(roomIds, null, null, null, null, null, day.startDate)) {
            int column = roomIds.indexOf(session.getRoom_id());
            // Sessions in rooms that are not shown as columns are skipped.
            if (column < 0) {
                continue;
            }
            // Pixel offsets from the ruler for the start and end times; the block's height is
            // their difference.
            int top = ruler.getTimeVerticalOffset(session.getStarts_at().getTime());
            int bottom = ruler.getTimeVerticalOffset(session.getEnds_at().getTime());

            TextView block = new TextView(this);
            block.setText(session.getTitle());
            block.setTextColor(Color.WHITE);
            block.setBackgroundColor(parseColor(session.getColor()));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(COLUMN_WIDTH, bottom - top);
            // Skips the ruler's header, then steps by whole columns. For example, a header 60 wide
            // and column 2 give 60 + 2 * 200 = 460.
            lp.leftMargin = ruler.getHeaderWidth() + column * COLUMN_WIDTH;
            lp.topMargin = top;
            grid.addView(block, lp);
        }
    }
}
