/*
 * Shows one abstract as an image the user can pan and pinch-zoom. onStart looks for a cached JPEG
 * named after the abstract_id argument. If the file exists, showAbstract decodes it; otherwise,
 * when online, the API is asked for the abstract's jpg_path, Ion writes that image into the cache
 * file, and its callback calls showAbstract. showAbstract puts the bitmap in the ImageView and
 * registers this fragment as touch listener, plus a layout listener that sets minZoom to the
 * fit-to-view scale. onTouch edits the shared matrix, setImageToBorders clamps it against minZoom
 * and the view size, and the result is applied to the view.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.FileUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.io.File;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AbstractDetailFragment extends BaseFragment implements View.OnTouchListener {

    public static final String TAG = AbstractDetailFragment.class.getSimpleName();
    // These matrices will be used to move and zoom image
    protected Matrix matrix = new Matrix();
    /**
     * matrix is the transform currently applied to the view. savedMatrix is a snapshot taken when
     * a finger goes down, so each move rebuilds from it instead of adding to the previous move.
     */
    protected Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    protected static final int MODE_NONE = 0;
    protected static final int MODE_DRAG = 1;
    protected static final int MODE_ZOOM = 2;
    /**
     * Finger spacing when a pinch began; the zoom factor is the current spacing divided by this.
     */
    protected float startDistance = 1f;
    protected int mode = MODE_NONE;
    /**
     * Smallest scale setImageToBorders allows. It stays 1 until layoutListener replaces it with
     * the scale that fits the whole image in the view.
     */
    protected float minZoom = 1f;
    /**
     * Counts ACTION_DOWNs since the last reset. ACTION_UP clears it, together with duration, when
     * it is 1.
     */
    int clickCount = 0;
    long startTime;
    long duration;
    final static int MAX_DURATION = 500;// 500 milli seconds
    // Remember some things for zooming
    protected PointF start = new PointF();
    /**
     * start is the first finger's position at ACTION_DOWN, and drags are measured from it.
     * midpoint is the centre between two fingers and is the pivot for zooming.
     */
    protected PointF midpoint = new PointF();
    @InjectView(R.id.iv_abstract)
    private ImageView iv_abstract;
    @InjectView(R.id.tv_no_internet)
    private TextView tv_no_internet;
    /**
     * Read from the arguments in onStart; it picks both the cache file name and the API request.
     */
    int abstractID;
    protected Bitmap bmp;
    /**
     * Set to 0.5 when showAbstract starts and doubled before each decode, so the first sample size
     * is 1. Later doublings give whole numbers, so the int cast loses nothing.
     */
    protected double inSampleSize = 0.5;
    /**
     * Shown while the abstract downloads and dismissed in each completion and error path.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abstract_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Recycling frees the bitmap's pixel memory; nulling the field keeps a second call from
        // recycling it twice.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
            System.gc();
        }
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.one_abstract));
        // The arguments must carry an int under "abstract_id"; a Bundle returns 0 for a missing
        // key.
        abstractID = getArguments().getInt("abstract_id");

        final String abstractDirectoryPath = FileUtility.createAbstractDirectory(getActivity());
        // For abstract 42 this gives "<abstract directory>/abstract_42.jpg". Ion writes downloads
        // straight to this path, so later visits skip the network.
        String abstractPath = abstractDirectoryPath + "/abstract_" + abstractID + ".jpg";
        final File abstractFile = new File(abstractPath);

        // Use the cached image if present, otherwise download it
        if (abstractFile.exists()) {
            showAbstract(abstractFile);
        } else {
            // With no cached file and no connection there is nothing to show, so only the
            // no-internet text stays visible.
            if (!Utils.isConnectingToInternet(getActivity())) {
                tv_no_internet.setVisibility(View.VISIBLE);
                iv_abstract.setVisibility(View.GONE);
            } else {
                tv_no_internet.setVisibility(View.GONE);
                iv_abstract.setVisibility(View.VISIBLE);
                progressDialog = getLoadingProgress();
                // Not cancelable, so the user waits until one of the callbacks below dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                Observable<JsonObject> observable = MEventsAPI.getService().getAbstract(abstractID);
                // The request runs on the io scheduler and results come back on the main thread,
                // because the callbacks touch the dialog and views. Adding it to subscriptions
                // ties it to BaseFragment's handling of that list.
                subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        try {
                            // If jpg_path is absent, Gson's get returns null and the call throws;
                            // the catch below then shows the failure alert.
                            String imageLink = jsonObject.get("jpg_path").getAsString();
                            Ion.with(AbstractDetailFragment.this)
                                    .load(imageLink).write(abstractFile).setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File abstractFile) {
                                    progressDialog.dismiss();
                                    // Any error, or a missing file, ends here with the alert and
                                    // no decode.
                                    if (e != null || abstractFile == null) {
                                        alertDownloadAbstractFailed();
                                        return;
                                    }
                                    showAbstract(abstractFile);
                                }
                            });
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            alertDownloadAbstractFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        alertDownloadAbstractFailed();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs after onNext returns. The Ion download started there continues on
                        // its own; Ion drops its callback once this fragment is gone.
                        progressDialog.dismiss();
                    }
                }));


            }
        }
    }

    /**
     * Decodes the file into bmp and shows it. A decode that returns null deletes the file and
     * alerts; an OutOfMemoryError leaves error true, so the loop tries again at the next sample
     * size.
     */
    private void showAbstract(File abstractFile) {
        boolean error = true;
        inSampleSize = 0.5;
        // Retry decoding with a doubled sample size until it fits in memory
        while (error) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The field is reset to 0.5 above, so the first pass decodes at 1 (full size); each
            // OutOfMemoryError doubles it to 2, 4, 8. Being a field, it keeps the factor the shown
            // bitmap was decoded with, which onTouch uses to scale taps back.
            inSampleSize = 2 * inSampleSize;
            options.inSampleSize = (int) inSampleSize;
            try {
                bmp = BitmapFactory.decodeFile(abstractFile.getAbsolutePath(), options);
                error = false;
                if (bmp == null) {
                    // A corrupt or partly written file: dropped, so the next visit downloads it again.
                    abstractFile.delete();
                    alertDownloadAbstractFailed();
                    return;
                }
            } catch (OutOfMemoryError e) {
            }
            iv_abstract.setOnTouchListener(AbstractDetailFragment.this);
            // A placeholder transform; layoutListener replaces the matrix with the fit scale once
            // the view has been measured.
            matrix.setTranslate(1f, 1f);
            iv_abstract.setImageMatrix(matrix);
            iv_abstract.setVisibility(View.VISIBLE);

            iv_abstract.setImageBitmap(bmp);

            // The measured view size and the drawable bounds are needed for minZoom, and they are
            // only known after layout.
            iv_abstract.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            iv_abstract.invalidate();

        }
    }

    /**
     * Sets minZoom to the smaller of the width and height ratios, so the whole image fits.
     * Example: a 1080x1920 view and a 2160x3000 bitmap give min(0.5, 0.64) = 0.5. The matrix then
     * holds only that scale, with no translation, and the listener removes itself, so it runs once
     * per registration.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            if (iv_abstract != null) {
                matrix = new Matrix();
                minZoom = Math.min(
                        ((float) iv_abstract.getMeasuredWidth()) / iv_abstract.getDrawable().getBounds().width(),
                        ((float) iv_abstract.getMeasuredHeight()) / iv_abstract.getDrawable().getBounds().height());
                matrix.postScale(minZoom, minZoom);
                iv_abstract.setImageMatrix(matrix);
                iv_abstract.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        }
    };

    /**
     * Shows the getAbstractFailed message with a single OK button; the dialog cannot be cancelled
     * any other way.
     */
    private void alertDownloadAbstractFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AbstractDetailFragment.this.getActivity());
        builder.setMessage(R.string.getAbstractFailed).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ImageViews are handled; for any other view false is returned, so the event is not
        // consumed.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;

            // Handle touch events here...
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startTime = System.currentTimeMillis();
                    clickCount++;
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = MODE_DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when the fingers are more than 10 pixels apart, which
                    // keeps the divisor in the zoom ratio away from tiny values.
                    startDistance = fingerSpace(event);
                    if (startDistance > 10f) {
                        savedMatrix.set(matrix);
                        midpointFingerSpace(midpoint, event);
                        mode = MODE_ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = MODE_NONE;
                    // Press time adds to duration; a press of 500 ms or less counts as a tap.
                    long time = System.currentTimeMillis() - startTime;
                    duration = duration + time;
                    if (clickCount == 1) {
                        if (duration <= MAX_DURATION) {
                            // Map the tap to coordinates in the original image
                            float[] p = new float[9];
                            matrix.getValues(p);
                            Matrix inverse = new Matrix();
                            // Inverting the view's image matrix maps the screen touch back to
                            // bitmap pixels. Multiplying by inSampleSize then gives file pixels:
                            // with sample 2, a tap mapped to (300,400) becomes (600,800). Taps
                            // right of or below the bitmap are skipped, and the result is only
                            // logged.
                            iv.getImageMatrix().invert(inverse);
                            float[] touchPoint = new float[]{event.getX(), event.getY()};
                            inverse.mapPoints(touchPoint);
                            int maxX = iv.getDrawable().getIntrinsicWidth();
                            int maxY = iv.getDrawable().getIntrinsicHeight();

                            if (touchPoint[0] <= maxX && touchPoint[1] <= maxY) {
                                int x = (int) (touchPoint[0] * inSampleSize);
                                int y = (int) (touchPoint[1] * inSampleSize);

                                Log.d("x, y : ", x + " " + y);

                            }
                        }
                        clickCount = 0;
                        duration = 0;

                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either of two fingers ends the zoom; the remaining finger does not
                    // drag until the next ACTION_DOWN.
                    mode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        // The offset is the total since the finger went down, applied to the
                        // snapshot, so repeated moves do not compound.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == MODE_ZOOM) {
                        float currentDistance = fingerSpace(event);
                        if (currentDistance > 10f) {
                            matrix.set(savedMatrix);
                            // Example: fingers that started 200 px apart and are now 300 px apart
                            // scale the snapshot by 1.5 around the pinch midpoint.
                            float scale = currentDistance / startDistance;
                            matrix.postScale(scale, scale, midpoint.x, midpoint.y);
                        }
                    }
                    break;
            }

            // Clamping runs after every event, before the matrix reaches the view.
            setImageToBorders();
            iv.setImageMatrix(matrix);
            return true;
        }
        return false;
    }


    /**
     * Euclidean distance between pointers 0 and 1. It is called only when a second pointer is
     * down.
     */
    protected float fingerSpace(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the centre of pointers 0 and 1 into point, which the caller reuses as the zoom pivot.
     */
    protected void midpointFingerSpace(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Limit image to borders.
     */
    protected void setImageToBorders() {
        Drawable d = iv_abstract.getDrawable();
        if (d != null) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            // A scale below minZoom is raised to minZoom on both axes. The translation is then
            // clamped against the new scale.
            if (matrixValues[Matrix.MSCALE_X] < minZoom
                    || matrixValues[Matrix.MSCALE_Y] < minZoom) {
                matrixValues[Matrix.MSCALE_X] = minZoom;
                matrixValues[Matrix.MSCALE_Y] = minZoom;
            }

            int width = iv_abstract.getWidth();
            int height = iv_abstract.getHeight();
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();

            int scaleWidth = (int) (intrinsicWidth * matrixValues[Matrix.MSCALE_X]);
            int scaleHeight = (int) (intrinsicHeight * matrixValues[Matrix.MSCALE_Y]);

            // Set vertical drag limit
            if (matrixValues[Matrix.MTRANS_Y] - height < -(scaleHeight - 1)) {
                // Example: view height 1000 and scaled height 1500 keep MTRANS_Y within -500..0.
                // An image shorter than the view, such as 800, first gets 200 here, and the next
                // check pins it to 0, the top edge. The horizontal limit below works the same way.
                matrixValues[Matrix.MTRANS_Y] = -(scaleHeight - height);
            }
            if (matrixValues[Matrix.MTRANS_Y] > 0) {
                matrixValues[Matrix.MTRANS_Y] = 0;
            }
            // Set horizontal drag limit
            if (matrixValues[Matrix.MTRANS_X] - width < -(scaleWidth - 1)) {
                matrixValues[Matrix.MTRANS_X] = -(scaleWidth - width);
            }
            if (matrixValues[Matrix.MTRANS_X] > 0) {
                matrixValues[Matrix.MTRANS_X] = 0;
            }
            matrix.setValues(matrixValues);
        }
    }

}
