/*
 * Robolectric tests that drive MainActivity through the floor list, InteractiveFloorplanFragment
 * and the dialogs a tap on the plan opens. openPlan goes from a menu action to a FloorsFragment
 * row click and then to shownPlan, which polls until the image is loaded and fitted. Gestures are
 * built as raw MotionEvents and dispatched to the ImageView. tap first maps image-pixel
 * coordinates through the image matrix, so the test points are positions in the floor image. A
 * dialog counts as opened only if ShadowDialog's latest dialog differs from the one captured
 * before the gesture. Download and request counts come from the stub backend's request log.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.FloorsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.WebViewFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Floor lists, the interactive floor plan with its room and booth dialogs, the sponsor's page. */
public class FloorPlanTest extends AppTest {

    /**
     * Returns the fragment registered under LeftMenuFragment.TAG, so tests can call its menu
     * actions directly without opening the drawer.
     */
    static LeftMenuFragment menu(MainActivity main) {
        return (LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG);
    }

    /**
     * Reads the screen title from tvTitle in the action bar's custom view, where the app puts the
     * current screen's name.
     */
    static String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Counts the logged requests for one floor's PNG. Comparing the counts before and after tells
     * whether opening a plan downloaded the image or used the stored copy.
     */
    private static int floorDownloads(int floorId) {
        return requests("GET /images/floors/" + floorId + ".png ");
    }

