/*
 * Shows one floor's plan image and, when a booth or room mapping exists, draws a marker at the
 * center of its mapped rectangle. onViewCreated reads the ids from the arguments, looks up the
 * floor and downloads its PNG once into files/floorplans, naming the file by floor id.
 * showFloorPlan decodes the file, takes the booth mapping or else the room mapping, and sets the
 * title. refreshFloorplanView then paints the marker onto a mutable copy and hooks up the touch
 * and layout handlers from the base class. onDestroy releases the decoded bitmap.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.BoothDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorMappingDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.FloorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.RoomDbAdapter;
import de.evvenix.apps.mevents.euretina2014.model.server.Booth;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;

import java.io.File;
import java.net.HttpURLConnection;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class InteractiveFloorplanFragment extends BaseInteractiveFloorplanFragment {
    public static final String TAG = InteractiveFloorplanFragment.class.getSimpleName();
    /**
     * Marker anchor in decoded-bitmap pixels: the center of the rectangle divided by the sample
     * size.
     */
    int mid_xpos_marker;
    int mid_ypos_marker;
    /**
     * Mapped rectangle in full-size image coordinates; when all four are zero, no marker is drawn.
     */
    int x1;
    int x2;
    int y1;
    int y2;
    protected Bitmap marker;
    protected ExhibitorMapping markedRoom;
    protected ExhibitorMapping markedBooth;

    String url;
    String fileName;
    File imageFile;
    File filesDirectory;

    ProgressDialog progressDialog;

    @InjectView(R.id.tv_title)
    private TextView tvTitle;

    @InjectView(R.id.iv_banner_floor2)
    ImageView ivBanner;

    /**
     * booth_id and room_id default to -1 when the argument is absent.
     */
    private int floorID;
    private int boothID;
    private int roomID;
    FloorDbAdapter floorDbAdapter;
    BoothDbAdapter boothDbAdapter;
    RoomDbAdapter roomDbAdapter;
    Booth booth;
    Room room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floor_one, container, false);

        Toast.makeText(getActivity(), getString(R.string.floor_plan_hint), Toast.LENGTH_LONG).show();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get the floor, booth and room IDs
        Bundle bundle = getArguments();
        // floor_id has no default here, so a missing argument reads as 0.
        this.floorID = bundle.getInt("floor_id");
        this.boothID = bundle.getInt("booth_id", -1);
        this.roomID = bundle.getInt("room_id", -1);

        floorDbAdapter = getFloorDbAdapter();
        roomDbAdapter = getRoomDbAdapter();
        boothDbAdapter = getBoothDbAdapter();
        // floor is a base-class field that refreshFloorplanView also reads.
        floor = floorDbAdapter.queryForId(this.floorID);

        ivBanner.setVisibility(View.GONE);

        // For an unknown floor the fragment removes itself instead of showing an empty plan.
        if (floor == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            try {
                url = floor.getFloor_png();
                // The cache file is named by floor id only, so once it exists it is reused
                // whatever floor_png holds.
                fileName = floor.getId() + ".png";

                File dir = getActivity().getFilesDir();
                File folder = new File(dir, "floorplans");
                if (!folder.exists()) folder.mkdirs();
                imageFile = new File(folder, fileName);

                // Only a missing file is downloaded; an existing one is shown at once.
                if (!imageFile.exists()) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setTitle(getString(R.string.loading));
                    // A horizontal bar from 0 to 100, fed in percent by the progress callback.
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();

                    Ion.with(getActivity())
                            .load(url)
                            .progressDialog(progressDialog)
                            .progress(new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // Example: 512 of 2048 bytes gives 25.0, shown as 25.
                                    double percent = ((double) downloaded) * 100d / total;
                                    progressDialog.setProgress((int) percent);
                                }
                            })
                            .write(imageFile)
                            .withResponse()
                            .setCallback(new FutureCallback<Response<File>>() {
                                @Override
                                public void onCompleted(Exception e, Response<File> response) {
                                    // A failed download or an error answer leaves no floor plan; the
                                    // file is deleted so that the next visit downloads it again.
                                    boolean failed = e != null || response.getException() != null || response.getHeaders().code() != HttpURLConnection.HTTP_OK;
                                    if (failed) imageFile.delete();
                                    // The callback may arrive after the fragment has detached; the
                                    // dialog and views are then left alone, though a failed file
                                    // is still deleted.
                                    if (isAdded()) {
                                        progressDialog.dismiss();
                                        if (failed) {
                                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.network_error);
                                        } else {
                                            showFloorPlan();
                                        }
                                    }
                                }
                            });
                } else {
                    showFloorPlan();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while preparing the download or the display also removes the
                // fragment.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }

    }

    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Decodes the cached plan, looks up the booth mapping first and falls back to the room, then
     * sets the title and redraws.
     */
    private void showFloorPlan() {
        // decode the floor plan, doubling the sample size until it fits in memory
        boolean retry = true;
        while (retry) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize is doubled before every attempt, the first included, and keeps its
            // final value, so the marker coordinates below are divided by the same factor the
            // image was shrunk by.
            inSampleSize *= 2;
            options.inSampleSize = (int) inSampleSize;
            retry = true;

            try {
                bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                retry = false;
            } catch (java.lang.OutOfMemoryError e) {
            }
        }
        ExhibitorMappingDbAdapter exhibitorMappingDbAdapter = new ExhibitorMappingDbAdapter(getActivity());
        // Looked up even when boothID is -1; only a null result falls through to the room.
        markedBooth = exhibitorMappingDbAdapter.getByBoothID(this.boothID);

        if (markedBooth != null) {
            booth = boothDbAdapter.queryForId(this.boothID);
            x1 = markedBooth.getX1();
            x2 = markedBooth.getX2();
            y1 = markedBooth.getY1();
            y2 = markedBooth.getY2();

            // The rectangle's center scaled to the decoded bitmap, (x1+x2)/2/inSampleSize.
            // Example: x1=400 and x2=600 at sample size 2 give 1000/4 = 250.
            mid_xpos_marker = (x1 + x2) / (((int) inSampleSize) * 2);
            mid_ypos_marker = (y1 + y2) / (((int) inSampleSize) * 2);
            marker = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.marker);

            setTitle(booth.getName());
        } else {
            markedRoom = exhibitorMappingDbAdapter.getByRoomID(this.roomID);
            // The room is queried even without a mapping, but its title is used only when a
            // mapping was found.
            room = roomDbAdapter.queryForId(this.roomID);

            if (markedRoom != null) {
                x1 = markedRoom.getX1();
                x2 = markedRoom.getX2();
                y1 = markedRoom.getY1();
                y2 = markedRoom.getY2();

                mid_xpos_marker = (x1 + x2) / (((int) inSampleSize) * 2);
                mid_ypos_marker = (y1 + y2) / (((int) inSampleSize) * 2);
                marker = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.marker);

                setTitle(room.getTitle());
            }
        }

        // Falls back to a generic title when neither a booth nor a room set one.
        if (Strings.isEmpty(getTitle())) {
            setTitle(getString(R.string.floor_plan));
        }

        refreshFloorplanView();
    }

    private void refreshFloorplanView() {
        tvTitle.setText(floor.getFloor_name());
        image.setOnTouchListener(this);

        // Resets the image matrix to a one-pixel offset before the layout listener runs.
        matrix.setTranslate(1f, 1f);
        image.setImageMatrix(matrix);
        image.setVisibility(View.VISIBLE);

        // All-zero coordinates mean no mapping was found, so the plan is shown without a marker.
        if ((x1 == 0 && x2 == 0) && (y1 == 0 && y2 == 0)) {
        } else {
            if (bmp != null) {
                // Makes a mutable copy of the bitmap so that the Canvas can draw the marker onto
                // it.
                bmp = bmp.copy(bmp.getConfig(), true);
                System.gc();
                Canvas canvas = new Canvas(bmp);
                // Centers the marker horizontally and puts its bottom edge on the point, so the
                // tip of the pin marks the spot.
                int xpos_marker = mid_xpos_marker - (marker.getWidth() / 2);
                int ypos_marker = mid_ypos_marker - marker.getHeight();

                canvas.drawBitmap(marker, xpos_marker, ypos_marker, null);
            }
        }
        image.setImageBitmap(bmp);
        image.setBackgroundResource(0);
        image.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        image.invalidate();
    }

    @Override
    public void onDestroy() {
        // Frees the plan bitmap's pixels when the fragment ends; bmp is set to null so nothing
        // draws from the recycled bitmap.
        if (this.bmp != null) {
            this.bmp.recycle();
            this.bmp = null;
            System.gc();
        }
        super.onDestroy();
    }

}
