/*
 * Robolectric tests that drive the account screens of MainActivity against a stub backend:
 * register, log in, return to the calling screen, edit and reload the profile, renew an expired
 * token, set the account picture and open the my-app hub. The stub keeps its users across the run,
 * so each test registers a fresh address from newEmail and compares request counts against a value
 * read beforehand. The small static helpers act on a fragment's views by resource id. expectAlert
 * and shownAccount wait, because dialogs and filled forms appear only after asynchronous answers,
 * and they must be called in the order the screens produce them.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.CommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAccountFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAppFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.RegisterFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Shared by all tests of the class and only ever increased; with System.nanoTime it keeps each
     * address unique even for two calls in the same nanosecond.
     */
    private static int users;

    /** An e-mail address no user has registered yet (the stub backend keeps its users for the whole run). */
    static String newEmail() {
        // The third call, for example, gives "user3.<nanos>@example.com".
        return "user" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    /**
     * Goes through the left menu found by its tag, as a tap would; without a stored login the
     * tests see LoginFragment on top instead of the account.
     */
    static void myAccount(MainActivity main) {
        ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG)).myAccount();
    }

    /**
     * The id must be an EditText inside the fragment's view; any other id fails with a null or
     * cast error.
     */
    static void type(BaseFragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static String text(BaseFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the listener at once, but any network answer it starts must still be
     * waited for.
     */
    static void tap(BaseFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** Waits for an alert dialog with this message and closes it. */
    static void expectAlert(MainActivity main, int message) {
        String wanted = main.getString(message);
        // Polls because the dialog appears only after the stub answers; matching the message text
        // keeps an older dialog from satisfying the wait.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && wanted.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // Dismissed so that a later expectAlert cannot match this dialog again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** A shown account form (its first name filled in from the stored account). */
    static MyAccountFragment shownAccount(MainActivity main, String firstname) {
        MyAccountFragment account = top(main, MyAccountFragment.class);
        // The form is filled from the stored account after loading, so the test waits for the
        // expected first name before using the fragment.
        waitFor(() -> firstname.equals(text(account, R.id.et_firstname)));
        return account;
    }

    /** Register: the form's checks answer with their messages; a good form registers, logs in and shows the account. */
    @Test
    public void registerFromTheLoginScreen() {
        MainActivity main = startApp();
        // Read first because the stub's request log keeps growing across tests.
        int registrations = requests("POST /v1/users.json");
        myAccount(main);
        tap(top(main, LoginFragment.class), R.id.btn_register);
        RegisterFragment register = top(main, RegisterFragment.class);
        String email = newEmail();
        type(register, R.id.et_firstname, "Rita");
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_password_confirm, "secret1");
        // The first save leaves the surname empty, so that check answers before anything else is
        // tried.
        tap(register, R.id.btn_save);
        expectAlert(main, R.string.error_surname_required);

        type(register, R.id.et_surname, "Reg");
        // The surname is now set, so the mismatching confirmation is what the form rejects next.
        type(register, R.id.et_password_confirm, "secret2");
        tap(register, R.id.btn_save);
        expectAlert(main, R.string.error_repeat_password_not_match);
        // A form rejected by its own checks leaves no login stored.
        assertNull(main.getLoginDbAdapter().queryForFirst());

        type(register, R.id.et_password_confirm, "secret1");
        tap(register, R.id.btn_save);
        MyAccountFragment account = shownAccount(main, "Rita");
        Account stored = main.getAccountDbAdapter().queryForFirst();
        Login login = main.getLoginDbAdapter().queryForFirst();
        assertEquals(email, stored.getEmail());
        assertEquals(stored.getId(), login.getUser_id());
        assertTrue(ServiceHelper.isAccessTokenValid(login));
        assertEquals(registrations + 1, requests("POST /v1/users.json -> 201"));
        // After registering, the user's record is fetched exactly once under the new id.
        assertEquals(1, requests("GET /v1/users/" + stored.getId() + ".json -> 200"));
        assertEquals("Reg", text(account, R.id.et_surname));
    }

    /** Log in from "my account": a wrong password answers login failed; the right one stores login and account and opens the account. */
    @Test
    public void logInWithWrongThenRightPassword() {
        String email = newEmail();
        // Created directly in the stub, so only the login path is driven through the UI.
        int id = backend.registerUser(email, "pw-right", "Lena", "Log");
        MainActivity main = startApp();
        myAccount(main);
        LoginFragment login = top(main, LoginFragment.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pw-wrong");
        tap(login, R.id.btn_save);
        expectAlert(main, R.string.login_failed);
        // A failed login stores neither the login nor the account.
        assertNull(main.getLoginDbAdapter().queryForFirst());
        assertNull(main.getAccountDbAdapter().queryForFirst());

        type(login, R.id.et_password, "pw-right");
        tap(login, R.id.btn_save);
        shownAccount(main, "Lena");
        Login stored = main.getLoginDbAdapter().queryForFirst();
        assertEquals(id, stored.getUser_id());
        assertTrue(ServiceHelper.isAccessTokenValid(stored));
        // The account row keeps the password that was typed; the silent renewal in
        // expiredTokenIsRenewedSilently relies on this.
        assertEquals("pw-right", main.getAccountDbAdapter().queryForFirst().getPassword());
    }

    /** A login asked for by another screen goes back to that screen; one left before its answer comes does not crash. */
    @Test
    public void logInReturnsToTheCallingScreen() throws Exception {
        String email = newEmail();
        backend.registerUser(email, "pw", "Carl", "Caller");
        MainActivity main = startApp();
        // Writing a comment without a stored login pushes LoginFragment, which remembers the
        // screen that asked.
        CommentsTest.show(main, new ContentSessionDetailFragment(), "session_id", 3, ContentSessionDetailFragment.class).writeComment();
        LoginFragment left = top(main, LoginFragment.class);
        type(left, R.id.et_email, email);
        type(left, R.id.et_password, "pw");
        // The login is sent, the screen is left at once, and settle runs twice so the late answer
        // arrives with the fragment gone; "[]" means no crash was recorded.
        assertEquals("[]", crashesDuring(() -> {
            tap(left, R.id.btn_save);
            main.onBackPressed();
            MessagesTest.settle();
            MessagesTest.settle();
        }).toString());
        BaseFragment before = main.getTopFragment();
        // A normal login started from this screen must return to it rather than open the account.
        logIn(main, email, "pw");
        assertEquals(before, main.getTopFragment());
        assertEquals("Carl", main.getAccountDbAdapter().queryForFirst().getFirstname());
    }

    /** My account: edit the profile (title, country from the picker, gender, choices), save it to the stub, log out and in again. */
    @Test
    public void profileRoundTripThroughTheStubAndLogout() {
        String email = newEmail();
        backend.registerUser(email, "pw", "Paula", "Profile");
        MainActivity main = startApp();
        logIn(main, email, "pw");
        myAccount(main);
        MyAccountFragment account = shownAccount(main, "Paula");
        ((Spinner) account.getView().findViewById(R.id.spn_title)).setSelection(1);
        type(account, R.id.et_street, "Main Street 1");
        type(account, R.id.et_zipcode, "12345");
        type(account, R.id.et_city, "Springfield");
        tap(account, R.id.radio_female);
        tap(account, R.id.radio_yes);
        tap(account, R.id.radio_email_notification_no);

        // An ACTION_UP touch at 0,0 with no meta state is what opens the country picker, which is
        // then found by its tag.
        account.getView().findViewById(R.id.et_country).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER") != null);
        CountryPicker picker = (CountryPicker) main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        // Germany's name in the JVM's default locale, so the test holds whatever that locale is.
        String germany = new Locale("", "DE").getDisplayCountry();
        ViewGroup dialog = (ViewGroup) picker.getView();
        ((EditText) dialog.getChildAt(0)).setText(germany.substring(0, 4).toLowerCase());
        ListView countries = (ListView) dialog.getChildAt(1);
        // Shows that the filter actually applied before the search for the row.
        assertTrue(countries.getAdapter().getCount() < 5);
        int at = 0;
        while (!germany.equals(countries.getAdapter().getItem(at))) at++;
        countries.performItemClick(null, at, 0);
        assertEquals(germany, text(account, R.id.et_country));

        tap(account, R.id.btn_save);
        // A saved profile answers with the confirm_save_ok alert and updates the stored account.
        expectAlert(main, R.string.confirm_save_ok);
        assertEquals("Springfield", main.getAccountDbAdapter().queryForFirst().getCity());

        shadowOf(main).clickMenuItem(Constant.LOGOUT);
        // Logout asks first; only the positive button clears login and account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginFragment login = top(main, LoginFragment.class);
        assertNull(main.getLoginDbAdapter().queryForFirst());
        assertNull(main.getAccountDbAdapter().queryForFirst());

        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pw");
        tap(login, R.id.btn_save);
        // The values checked below come back from the stub after logging in again, not from the
        // form left earlier.
        account = shownAccount(main, "Paula");
        assertEquals("Dr.", ((Spinner) account.getView().findViewById(R.id.spn_title)).getSelectedItem().toString());
        assertEquals(germany, text(account, R.id.et_country));
        assertEquals("Main Street 1 12345 Springfield",
                text(account, R.id.et_street) + " " + text(account, R.id.et_zipcode) + " " + text(account, R.id.et_city));
        assertTrue(((RadioButton) account.getView().findViewById(R.id.radio_female)).isChecked());
        assertTrue(((RadioButton) account.getView().findViewById(R.id.radio_yes)).isChecked());
        assertTrue(((RadioButton) account.getView().findViewById(R.id.radio_email_notification_no)).isChecked());
    }

    /** My account without a stored login sends the user to log in. */
    @Test
    public void myAccountWithoutLoginOpensTheLoginScreen() {
        MainActivity main = startApp();
        myAccount(main);
        LoginFragment login = top(main, LoginFragment.class);
        assertEquals("my_account", login.getArguments().getString("original"));
    }

    /** An expired token is renewed silently with the stored e-mail and password before the account shows as the backend has it; a failed renewal says so. */
    @Test
    public void expiredTokenIsRenewedSilently() {
        String email = newEmail();
        backend.registerUser(email, "pw", "Erik", "Expired");
        MainActivity main = startApp();
        // A negative lifetime makes the stub issue tokens that have already expired; the finally
        // block restores 24 hours for every later test.
        backend.setTokenTtl(Duration.ofSeconds(-1));
        try {
            logIn(main, email, "pw");
        } finally {
            backend.setTokenTtl(Duration.ofHours(24));
        }
        assertFalse(ServiceHelper.isAccessTokenValid(main.getLoginDbAdapter().queryForFirst()));
        Account stored = main.getAccountDbAdapter().queryForFirst();
        // A wrong stored password makes the silent renewal fail, which shows the login_failed
        // alert.
        stored.setPassword("changed elsewhere");
        main.getAccountDbAdapter().saveOrUpdate(stored);
        myAccount(main);
        expectAlert(main, R.string.login_failed);

        stored.setPassword("pw");
        // The stub still has "Erik", so seeing that name proves the account was reloaded after
        // renewal rather than shown from the stale row.
        stored.setFirstname("Stale"); // changed on the backend since
        main.getAccountDbAdapter().saveOrUpdate(stored);
        int logins = requests("POST /v1/logins.json -> 200");
        myAccount(main);
        shownAccount(main, "Erik");
        // Exactly one extra successful login is the silent renewal.
        assertEquals(logins + 1, requests("POST /v1/logins.json -> 200"));
        assertTrue(ServiceHelper.isAccessTokenValid(main.getLoginDbAdapter().queryForFirst()));
    }

    @Test
    public void tokenIsValidOnlyWithATokenAndAnExpiryNotPast() {
        assertFalse(ServiceHelper.isAccessTokenValid(null));
        // Empty token, missing expiry and past expiry are each rejected; only a token with a
        // future expiry counts as valid.
        assertFalse(ServiceHelper.isAccessTokenValid(login("", "2999-01-01T00:00:00Z")));
        assertFalse(ServiceHelper.isAccessTokenValid(login("abc", null)));
        assertFalse(ServiceHelper.isAccessTokenValid(login("abc", "2000-01-01T00:00:00Z")));
        assertTrue(ServiceHelper.isAccessTokenValid(login("abc", "2999-01-01T00:00:00Z")));
    }

    private static Login login(String token, String expires) {
        // Parsed with the app's DateTimeDeserializer, as the server's JSON would be; a null expiry
        // is written as JSON null.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeDeserializer()).create()
                .fromJson("{\"user_id\":1,\"access_token\":\"" + token + "\",\"expires_at\":" + (expires == null ? "null" : "\"" + expires + "\"") + "}", Login.class);
    }

    /** Gives the picked picture's file path for the gallery's content uri. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; null makes the
         * query answer a row without a path.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding path, so the projection must name exactly one
            // column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing; only query is used by these tests.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The camera and gallery buttons start their intents; a returned picture becomes the account's picture file. */
    @Test
    public void cameraAndGalleryPicturesBecomeTheAccountPicture() throws Exception {
        String email = newEmail();
        backend.registerUser(email, "pw", "Pia", "Picture");
        MainActivity main = startApp();
        logIn(main, email, "pw");
        myAccount(main);
        MyAccountFragment account = shownAccount(main, "Pia");
        // Where the account screen is expected to put the final picture.
        File picture = new File(account.getImagesBasePath(), "myImage.jpg");

        tap(account, R.id.btn_camera);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file; the test writes a 64x48 JPEG there as the
        // "taken" photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(picture.exists());
        // Once accepted, the photo is moved into place and the camera file no longer exists.
        assertFalse(photo.exists());

        tap(account, R.id.btn_gallery);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        Pictures.path = picked.getPath();
        // Registered under the authority "pictures", which the content uris below address.
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        // The gallery picture is copied byte for byte into the account's picture file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(picture.toPath()));

        tap(account, R.id.btn_gallery);
        gallery = shadowOf(main).getNextStartedActivity();
        // With no file path, the screen shows select_photo_error and leaves the earlier picture
        // untouched.
        Pictures.path = null; // a provider that gives no file path
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/2")));
        expectAlert(main, R.string.select_photo_error);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(picture.toPath()));
    }

    /** My-app hub: each label and icon opens its screen. */
    @Test
    public void myAppHubOpensItsScreens() {
        String email = newEmail();
        backend.registerUser(email, "pw", "Hugo", "Hub");
        MainActivity main = startApp();
        logIn(main, email, "pw");
        // Ids come in label and icon pairs; screens[i / 2] maps both to one screen, for example i
        // = 5 (ib_comment) gives screens[2], CommentFragment.
        int[] ids = {R.id.tv_personal, R.id.ib_personal_programme, R.id.tv_myAccount, R.id.ib_my_account,
                R.id.tv_comment, R.id.ib_comment, R.id.tv_messages, R.id.ib_message};
        Class<?>[] screens = {PersonalProgramFragment.class, MyAccountFragment.class, CommentFragment.class, MessageFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // The hub is shown again each time, so every click starts from the hub and not from
            // the screen the last click opened.
            main.switchFragment(new MyAppFragment(), MyAppFragment.TAG, true, true);
            View view = top(main, MyAppFragment.class).getView().findViewById(ids[i]);
            view.performClick();
            assertNotNull(top(main, screens[i / 2].asSubclass(BaseFragment.class)));
        }
    }
}
