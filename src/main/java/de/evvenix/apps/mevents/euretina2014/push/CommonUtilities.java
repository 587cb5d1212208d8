package de.evvenix.apps.mevents.euretina2014.push;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the push settings and the broadcast action used to hand incoming messages to the screen.
 */
public final class CommonUtilities {

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Push server registration url.
	 */
	public static final String SERVER_URL = "http://push-server.example:8989/push/app";
	public static final String APP_NAME = "Euretina 2015";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "de.evvenix.apps.mevents.euretina2014.activity.push.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	static final String TAG = "GCMDemo";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Only receivers registered for DISPLAY_MESSAGE_ACTION get this, and they read the text
		// from the EXTRA_MESSAGE extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