    /** The floor list's rows, as shown. */
    private static String rows(FloorsFragment floors) {
        // Builds every row through the adapter with a null convertView, so the result reflects the
        // adapter's filtered data and not what happens to be laid out on screen.
        ListView list = (ListView) floors.getView().findViewById(R.id.lv_floor);
        StringBuilder s = new StringBuilder();
        // Each name is followed by ';'. One row "Scientific Level" gives "Scientific Level;", and
        // an empty filter result gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.tv_floor_name)).getText()).append(';');
        }
        return s.toString();
    }

    /** Opens the first floor of the scientific or exhibition list and waits until its plan is laid out. */
    static ImageView openPlan(MainActivity main, boolean exhibition) {
        // The scientific and exhibition entries both open a FloorsFragment, each over its own
        // floor type.
        if (exhibition) menu(main).exhibition_floorplan(); else menu(main).floorplan();
        FloorsFragment floors = top(main, FloorsFragment.class);
        ListView list = (ListView) floors.getView().findViewById(R.id.lv_floor);
        // Clicks adapter position 0 with no row view. This is enough to fire the list's
        // OnItemClickListener.
        list.performItemClick(null, 0, 0);
        return shownPlan(main);
    }

    /**
     * Fails through waitFor if the plan never loads. The caller must already have switched to an
     * InteractiveFloorplanFragment, or top fails.
     */
    static ImageView shownPlan(MainActivity main) {
        InteractiveFloorplanFragment plan = top(main, InteractiveFloorplanFragment.class);
        final ImageView image = (ImageView) plan.getView().findViewById(R.id.floorplans_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper's clock by 20 ms, so delayed posts such as
                // the image load callback and layout can run.
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                // A scale below 1 shows the image has been fitted into the view (the 800 px plan
                // is shrunk). A drawable alone could still have the identity matrix.
                return image.getDrawable() != null && scale(image) < 1f;
            }
        });
        return image;
    }

    /**
     * Only the x scale is read. The zoom assertions compare it against a multiple of the fitted
     * scale.
     */
    static float scale(ImageView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * Coordinates come in x,y pairs, one pair per pointer, with pointer ids 0..n-1. For example,
     * event(ACTION_MOVE, 10, 20, 30, 40) makes two pointers at (10,20) and (30,40). With an odd
     * count, the last value is ignored.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta and button state are 0, x and y precision
        // are 1, and device id, edge flags, source and flags are 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger tap at a point of the floor image (in image pixels). */
    static void tap(ImageView image, float x, float y) {
        float[] p = {x, y};
        // Image pixels are turned into view coordinates with the current matrix, so a tap hits the
        // same spot on the plan at any zoom or pan.
        image.getImageMatrix().mapPoints(p);
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, p[0], p[1]));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, p[0], p[1]));
        // Idling runs what the tap posted, such as the dialog being shown and the vibration,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static Dialog shownDialog(Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compares by identity with the dialog captured before the gesture. Reusing the old
        // dialog, or one that is already dismissed, fails.
        assertTrue("a dialog opened", dialog != before && dialog.isShowing());
        return dialog;
    }

    private static boolean vibrated(MainActivity main) {
        // Robolectric's shadow vibrator records whether vibrate was called and is still running. A
        // tap on a mapping is expected to vibrate.
        android.os.Vibrator vibrator = (android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        return org.robolectric.Shadows.shadowOf(vibrator).isVibrating();
    }

    /** The menu's floor plan opens the scientific floors; typing narrows them; a tap opens the plan. */
    @Test
    public void floorListNarrowsAndOpensThePlan() {
        MainActivity main = startApp();
        menu(main).floorplan();
        FloorsFragment floors = top(main, FloorsFragment.class);
        assertEquals(main.getString(R.string.floor_plan), title(main));
        assertEquals("Scientific Level;", rows(floors));

        EditText search = (EditText) floors.getView().findViewById(R.id.et_search);
        // "hall" matches no scientific floor: the exhibition hall is not in this list, so the
        // filter only searches the floors of the chosen type.
        search.setText("hall");
        assertEquals("", rows(floors));
        // Upper-case "LEV" still matches "Scientific Level", so the filter ignores case.
        search.setText("LEV");
        assertEquals("Scientific Level;", rows(floors));

        ((ListView) floors.getView().findViewById(R.id.lv_floor)).performItemClick(null, 0, 0);
        InteractiveFloorplanFragment plan = top(main, InteractiveFloorplanFragment.class);
        // The first scientific floor has id 1. This id is what the plan fragment receives.
        assertEquals(1, plan.getArguments().getInt("floor_id"));
    }

    @Test
    public void exhibitionMenuListsOnlyExhibitionFloors() {
        MainActivity main = startApp();
        menu(main).exhibition_floorplan();
        FloorsFragment floors = top(main, FloorsFragment.class);
        // The exhibition entry uses its own title string, not the scientific floor plan's.
        assertEquals(main.getString(R.string.floor_plan_exhibitor), title(main));
        assertEquals("Exhibition Hall;", rows(floors));
    }

    /** The plan's image is downloaded once and shown; drag pans, pinch zooms. */
    @Test
    public void planIsDownloadedOnceAndPansAndZooms() {
        MainActivity main = startApp();
        // Captured before opening, so an image already stored by an earlier download in the log
        // does not affect the +1.
        int before = floorDownloads(1);
        ImageView image = openPlan(main, false);
        Dialog dialogBefore = ShadowDialog.getLatestDialog();
        assertEquals(before + 1, floorDownloads(1));
        assertEquals("Scientific Level", ((TextView) main.getTopFragment().getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(main.getString(R.string.floor_plan), title(main));
        assertEquals(800, image.getDrawable().getIntrinsicWidth());

        // pinch between the rooms (image point 375,275 lies in no mapping)
        float[] p = {375, 275};
        image.getImageMatrix().mapPoints(p);
        float min = scale(image);
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, p[0] - 20, p[1]));
        // POINTER_DOWN with index 1 in the action's pointer-index bits adds the second finger at
        // pointer index 1.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0] - 20, p[1], p[0] + 20, p[1]));
        // The fingers start 40 px apart (±20) and spread to 120 px apart (±60). The ratio 120/40 =
        // 3 is the zoom factor the next assertion expects.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, p[0] - 60, p[1], p[0] + 60, p[1]));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0] - 60, p[1], p[0] + 60, p[1]));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, p[0] - 60, p[1]));
        // The zoom multiplies the fitted scale, so 3 * min, with 0.01 tolerance for float
        // rounding.
        assertEquals(3 * min, scale(image), 0.01f);

        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        float x = v[Matrix.MTRANS_X];
        // A one-finger drag from x 200 to x 150 moves 50 px left, so the matrix's x translation
        // should drop by exactly 50.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 100));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 100));
        image.getImageMatrix().getValues(v);
        assertEquals(x - 50, v[Matrix.MTRANS_X], 0.5f);
        assertSame("the gestures hit no room", dialogBefore, ShadowDialog.getLatestDialog());

        // Back returns to the floor list. Reopening the same floor must show the plan without
        // another request for its PNG.
        main.onBackPressed();
        top(main, FloorsFragment.class);
        ((ListView) main.getTopFragment().getView().findViewById(R.id.lv_floor)).performItemClick(null, 0, 0);
        shownPlan(main);
        assertEquals("the cached image is shown again", before + 1, floorDownloads(1));
    }

    /** A tap on a room opens its dialog, whose button opens that room's sessions. */
    @Test
    public void tapOnRoomOpensRoomDialogAndItsProgramme() {
        MainActivity main = startApp();
        ImageView image = openPlan(main, false);
        Dialog before = ShadowDialog.getLatestDialog();
        // a press the system cancels is no tap, and the next tap still counts
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 10, 10));
        // Image point 500,150 on floor 1 lies in the room named "Salle Étoile", whose room id is
        // 2.
        tap(image, 500, 150);
        Dialog dialog = shownDialog(before);
        assertTrue(vibrated(main));
        assertEquals("Salle Étoile", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());

        // The button opens the programme filtered to that room and must close the dialog.
        dialog.findViewById(R.id.btnGoToProgramme).performClick();
        ProgrammeFilterFragment programme = top(main, ProgrammeFilterFragment.class);
        assertEquals(2, programme.getArguments().getInt("room_id"));
        assertTrue(!dialog.isShowing());
    }

    /** A tap on a booth shows its exhibitor with booths and logo; the button opens the exhibitor. */
    @Test
    public void tapOnBoothOpensExhibitorDialog() {
        MainActivity main = startApp();
        ImageView image = openPlan(main, true);
        Dialog before = ShadowDialog.getLatestDialog();
        // On the exhibition floor, image point 400,100 lies in booth A20 of "Öko Optics", the
        // exhibitor with id 2.
        tap(image, 400, 100);
        final Dialog dialog = shownDialog(before);
        assertEquals("Öko Optics", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Booth: A20", ((TextView) dialog.findViewById(R.id.tv_booth)).getText().toString());
        assertEquals("no website for an exhibitor outside the main group", View.GONE, dialog.findViewById(R.id.go_to_website).getVisibility());
        // The logo is loaded asynchronously after the dialog shows, so the test polls until the
        // ImageView has a drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) dialog.findViewById(R.id.iv_logo)).getDrawable() != null;
            }
        });

        dialog.findViewById(R.id.btnGoToExhibitor).performClick();
        ExhibitorDetailFragment detail = top(main, ExhibitorDetailFragment.class);
        assertEquals(2, detail.getArguments().getInt("exhibitor_id"));
    }

    /** The main sponsor's booth dialog opens the sponsor's web page in the app. */
    @Test
    public void mainSponsorBoothOpensItsWebsite() {
        MainActivity main = startApp();
        ImageView image = openPlan(main, true);
        Dialog before = ShadowDialog.getLatestDialog();
        // Point 150,375 is the middle of booth B20. That booth belongs to the main sponsor "Acme
        // Vision", which also has A10, so both booths are listed comma-separated.
        tap(image, 150, 375);
        Dialog dialog = shownDialog(before);
        assertEquals("Acme Vision", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Booth: A10, B20", ((TextView) dialog.findViewById(R.id.tv_booth)).getText().toString());

        // For the main sponsor the website button is visible. It opens the URL inside the app in a
        // WebViewFragment and does not leave the app.
        dialog.findViewById(R.id.go_to_website).performClick();
        WebViewFragment web = top(main, WebViewFragment.class);
        WebView view = (WebView) web.getView().findViewById(R.id.wv_webcast);
        assertEquals("http://www.acme-vision.example.com", org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl());
        assertEquals(main.getString(R.string.website), title(main));
    }

    /**
     * Opens the plan the way other screens do, with a floor id plus either "booth_id" or
     * "room_id", and waits for it to load.
     */
    private static ImageView showPlace(MainActivity main, int floorId, String key, int id) {
        InteractiveFloorplanFragment plan = new InteractiveFloorplanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("floor_id", floorId);
        bundle.putInt(key, id);
        plan.setArguments(bundle);
        main.switchFragment(plan, InteractiveFloorplanFragment.TAG, true, false);
        return shownPlan(main);
    }

    /** A booth or room handed in (as exhibitor and session details do) is marked and titles the screen. */
    @Test
    public void boothOrRoomArgumentIsMarked() {
        MainActivity main = startApp();
        // Booth id 4 on floor 2 is B20, and its name becomes the screen title.
        ImageView image = showPlace(main, 2, "booth_id", 4);
        assertEquals("B20", title(main));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap marker = BitmapFactory.decodeResource(main.getResources(), R.drawable.marker);
        // the marker's bottom centre sits on the middle of B20 (50,300-250,450)
        assertEquals(marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2),
                shown.getPixel(150, 375 - marker.getHeight() / 2));

        // A room id also works: room 3 on floor 1 titles the screen "ePoster Terminal".
        showPlace(main, 1, "room_id", 3);
        assertEquals("ePoster Terminal", title(main));
    }

    /** The lookup a tap rests on: rooms first, edges inclusive, only on the floor tapped; booths give their exhibitor. */
    @Test
    public void pointLookupFindsTheMappingItLiesIn() {
        MainActivity main = startApp();
        // Image x 50 is on the left edge of room 1, so the lookup treats edges as inside. x 49,
        // checked next, is outside.
        ExhibitorMapping room = main.getExhibitorMappingDbAdapter().getRoomMappingByLocationWithPosition(50, 250, 1);
        assertEquals(1, (int) room.getRoom_id());
        assertNull(main.getExhibitorMappingDbAdapter().getRoomMappingByLocationWithPosition(49, 250, 1));
        assertNull("rooms are on floor 1 only", main.getExhibitorMappingDbAdapter().getRoomMappingByLocationWithPosition(100, 100, 2));
        // Booth lookups return the exhibitors at that point. 750,200 on floor 2 is a booth of
        // "Bright Lens Labs", and 275,100 lies between booths.
        assertEquals("Bright Lens Labs", main.getExhibitorDbAdapter().getExhibitorsByLocationWithPosition(750, 200, 2).get(0).getName());
        assertTrue(main.getExhibitorDbAdapter().getExhibitorsByLocationWithPosition(275, 100, 2).isEmpty());
    }

    @Test
    public void tapOutsideEveryMappingOpensNothing() {
        MainActivity main = startApp();
        ImageView image = openPlan(main, true);
        Dialog before = ShadowDialog.getLatestDialog();
        // Image point 275,250 on the exhibition floor is in no booth or room, so no new dialog
        // opens and the phone does not vibrate.
        tap(image, 275, 250);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(!vibrated(main));
    }

    /** A floor image the server does not give says so and leaves no file behind: the next visit downloads it. */
    @Test
    public void failedPlanDownloadSaysSoAndIsTriedAgain() {
        MainActivity main = startApp();
        Floor floor = main.getFloorDbAdapter().queryForId(1);
        String url = floor.getFloor_png();
        // Points the floor at a path the stub backend does not serve, and stores it so the plan
        // fragment reads the broken URL from the database.
        floor.setFloor_png(url.replace("/floors/", "/none/"));
        main.getFloorDbAdapter().saveOrUpdate(floor);
        menu(main).floorplan();
        ((ListView) top(main, FloorsFragment.class).getView().findViewById(R.id.lv_floor)).performItemClick(null, 0, 0);
        top(main, InteractiveFloorplanFragment.class);
        final String error = main.getString(R.string.network_error);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The failure is reported as an alert with the network error text.
                // MessagesTest.alert returns the latest alert's message.
                return error.equals(MessagesTest.alert());
            }
        });
        // A failed download must not leave a partial floorplans/1.png. Otherwise the next visit
        // would treat it as cached and never download again.
        assertFalse(new File(main.getFilesDir(), "floorplans/1.png").exists());

        // The good URL is restored. Reopening must download and show the full 800 px image.
        floor.setFloor_png(url);
        main.getFloorDbAdapter().saveOrUpdate(floor);
        main.onBackPressed();
        ((ListView) top(main, FloorsFragment.class).getView().findViewById(R.id.lv_floor)).performItemClick(null, 0, 0);
        assertEquals(800, shownPlan(main).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void unknownFloorRemovesThePlan() {
        MainActivity main = startApp();
        InteractiveFloorplanFragment plan = new InteractiveFloorplanFragment();
        Bundle bundle = new Bundle();
        // Floor id 99 is in no row of the floor table.
        bundle.putInt("floor_id", 99);
        plan.setArguments(bundle);
        main.switchFragment(plan, InteractiveFloorplanFragment.TAG, true, false);
        // After one idle, the fragment must have removed itself instead of showing an empty plan.
        ShadowLooper.idleMainLooper();
        assertTrue(!plan.isAdded());
    }
}
