/*
 * Shows a floor plan image that the user can drag and pinch-zoom, and turns short taps into room
 * or exhibitor info dialogs. A one-shot layout listener sets the starting scale so the whole image
 * fits the view. After that, onTouch edits the shared matrix from a snapshot taken when each
 * gesture starts. Every event ends by clamping that matrix in setImageToBorders and pushing it to
 * the ImageView. On a quick release the touch point is mapped back into image pixels, scaled by
 * inSampleSize and looked up for the current floor: room mappings first, exhibitors only when no
 * room mapping matches.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.BoothDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorMappingDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.RoomDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.WebViewFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Booth;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorGroup;
import de.evvenix.apps.mevents.euretina2014.model.server.ExhibitorMapping;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Room;
import de.evvenix.apps.mevents.euretina2014.utils.FunctionUtility;

import java.io.File;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class BaseInteractiveFloorplanFragment extends BaseFragment implements View.OnTouchListener
{
	public static final String TAG = BaseInteractiveFloorplanFragment.class.getSimpleName();
	
	/**
	 * Not read or written anywhere in this class; the shown image comes from the injected
	 * ImageView's drawable.
	 */
	protected Bitmap bmp;
    /**
     * Live transform of the image; onTouch edits it and setImageToBorders clamps it before it is
     * applied.
     */
    protected Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a drag or pinch starts, so each move event rebuilds the
     * transform from it instead of adding onto the previous move.
     */
    protected Matrix savedMatrix = new Matrix();
    
    /**
     * Smallest allowed scale; set by layoutListener to the fit-to-view scale and enforced in
     * setImageToBorders.
     */
    protected float minZoom = 1f;
    
    // We can be in one of these 3 states
    protected static final int MODE_NONE = 0;
    protected static final int MODE_DRAG = 1;
    protected static final int MODE_ZOOM = 2;
    protected int mode = MODE_NONE;

    // Remember some things for zooming
    protected PointF start = new PointF();
    /**
     * Screen point halfway between the two fingers, used as the pivot of the pinch scale.
     */
    protected PointF midpoint = new PointF();
    /**
     * Finger distance when the pinch began; move events divide the current distance by it to get
     * the scale factor.
     */
    protected float startDistance = 1f;
    
    /**
     * Factor from displayed-image pixels to the coordinates used by the location queries, e.g.
     * image pixel 400,300 becomes 200,150.
     */
    protected double inSampleSize = 0.5;
    
    /**
     * Must be non-null for a tap to look anything up; with no floor, taps only move nothing and
     * show nothing.
     */
    protected Floor floor;
    @InjectView(R.id.floorplans_image)
    protected ImageView image;
    
    /**
     * Kept in fields so the dialog button listeners can read the tapped room or exhibitor when
     * they are clicked.
     */
    protected Room selectedRoom;
    protected Exhibitor selectedExhibitor;
    
	Button btn_zeiss;

	/**
	 * The one dialog that is open; each tap that hits something replaces it, and every button
	 * listener dismisses it through this field.
	 */
	private Dialog infoDialog;

	/**
	 * Computes the fit scale once the view has been measured, e.g. a 1080x1920 view and a
	 * 2000x1500 drawable give min(0.54, 1.28) = 0.54, so the whole image is visible. The listener
	 * removes itself so later layouts don't reset the user's zoom.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout()
		{
			if (image != null)
			{
				// Starts from identity, so any earlier pan or zoom is discarded.
				matrix = new Matrix();
				minZoom = Math.min(
						(float) image.getMeasuredWidth()
								/ image.getDrawable().getBounds().width(),
						(float) image.getMeasuredHeight()
								/ image.getDrawable().getBounds()
										.height());
				matrix.postScale(minZoom, minZoom);
				image.setImageMatrix(matrix);
				image.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		}
	};
	
	
	/**
	 * Longest press, in milliseconds, that still counts as a tap rather than a drag.
	 */
	static final int MAX_DURATION = 500;
	long startTime, duration;
	int clickCount = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The masked action below strips the pointer index, so second-finger down and up events
		// match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		ImageView view = (ImageView) v;

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{

		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			clickCount++;

			// Snapshot and start point let ACTION_MOVE translate by the total offset since the
			// press, e.g. pressing at 100,100 and moving to 130,90 shifts by 30,-10.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = MODE_DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = fingerSpace(event);
			// A pinch starts only when the fingers are more than 10 px apart, which keeps
			// startDistance from being near zero when it is later used as a divisor.
			if (startDistance > 10f)
			{
				savedMatrix.set(matrix);
				midpointFingerSpace(midpoint, event);
				mode = MODE_ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == MODE_DRAG)
			{
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			}
			else if (mode == MODE_ZOOM)
			{
				float endDistance = fingerSpace(event);
				if (endDistance > 10f)
				{
					matrix.set(savedMatrix);
					// E.g. fingers spreading from 200 px to 300 px apart give a scale of 1.5
					// around the midpoint at pinch start.
					float scale = endDistance / startDistance;
					matrix.postScale(scale, scale, midpoint.x, midpoint.y);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// duration is the press length in milliseconds; it is zeroed with clickCount at the
			// end of this case.
			mode = MODE_NONE;
			long time = System.currentTimeMillis() - startTime;
			duration = duration + time;
			// clickCount is only raised on ACTION_DOWN, so a normal press-release arrives here as
			// 1. Both counters are reset below, after every release.
			if (clickCount == 1)
			{

				if (duration <= MAX_DURATION)
				{
					
					// Map the touch point back into image coordinates
					Matrix inverse = new Matrix();
					// Inverting the image matrix maps the view point back into drawable pixels,
					// whatever pan and zoom are in effect.
					image.getImageMatrix().invert(inverse);

					float[] touchPoint = new float[2];
					touchPoint[0] = event.getX();
					touchPoint[1] = event.getY();

					inverse.mapPoints(touchPoint);
					
					int sizeX = image.getDrawable().getIntrinsicWidth();
					int sizeY = image.getDrawable().getIntrinsicHeight();
					
					// Drops taps past the right or bottom edge of the drawable.
					if (touchPoint[0]<=sizeX && touchPoint[1]<=sizeY)
					{
						final int realX, realY;
						realX = (int) (touchPoint[0] * inSampleSize);
						realY = (int) (touchPoint[1] * inSampleSize);
						Log.d("x, y : ", realX + " " + realY);
						if (floor != null)
						{
							RoomDbAdapter roomDbAdapter = getRoomDbAdapter();
							ExhibitorMappingDbAdapter exhibitorMappingDbAdapter = getExhibitorMappingDbAdapter();
							// A room mapping at this position takes priority; exhibitors are
							// queried only when none matches.
							ExhibitorMapping roomMapping = exhibitorMappingDbAdapter.getRoomMappingByLocationWithPosition(realX, realY, floor.getId());
							ExhibitorDbAdapter exhibitorDbAdapter = getExhibitorDbAdapter();
							if (roomMapping != null)
							{
								selectedRoom = roomDbAdapter.queryForId(roomMapping.getRoom_id());
								// If a mapping is found but its room id gives no room, no dialog
								// is shown.
								if (selectedRoom != null)
								{
									FunctionUtility.vibration(getActivity());
									infoDialog = new Dialog(getActivity());
									infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									infoDialog.setContentView(R.layout.dialog_room);
									TextView tv_title = (TextView)infoDialog.findViewById(R.id.tv_name);
									tv_title.setText(selectedRoom.getTitle());
									Button btnClose = (Button) infoDialog.findViewById(R.id.btnClose);
									btnClose.setText(getString(R.string.close));
									btnClose.setOnClickListener(new View.OnClickListener()
									{
			
										@Override
										public void onClick(View v)
										{
											infoDialog.dismiss();
										}
										
									});
			
									Button btnGoToProgramme = (Button) infoDialog.findViewById(R.id.btnGoToProgramme);
									btnGoToProgramme.setText(getString(R.string.go_to_programme));
									btnGoToProgramme.setOnClickListener(new View.OnClickListener()
									{
										
										@Override
										public void onClick(View v)
										{
											infoDialog.dismiss();
											ProgrammeFilterFragment fragment = new ProgrammeFilterFragment();
											Bundle bundle = new Bundle();									
											bundle.putInt("viewMode", 0);
											// Opens the programme list for the tapped room,
											// passing its id and title as arguments.
											bundle.putInt("room_id", selectedRoom.getId());
											bundle.putBoolean("noHeader", true);
											bundle.putString("title", selectedRoom.getTitle());
											fragment.setArguments(bundle);
											switchFragment(fragment, ProgrammeFilterFragment.TAG, true, false);
									}
									});
									infoDialog.show();
								}
							}
							else
							{
								List<Exhibitor> lst = exhibitorDbAdapter.getExhibitorsByLocationWithPosition(realX, realY, floor.getId());
								if (CollectionUtils.isNotEmpty(lst))
								{
									// When several exhibitors match the position, only the first
									// one is shown.
									selectedExhibitor = lst.get(0);
									ExhibitorGroup group = getExhibitorGroupDbAdapter().getByExhibitorID(selectedExhibitor.getId());
									
									FunctionUtility.vibration(getActivity());
									infoDialog = new Dialog(getActivity());
									infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									infoDialog.setContentView(R.layout.dialog_exhibitor);
									
									View gotoWebsite = infoDialog.findViewById(R.id.go_to_website);									
									// The website link works only for exhibitors whose group is
									// named "main" in any letter case; for all others it is
									// hidden.
									if (group != null && "main".equalsIgnoreCase(group.getName()))
									{
										if (gotoWebsite != null)
										{
											gotoWebsite.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{									
													WebViewFragment fragment = new WebViewFragment();							
													switchFragment(fragment, WebViewFragment.TAG, true, false);
													infoDialog.dismiss();
												}
											});
										}
									}
									else
									{
										if (gotoWebsite != null)
										{
											gotoWebsite.setVisibility(View.GONE);
										}
									}
									
									TextView tv_name =(TextView)infoDialog.findViewById(R.id.tv_name);
									TextView tv_booth = (TextView)infoDialog.findViewById(R.id.tv_booth);
									final ImageView iv_logo = (ImageView)infoDialog.findViewById(R.id.iv_logo);
									BoothDbAdapter boothDbAdapter = getBoothDbAdapter();
									List<Booth> booths = boothDbAdapter.getByExhibitorID(selectedExhibitor.getId());
									tv_name.setText(selectedExhibitor.getName());								
									StringBuilder boothName = new StringBuilder();
									// Booth names are joined with ", ", e.g. booths A1 and B2 show
									// as "A1, B2"; with no booths the label ends after the colon.
									if (CollectionUtils.isNotEmpty(booths))
									{
										for (int i=0; i<booths.size(); i++)
										{
											Booth booth = booths.get(i);
											if (i>0)
											{
												boothName.append(", ");
											}
											boothName.append(booth.getName());
										}
									}
									tv_booth.setText(String.format("%s: %s", getString(R.string.booth), boothName));
									String url = selectedExhibitor.getLogo_api_url();
									if (!Strings.isEmpty(url))
									{
										// Logos are cached as <exhibitor id>.png under the app's
										// private files directory in an "exhibitors" folder.
										String fileName = selectedExhibitor.getId() + ".png";
			
										File filesDirectory = mContext.getFilesDir();
										File exhibitorDirectory = new File(filesDirectory, "exhibitors");
										if (!exhibitorDirectory.exists())
										{
											exhibitorDirectory.mkdirs();
										}
										File logoFile = new File(exhibitorDirectory, fileName);
										if (!logoFile.exists())
										{
											// Downloads the logo into the cache file; the callback
											// loads it only while the fragment is still attached
											// and the write produced a file.
											Ion.with(getActivity())
												.load(url)
												.write(logoFile)
												.setCallback(new FutureCallback<File>()
												{	
													@Override
													public void onCompleted(Exception e, File result) {
														if (isAdded() && result != null)
														{
															Ion.with(iv_logo).load(result.toURI().toString());		
														}
													}	
												});
										}
										else
										{
											Ion.with(iv_logo).load(logoFile.toURI().toString());		
										}
									}
			
									Button btnClose = (Button) infoDialog.findViewById(R.id.btnClose);
									btnClose.setText(getString(R.string.close));
									btnClose.setOnClickListener(new View.OnClickListener()
									{
			
										@Override
										public void onClick(View v)
										{
											infoDialog.dismiss();
										}
										
									});
			
									View btnGoToExhibitor = infoDialog.findViewById(R.id.btnGoToExhibitor);
									// Opens the detail screen of the exhibitor that was tapped,
									// the same way showExhibitorDetails does.
									btnGoToExhibitor.setOnClickListener(new View.OnClickListener()
									{
										
										@Override
										public void onClick(View v)
										{											
											infoDialog.dismiss();
											Bundle bundle = new Bundle();
											bundle.putInt("exhibitor_id", selectedExhibitor.getId());
											ExhibitorDetailFragment exhibitorDetailFragment = new ExhibitorDetailFragment();
											exhibitorDetailFragment.setArguments(bundle);
											switchFragment(exhibitorDetailFragment, ExhibitorDetailFragment.TAG, true, false);
										}
									});
			
									infoDialog.show();
								}
							}
						}
					}
				}
			}
			// Reset after every release, so each tap is judged on its own press.
			clickCount = 0;
			duration = 0;
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled press is no tap; the next press counts from zero.
			clickCount = 0;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = MODE_NONE;
			break;
		}

		// Clamping and applying after every action keeps the view in step with matrix; returning
		// true takes the whole gesture so the later move and up events reach this listener.
		setImageToBorders();
		view.setImageMatrix(matrix);
		return true;
	}

	
	/**
	 * Needs selectedExhibitor to be set, since its id is read without a null check.
	 */
	protected void showExhibitorDetails()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("exhibitor_id", selectedExhibitor.getId());
		ExhibitorDetailFragment exhibitorDetailFragment = new ExhibitorDetailFragment();
		exhibitorDetailFragment.setArguments(bundle);
		switchFragment(exhibitorDetailFragment, ExhibitorDetailFragment.TAG, true, false);
	}

	/** Determine the space between the first two fingers */
	protected float fingerSpace(MotionEvent event)
	{
		// Reads pointers 0 and 1, so it must only be called while two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	protected void midpointFingerSpace(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Average of the first two pointer positions in view coordinates.
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Clamps matrix so the scale is not below minZoom and the image's edges cannot pull inward
	 * from the view's edges.
	 */
	protected void setImageToBorders() {
        // don't let the image scroll out of bounds, or too small!
        Drawable d = image.getDrawable();
        if (d == null)
            return;
        
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // If either axis is below minZoom, both are reset to it, so the aspect ratio stays even.
        if (matrixValues[Matrix.MSCALE_X] < minZoom || matrixValues[Matrix.MSCALE_Y] < minZoom) {
            matrixValues[Matrix.MSCALE_X] = minZoom;
            matrixValues[Matrix.MSCALE_Y] = minZoom;
        }
               
        // Viewport dimensions
        int vWidth = image.getWidth();
        int vHeight = image.getHeight();
        
        // Image dimensions
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();
                
        // Image, current scale
        int curImgWidth = (int) (dWidth * matrixValues[Matrix.MSCALE_X]);
        int curImgHeight = (int) (dHeight * matrixValues[Matrix.MSCALE_Y]);
        
        // Restrict the translation: bottom & right of image cannot go inside the viewport
        if (matrixValues[Matrix.MTRANS_Y] - vHeight < -(curImgHeight - 1)) {
        	matrixValues[Matrix.MTRANS_Y] = -(curImgHeight - vHeight);
        }
        // Top & left of image cannot go inside the viewport
        if (matrixValues[Matrix.MTRANS_Y] > 0) {
        	matrixValues[Matrix.MTRANS_Y] = 0;
        }

        // Same horizontal rule: the right edge may not move left of the view's right edge, and a
        // narrow image ends up pinned to the left.
        if (matrixValues[Matrix.MTRANS_X] - vWidth < -(curImgWidth - 1)) {
            matrixValues[Matrix.MTRANS_X] = -(curImgWidth - vWidth); 
        }
        if (matrixValues[Matrix.MTRANS_X] > 0) {
            matrixValues[Matrix.MTRANS_X] = 0;
        }
        
        // Apply the calculated transform values
        matrix.setValues(matrixValues);
    }
}
