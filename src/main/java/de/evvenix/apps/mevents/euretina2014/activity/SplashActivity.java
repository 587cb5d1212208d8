/*
 * Runs the startup sequence behind the splash screen on a background thread. It ensures a
 * persisted install UUID and reports an app-start statistic. If online, it asks the server for the
 * database timestamp and then either downloads and unzips a new database or goes straight to the
 * floor plans, which arrive as JSON and are saved one by one. Every branch shown, successful or
 * failed, ends in the same choice: the password dialog while the first_app_start preference is
 * still true, otherwise MainActivity. Offline, it only waits about five seconds before making that
 * choice.
 */
package de.evvenix.apps.mevents.euretina2014.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.FloorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Splash screen which downloads the newest database and floor plans, then opens the main activity
 * (after the password dialog on the first start).
 *
 */

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

	public static final String TAG= BaseActivity.TAG;

	/**
	 * Progress values on a bar whose maximum is set to 100 in initProgressBar; FLOOR_PLAN and
	 * HALF_ADVERTISMENT both mean 60.
	 */
	private static final int FLOOR_PLAN = 60;
	private static final int PIWIK_CALL = 10;
	private static final int FINISHED = 100;
	private static final int HALF_ADVERTISMENT = 60;


	@InjectView(R.id.tv_status)
	TextView tvStatus;

	@InjectView(R.id.progressBar1)
	ProgressBar progressBar;

	/**
	 * Runs startApplication so that its sleeps and setup calls stay off the main thread.
	 */
	private Thread startupThread;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Private preferences file holding first_app_start; the password dialog writes the same
		// file, and startApplication reads it again.
		settings = getSharedPreferences("MEventsPrefsFile", MODE_PRIVATE);

		initProgressBar();
		// Comes after initProgressBar so the maximum of 100 is already set when the worker thread
		// starts setting progress.
		bootstrapApplication();
		new MediaPlayer();

	}

	private void bootstrapApplication() {
		startupThread = new Thread() {

			public void run() {
				startApplication();
			}
		};
		tvStatus.setText(R.string.checking_database);
		startupThread.start();
	}

	/**
	 * Runs on startupThread. The UUID is generated only when none is stored, so later starts reuse
	 * it. The stored db_timestamp is read before any network call, so the callback compares
	 * against the value last saved.
	 */
	private void startApplication() {
		String uuid = getProperty("uuid");
		if (Strings.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setProperty("uuid", uuid);
		}

		final Date lastUpdated = Utils.getDateForKey(this, "db_timestamp");

		sendPiwikCall();
		progressBar.setProgress(PIWIK_CALL);

		if (Utils.isConnectingToInternet(SplashActivity.this)) {

			// The same 2 is passed to downloadDB and getFloorsPlans.
			MEventsAPI.getService().getDBTimestamp(2, new Callback<Response>() {

				@Override
				public void success(Response response, Response rawResponse) {
					byte[] textBytes = ((TypedByteArray) response.getBody()).getBytes();
					// Quotes are stripped before parsing because the body arrives as a quoted
					// string. If parsing yields null while a timestamp is already stored, the else
					// branch runs and nothing is downloaded.
					Date dbTimestamp = DateTimeUtility.parseDBTimestamp(new String(textBytes).replace("\"", ""));
					// Downloads when no timestamp is stored yet, or when the server timestamp is
					// newer than the stored one; otherwise only floor plans are fetched. The
					// timestamp is stored once the database is extracted (setupDB).
					if (lastUpdated == null || (dbTimestamp != null && dbTimestamp.after(lastUpdated))) {
						doUpdateDB(dbTimestamp);
					} else {
						downloadFloorPlanAfterWait();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					tvStatus.setText(R.string.network_error);
					downloadFloorPlanAfterWait();
				}
			});
		} else {
			// Offline path: the two sleeps keep the splash visible about five seconds, with the
			// bar at 60 after three. An interrupt only shortens the wait.
			try {
				Thread.sleep(3000);
				progressBar.setProgress(HALF_ADVERTISMENT);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// We don't care
			}
			settings = getSharedPreferences("MEventsPrefsFile", MODE_PRIVATE);
			if (settings.getBoolean("first_app_start", true)) {
				Log.d("Comments", "First time");
				// The dialog must be built on the UI thread, so this worker posts it with
				// runOnUiThread.
				runOnUiThread(acceptedDisclaimerOnLaunch);
			} else {
				gotoMainActivity();
			}

		}
	}

	private void initProgressBar() {
		progressBar.setProgress(0);
		progressBar.setMax(100);
	}

	/**
	 * Rechecks connectivity, since it may have dropped after the timestamp request. When offline,
	 * it skips both the database and the floor plans and goes straight to the dialog-or-main
	 * choice.
	 */
	private void doUpdateDB(final Date dbTimestamp) {
		if (Utils.isConnectingToInternet(mContext)) {
			setupDB(dbTimestamp);

		} else {
			if (settings.getBoolean("first_app_start", true)) {
				Log.d("Comments", "First time");
				runOnUiThread(acceptedDisclaimerOnLaunch);
			} else {
				gotoMainActivity();
			}
		}
	}

	/**
	 * Downloads a zip and writes each entry into the app's database directory, overwriting files
	 * with the same name; then stores the timestamp and fetches the floor plans once.
	 */
	private void setupDB(final Date dbTimestamp) {

		tvStatus.setText(R.string.download);

		MEventsAPI.getService().downloadDB(2, new Callback<Response>() {
			public void success(Response response, Response rawResponse) {

				byte[] fileByte = ((TypedByteArray) response.getBody()).getBytes();

				tvStatus.setText(R.string.extract);

				InputStream inputStream = new ByteArrayInputStream(fileByte);

				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
				try {
					ZipEntry ze;
					// Each entry is read fully into memory in 1024-byte chunks before its file is
					// opened and overwritten.
					while ((ze = zis.getNextEntry()) != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count;

						while ((count = zis.read(buffer)) != -1) {
							baos.write(buffer, 0, count);
						}
						String filename = ze.getName();
						byte[] bytes = baos.toByteArray();
						// The target directory is the parent of the path for "2.sqlite", so every
						// entry is written beside that database file, whatever the entry's own
						// name.
						File dbPath = mContext.getDatabasePath("2.sqlite").getParentFile();
						if(!dbPath.exists())
							dbPath.mkdirs();
						File dbFile = new File(dbPath + File.separator + filename);
						// Entries whose resolved path falls outside that directory, such as one
						// named "../x", are skipped rather than written.
						if (!isInsideDirectory(dbPath, dbFile))
							continue;

						if (!dbFile.exists())
							dbFile.createNewFile();

						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dbFile));

						bos.write(bytes);
						bos.flush();
						bos.close();
					}
					tvStatus.setText(R.string.finish);
					// Reached only after every entry has been handled. dbTimestamp can be null
					// here only when no timestamp was stored before and parsing failed.
					Utils.saveDateForKey(mContext, "db_timestamp", dbTimestamp);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Startup goes on after a failed extraction too; no timestamp was stored, so the
				// next start downloads again.
				downloadFloorPlan();
			}

			@Override
			public void failure(RetrofitError error) {
				tvStatus.setText(R.string.network_error);
				downloadFloorPlan();
			}
		});

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
	 * separator stops a sibling such as /d/databases2 from passing the test for /d/databases. For
	 * example, dir /d/databases with entry "../x" gives /d/x, which fails the prefix check.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Waits five seconds, then fetches the floor plans. The timestamp callbacks run on the main
	 * thread, so the wait runs on a thread of its own.
	 */
	private void downloadFloorPlanAfterWait() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				downloadFloorPlan();
			}
		}.start();
	}

	/**
	 * Called from Retrofit callbacks and from the waiting thread. Whether the request succeeds or
	 * fails, it ends in the same dialog-or-main choice.
	 */
	private void downloadFloorPlan() {
		progressBar.setProgress(FLOOR_PLAN);
		MEventsAPI.getService().getFloorsPlans(2, 1000, new Callback<JsonArray>() {

			@Override
			public void success(JsonArray jsonElements, Response response) {

				// The same deserializer is registered for java.util.Date and java.sql.Date, so
				// date fields of either type in Floor are parsed the same way.
				Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeDeserializer())
						.registerTypeAdapter(java.sql.Date.class, new DateTimeDeserializer()).create();

				FloorDbAdapter floorDbAdapter = new FloorDbAdapter(SplashActivity.this);

				for (JsonElement jsonElement : jsonElements) {
					Floor floor = gson.fromJson(jsonElement, Floor.class);
					// Each floor is inserted or updated on its own, so the saves happen one at a
					// time, with no transaction around them.
					floorDbAdapter.saveOrUpdate(floor);
				}

				if (settings.getBoolean("first_app_start", true)) {
					Log.d("Comments", "First time");
					runOnUiThread(acceptedDisclaimerOnLaunch);
				} else {
					gotoMainActivity();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				tvStatus.setText(R.string.network_error);
				if (settings.getBoolean("first_app_start", true)) {
					Log.d("Comments", "First time");
					runOnUiThread(acceptedDisclaimerOnLaunch);
				} else {
					gotoMainActivity();
				}
			}
		});
	}

	/**
	 * Builds the first-start password dialog. It is always posted through runOnUiThread because it
	 * creates views.
	 */
	private Runnable acceptedDisclaimerOnLaunch = new Runnable() {
		@Override
		public void run() {
			final Dialog dialog = new Dialog(SplashActivity.this);
			dialog.setContentView(R.layout.disclaimer_dialog);
			dialog.setTitle(R.string.password);

			final EditText et_Password = (EditText) dialog.findViewById(R.id.et_password);

			View btnOK = dialog.findViewById(R.id.btnOk);

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entered text is compared with a fixed word, ignoring case. A match
					// clears first_app_start so later starts skip the dialog. Any other input
					// closes the activity and leaves the flag true, so the dialog returns on the
					// next launch.
					if (et_Password.getText().toString().equalsIgnoreCase("euretina")) {
						settings.edit().putBoolean("first_app_start", false).commit();
						dialog.dismiss();
						gotoMainActivity();
					} else
						finish();
				}
			});

			// Setting both attributes to MATCH_PARENT before show makes the dialog fill the
			// window.
			dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.show();

		}
	};

	/**
	 * Sets a static flag on MainActivity before starting it so MainActivity can read it. Calling
	 * finish removes the splash from the back stack.
	 */
	private void gotoMainActivity() {
		progressBar.setProgress(FINISHED);
		MainActivity.fromSplashActivity = true;
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the AppStart statistics URL; an empty URL sends nothing. Offline, the URL is saved as
	 * a Statistic row. Online, it is sent as a GET through the shared Volley queue; the response
	 * is only logged and errors are ignored. Any exception is swallowed, so startup goes on
	 * regardless.
	 */
	public void sendPiwikCall() {
		try { final String url = getStatisticUrl("AppStart",null );
			if (!Strings.isEmpty(url)) {

			if (!Utils.isConnectingToInternet(this)) {
				// save
				Statistic statistic = new Statistic();
				statistic.setUrl(url);
				getStatisticDbAdapter().saveOrUpdate(statistic);
			} else {
				RequestQueue queue = getRequestQueue();
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new com.android.volley.Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d("statistic url", url);

							}
						}, new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
				queue.add(stringRequest);
			}
		}

		} catch (Exception e) {

		}
	}
}
