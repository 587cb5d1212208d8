/*
 * Robolectric tests of messages between users. Each test registers two fresh users on the stub
 * backend, logs one in and drives MessageFragment (the in, out and trash boxes),
 * MessageBoxFragment (one message) and AddMessageFragment (writing). Results are checked on screen
 * through the list adapter's MessageInfo titles, and on the backend through its stored message
 * JSON. Responses arrive on other threads, so most checks poll with until: waitFor on a condition,
 * then settle to let late answers and their main-thread callbacks run. loads counts message-list
 * requests so a test can wait for loads it caused.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddMessageFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageBoxFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageFragment;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MessageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User messages between two registered users (inbox, outbox, trash, read, write). */
public class MessagesTest extends AppTest {

    /**
     * Every user registered here gets this password, so logIn can be called with just an e-mail.
     */
    static final String PW = "secret12";
    /**
     * A running count across all tests. Together with nanoTime, it keeps each registered e-mail
     * unique, even when the stub backend still holds users from earlier tests.
     */
    private static int users;

    // ---- helpers shared with CommentsTest

    /** Registers a fresh user "first surname"; answers its e-mail (its id in lastId). */
    static String user(String first, String surname) {
        // The first call user("Ada", "Alpha") gives "ada1.<nanoTime>@example.com".
        String email = first.toLowerCase() + (++users) + "." + System.nanoTime() + "@example.com";
        // The new id is returned through the static lastId, so a caller must read it before the
        // next user call overwrites it.
        lastId = backend.registerUser(email, PW, first, surname);
        return email;
    }

    static int lastId;

    /** Ada and Ben, two fresh users on the stub: their e-mails and ids. */
    private String ada, ben;
    private int a, b;

    @Before
    public void twoUsers() {
        ada = user("Ada", "Alpha");
        a = lastId;
        ben = user("Ben", "Beta");
        b = lastId;
    }

    static MainActivity loggedIn(String email) {
        // Starts the app, then logs in through AppTest's logIn.
        MainActivity main = startApp();
        logIn(main, email, PW);
        return main;
    }

    static LeftMenuFragment menu(MainActivity main) {
        return (LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG);
    }

    static View view(BaseFragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(BaseFragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static void type(BaseFragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /** Pulls the list down: calls the refresh listener the fragment set on its SwipeRefreshLayout. */
    static void pull(BaseFragment f) throws Exception {
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection.
        // getDeclaredField throws if the support library keeps it under another name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(f, R.id.swipe_refresh_layout))).onRefresh();
    }

    static String alert() {
        // Returns null when no alert dialog has been shown. Otherwise it returns the message of
        // the latest one, even if that dialog is already dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void offline() {
        // With no active network info, the app's connectivity check reports offline, even though
        // the stub backend is still reachable.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the answers to requests already sent arrive and be delivered. */
    static void settle() {
        // Eight rounds of a real 40 ms sleep plus a main-looper idle, about 320 ms in all. The
        // sleeps let requests finish on background threads, and each idle delivers the callbacks
        // they posted to the main thread.
        for (int i = 0; i < 8; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static void until(final Callable<Boolean> condition) {
        // Waits for the condition, then settles, so that answers still in flight after the
        // condition turns true do not change the screen during the next assertion.
        waitFor(condition);
        settle();
    }

    // ---- helpers of this class

    static MessageFragment boxes(MainActivity main) {
        // Calls the menu action directly. Without a login this opens LoginFragment instead, and
        // top would fail.
        menu(main).myMessages();
        return top(main, MessageFragment.class);
    }

    static int loads() {
        int n = 0;
        // Counts only GETs of a user's message list (path under /v1/users/ with messages.json and
        // a query string). Requests for single messages and other calls are not counted.
        for (String r : backend.requests()) {
            if (r.startsWith("GET /v1/users/") && r.contains("/messages.json?")) n++;
        }
        return n;
    }

    /** Opens the boxes and lets both first loads (on creation and on display) come back. */
    static MessageFragment inbox(MainActivity main) {
        // Read before the fragment opens, so only the two loads this opening causes are waited
        // for.
        final int before = loads();
        MessageFragment f = boxes(main);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return loads() >= before + 2;
            }
        });
        return f;
    }

    static void backendSays(final String title, final String key, final boolean value) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the backend's copy of the message until the boolean field has the expected
                // value. It throws if no message has that title.
                return message(title).get(key).getAsBoolean() == value;
            }
        });
    }

    static ListView list(MessageFragment f) {
        return (ListView) view(f, R.id.lv_my_comments);
    }

    static List<String> titles(MessageFragment f) {
        List<String> titles = new ArrayList<>();
        ListView list = list(f);
        // Before the first load the list has no adapter, which gives an empty list instead of a
        // failure.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((MessageInfo) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    static void showsExactly(final MessageFragment f, final String... titles) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Compares as a List, so order counts: the expected titles are given newest first.
                return titles(f).equals(Arrays.asList(titles));
            }
        });
    }

    static void shows(final MessageFragment f, final String title, final boolean shown) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return titles(f).contains(title) == shown;
            }
        });
    }

    static View row(MessageFragment f, String title) {
        // The title must be shown. Otherwise indexOf gives -1 and the adapter's getView fails.
        int i = titles(f).indexOf(title);
        // Builds a fresh row view from the adapter, independent of scrolling, to read its sender
        // and status colour.
        return list(f).getAdapter().getView(i, null, list(f));
    }

    static MessageBoxFragment open(MainActivity main, MessageFragment f, final String title) {
        // Waits until the title is listed, clicks its row, then waits until the opened message's
        // title line ends in ": " plus the title. That is the sign the message's own data has
        // loaded.
        shows(f, title, true);
        int i = titles(f).indexOf(title);
        list(f).performItemClick(null, i, i);
        final MessageBoxFragment box = top(main, MessageBoxFragment.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(box, R.id.tv_title).endsWith(": " + title);
            }
        });
        return box;
    }

    static AddMessageFragment send(MainActivity main, AddMessageFragment add, String title, String content) {
        // A null title leaves the field as the screen filled it, such as "Reply: …" on a reply.
        if (title != null) type(add, R.id.et_title, title);
        type(add, R.id.et_content, content);
        view(add, R.id.btn_save).performClick();
        return add;
    }

    static JsonObject message(String title) {
        JsonObject found = null;
        for (JsonObject m : backend.messages()) {
            // Scans all backend messages and keeps the last one with this title. It returns null
            // if none matches, so callers fail on the get that follows.
            if (m.get("title").getAsString().equals(title)) found = m;
        }
        return found;
    }

    static void backTo(final MainActivity main, final Class<? extends BaseFragment> kind) {
        // Waits until the top fragment is of the given kind, which happens only after the
        // asynchronous send or delete has finished. The following settle lets that screen's reload
        // arrive.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kind.isInstance(main.getTopFragment());
            }
        });
        top(main, kind);
        settle();
    }

    @Test
    public void withoutLoginMessagesAskToLogIn() {
        MainActivity main = startApp();
        // Without a login, the messages entry opens the login screen.
        menu(main).myMessages();
        top(main, LoginFragment.class);
    }

    /** Inbox newest first with unread marks, outbox shows the receiver, trash, pull reloads. */
    @Test
    public void boxesListTheUsersMessagesNewestFirst() throws Exception {
        // Two messages go from Ada to Ben and one from Ben to Ada, so Ben's inbox holds two and
        // his outbox one.
        backend.sendMessage(a, b, "First hello", "one");
        backend.sendMessage(a, b, "Second hello", "two");
        backend.sendMessage(b, a, "Answer to Ada", "three");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        showsExactly(f, "Second hello", "First hello");
        View row = row(f, "Second hello");
        // In the inbox the row's from field names the sender, surname first.
        assertEquals("Alpha Ada", ((TextView) row.findViewById(R.id.tv_from)).getText().toString());
        int unread = main.getResources().getColor(R.color.main);
        // An unread message's status dot uses the app's main colour. The read mark in the outbox
        // is checked as transparent.
        assertEquals(unread, ((GradientDrawable) row.findViewById(R.id.v_status).getBackground()).getColor().getDefaultColor());

        view(f, R.id.btnOutbox).performClick();
        showsExactly(f, "Answer to Ada");
        // In the outbox the same field shows the receiver, Ada, because Ben is the sender.
        assertEquals("Alpha Ada", ((TextView) row(f, "Answer to Ada").findViewById(R.id.tv_from)).getText().toString());
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) row(f, "Answer to Ada").findViewById(R.id.v_status).getBackground()).getColor().getDefaultColor());
        view(f, R.id.btnTrash).performClick();
        showsExactly(f);

        view(f, R.id.btnInbox).performClick();
        showsExactly(f, "Second hello", "First hello");
        backend.sendMessage(a, b, "Third hello", "four");
        // A message added on the backend appears only after the pull-to-refresh listener reloads
        // the list.
        pull(f);
        showsExactly(f, "Third hello", "Second hello", "First hello");
    }

    /** Reading marks read; mark unread, delete and restore change the boxes on the backend. */
    @Test
    public void readMarkUnreadDeleteAndRestore() {
        backend.sendMessage(a, b, "Read me please", "The text of it");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        shows(f, "Read me please", true);
        MessageBoxFragment box = open(main, f, "Read me please");
        assertEquals("From: Alpha Ada", text(box, R.id.tv_from));
        assertEquals("To: Beta Ben", text(box, R.id.tv_to));
        assertEquals("The text of it", text(box, R.id.et_message));
        // Opening the message is enough for the backend to mark it opened.
        assertTrue(message("Read me please").get("opened").getAsBoolean());
        // The restore button is hidden outside the trash.
        assertEquals(View.GONE, view(box, R.id.btn_undelete).getVisibility());

        view(box, R.id.btn_mark_unread).performClick();
        backendSays("Read me please", "opened", false);

        view(box, R.id.btn_delete).performClick();
        backTo(main, MessageFragment.class);
        noLoadingShowing();
        shows(f, "Read me please", false);
        // Deleting from the inbox sets only the recipient's deleted flag. Ada's copy in her outbox
        // is untouched.
        assertTrue(message("Read me please").get("recipient_deleted").getAsBoolean());
        assertFalse(message("Read me please").get("sender_deleted").getAsBoolean());

        view(f, R.id.btnTrash).performClick();
        shows(f, "Read me please", true);
        box = open(main, f, "Read me please");
        // In the trash, mark-unread is hidden and restore is shown.
        assertEquals(View.GONE, view(box, R.id.btn_mark_unread).getVisibility());
        view(box, R.id.btn_undelete).performClick();
        backTo(main, MessageFragment.class);
        noLoadingShowing();
        shows(f, "Read me please", false);
        view(f, R.id.btnInbox).performClick();
        // After restoring, the message leaves the trash and is back in Ben's inbox with
        // recipient_deleted cleared.
        shows(f, "Read me please", true);
        assertFalse(message("Read me please").get("recipient_deleted").getAsBoolean());
    }

    private static void noLoadingShowing() {
        // Fails if any ProgressDialog shown during the test is still showing, which means a
        // loading indicator was never dismissed after a delete or restore.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** Reply and compose fill from/to, send, and land in the sender's outbox and the receiver's inbox. */
    @Test
    public void replyAndComposeReachTheOtherUser() {
        int question = backend.sendMessage(a, b, "Question one", "Could you help?");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        shows(f, "Question one", true);
        MessageBoxFragment box = open(main, f, "Question one");

        view(box, R.id.btn_reply).performClick();
        AddMessageFragment add = top(main, AddMessageFragment.class);
        assertEquals("From: Beta Ben", text(add, R.id.tv_from));
        assertEquals("To: Alpha Ada", text(add, R.id.tv_to));
        // A reply swaps sender and receiver and prefixes the original title with "Reply: ".
        assertEquals("Reply: Question one", text(add, R.id.et_title));
        send(main, add, null, "Sure, happy to help.");
        backTo(main, MessageBoxFragment.class);
        JsonObject reply = message("Reply: Question one");
        assertEquals(b, reply.get("from_user_id").getAsInt());
        assertEquals(a, reply.get("to_user_id").getAsInt());
        // reply_to links the reply to the message id returned by sendMessage.
        assertEquals(question, reply.get("reply_to").getAsInt());

        view(box, R.id.btn_compose).performClick();
        add = top(main, AddMessageFragment.class);
        assertEquals("To: Alpha Ada", text(add, R.id.tv_to));
        assertEquals("", text(add, R.id.et_title));
        send(main, add, "Fresh topic", "Another message");
        backTo(main, MessageBoxFragment.class);
        // Compose keeps the receiver but starts with an empty title and sets no reply_to, which
        // the backend stores as JSON null.
        assertTrue(message("Fresh topic").get("reply_to").isJsonNull());

        f = inbox(main);
        view(f, R.id.btnOutbox).performClick();
        // Ben's outbox lists both messages he sent, newest first.
        showsExactly(f, "Fresh topic", "Reply: Question one");

        // Logging in as Ada in the same app checks the receiving side. Her inbox must list the
        // same two messages.
        logIn(main, ada, PW);
        f = inbox(main);
        showsExactly(f, "Fresh topic", "Reply: Question one");
    }

    /** A reply from the trash goes to the other party, whether the message was received or sent. */
    @Test
    public void replyFromTheTrashGoesToTheOtherParty() {
        int received = backend.sendMessage(a, b, "Received then trashed", "x");
        int sent = backend.sendMessage(b, a, "Sent then trashed", "y");
        MainActivity main = loggedIn(ben);
        Login login = main.getLoginDbAdapter().queryForFirst();
        for (int id : new int[]{received, sent}) {
            // Both messages are moved to Ben's trash by calling the API directly with his stored
            // token, waiting for the result with toBlocking.
            MEventsAPI.getService().moveMessageToTrash(id, login.getAccess_token(), b, "1").toBlocking().first();
        }
        MessageFragment f = inbox(main);
        view(f, R.id.btnTrash).performClick();
        // Ben's trash lists both messages, newest first, whether he received or sent them.
        showsExactly(f, "Sent then trashed", "Received then trashed");

        for (String title : new String[]{"Sent then trashed", "Received then trashed"}) {
            MessageBoxFragment box = open(main, f, title);
            view(box, R.id.btn_reply).performClick();
            AddMessageFragment add = top(main, AddMessageFragment.class);
            assertEquals(title, "From: Beta Ben", text(add, R.id.tv_from));
            assertEquals(title, "To: Alpha Ada", text(add, R.id.tv_to));
            send(main, add, null, "Answer from the trash");
            backTo(main, MessageBoxFragment.class);
            // Whichever side Ben was on, the reply goes to Ada, the other party.
            assertEquals(a, message("Reply: " + title).get("to_user_id").getAsInt());
            main.onBackPressed();
            backTo(main, MessageFragment.class);
        }

        logIn(main, ada, PW);
        f = inbox(main);
        // Ada's inbox lists the two replies and "Sent then trashed", which Ben's trash does not
        // take from her. "Received then trashed" was sent by Ada, so it is not in her inbox.
        showsExactly(f, "Reply: Received then trashed", "Reply: Sent then trashed", "Sent then trashed");
    }

    /** Boxes switched while they load: each answer goes to its own box; the box on screen lists its own, newest first. */
    @Test
    public void boxesSwitchedWhileLoadingStayApart() {
        backend.sendMessage(a, b, "In one", "z");
        backend.sendMessage(b, a, "Out one", "z");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        showsExactly(f, "In one");
        // A new inbox message arrives before the quick switch, so the inbox's reload must bring it
        // in.
        backend.sendMessage(a, b, "In two", "z");
        int before = loads();
        view(f, R.id.btnOutbox).performClick();
        view(f, R.id.btnInbox).performClick();
        // Outbox then inbox were clicked without waiting, so two loads are in flight. The test
        // waits for both answers.
        until(() -> loads() == before + 2);
        // The outbox answer must not overwrite the inbox on screen, which lists only its own
        // messages, newest first.
        assertEquals(Arrays.asList("In two", "In one"), titles(f));
        view(f, R.id.btnOutbox).performClick();
        showsExactly(f, "Out one");
    }

    /** A message that does not open (gone from the backend) has nothing to reply to: reply and compose stay put. */
    @Test
    public void aMessageThatDidNotOpenHasNothingToReplyTo() {
        MainActivity main = loggedIn(ben);
        MessageBoxFragment box = new MessageBoxFragment();
        Bundle args = new Bundle();
        args.putString("boxType", "in");
        // No message with this id exists on the backend, so the box never gets a message to show.
        args.putInt("message_id", 999999);
        box.setArguments(args);
        main.switchFragment(box, MessageBoxFragment.TAG, true, false);
        top(main, MessageBoxFragment.class);
        // Waits for the PUT the box sends for this message id, which is its attempt to open it.
        until(() -> requests("PUT /v1/messages/999999.json") == 1);
        view(box, R.id.btn_reply).performClick();
        view(box, R.id.btn_compose).performClick();
        settle();
        // With no message loaded, reply and compose open no AddMessageFragment, and the box stays
        // on top.
        assertEquals(box, main.getTopFragment());
    }

    /** From a presenter's profile, the message goes to that author (users row of the event data). */
    @Test
    public void messageToAPresenterGoesToThatAuthor() {
        MainActivity main = loggedIn(ben);
        PresenterDetailFragment presenter = new PresenterDetailFragment();
        Bundle args = new Bundle();
        // User id 2 in the event data is the presenter Hélène Dupré.
        args.putInt("user_id", 2);
        presenter.setArguments(args);
        main.switchFragment(presenter, PresenterDetailFragment.TAG, true, false);
        top(main, PresenterDetailFragment.class).sendMessage();
        AddMessageFragment add = top(main, AddMessageFragment.class);
        assertEquals("To: Dupré Hélène", text(add, R.id.tv_to));
        // Ben's id is added to the title to make it unique, because message looks messages up by
        // title among all messages the stub backend holds.
        send(main, add, "About your talk " + b, "May I ask a question?");
        backTo(main, PresenterDetailFragment.class);
        JsonObject m = message("About your talk " + b);
        assertEquals(b, m.get("from_user_id").getAsInt());
        assertEquals(2, m.get("to_user_id").getAsInt());
    }

    /** Title and text need 5 characters each, checked in order; nothing is sent until they pass; offline says so. */
    @Test
    public void sendingChecksTitleAndTextFirst() {
        backend.sendMessage(a, b, "Check me", "z");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        shows(f, "Check me", true);
        view(open(main, f, "Check me"), R.id.btn_compose).performClick();
        AddMessageFragment add = top(main, AddMessageFragment.class);
        int before = backend.messages().size();
        // Each case lists a title, a text and the name of the expected string, which is used as
        // the assertion message. They fail in order: empty title, 3-character title, empty text,
        // 2-character text, each below the minimum of 5.
        String[][] cases = {{"", "long enough", "confirm_title_is_empty"}, {"Hey", "long enough", "confirm_title_minimum_length"},
                {"A title", "", "confirm_comment_is_empty"}, {"A title", "Ok", "confirm_comment_minimum_length"}};
        int[] messages = {R.string.confirm_title_is_empty, R.string.confirm_title_minimum_length,
                R.string.confirm_comment_is_empty, R.string.confirm_comment_minimum_length};
        for (int i = 0; i < cases.length; i++) {
            send(main, add, cases[i][0], cases[i][1]);
            // Every case must show its own validation alert.
            assertEquals(cases[i][2], main.getString(messages[i]), alert());
        }
        offline();
        // Valid input while offline must be stopped with the not-connected alert, before any
        // request.
        send(main, add, "A title", "long enough");
        assertEquals(main.getString(R.string.notConnected), alert());
        settle();
        // No case, valid or not, may add a message on the backend, and the screen stays on the
        // form.
        assertEquals(before, backend.messages().size());
        assertTrue(main.getTopFragment() instanceof AddMessageFragment);
    }

    /** Edit mode: delete in the inbox moves to the trash, delete in the trash removes it for this user only. */
    @Test
    public void editModeDeletesToTrashThenForGood() {
        backend.sendMessage(a, b, "Delete me twice", "z");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        shows(f, "Delete me twice", true);
        // The per-row delete button is hidden until edit mode is turned on from the options menu.
        assertEquals(View.GONE, row(f, "Delete me twice").findViewById(R.id.btnDelete).getVisibility());
        f.onOptionsItemSelected(new RoboMenuItem(Constant.EDIT));
        View delete = row(f, "Delete me twice").findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shows(f, "Delete me twice", false);
        // Deleting from the inbox moves the message to the trash by setting recipient_deleted.
        assertTrue(message("Delete me twice").get("recipient_deleted").getAsBoolean());

        view(f, R.id.btnTrash).performClick();
        shows(f, "Delete me twice", true);
        f.onOptionsItemSelected(new RoboMenuItem(Constant.EDIT));
        row(f, "Delete me twice").findViewById(R.id.btnDelete).performClick();
        shows(f, "Delete me twice", false);
        JsonObject m = message("Delete me twice");
        // Deleting from the trash sets recipient_permanent_deleted. sender_deleted stays false, so
        // Ada keeps her copy.
        assertTrue(m.get("recipient_permanent_deleted").getAsBoolean());
        assertFalse(m.get("sender_deleted").getAsBoolean());
        view(f, R.id.btnInbox).performClick();
        // A permanently deleted message does not come back in the inbox either.
        shows(f, "Delete me twice", false);
    }

    /** From the outbox, reply offers "send again", which copies title and text into a new message. */
    @Test
    public void outboxOffersSendAgain() {
        backend.sendMessage(b, a, "Once more please", "The same words");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        view(f, R.id.btnOutbox).performClick();
        shows(f, "Once more please", true);
        view(open(main, f, "Once more please"), R.id.btn_reply).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // For a message Ben sent, reply shows a choice of two items instead of opening the form.
        // Item 1 is "send again".
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        AddMessageFragment add = top(main, AddMessageFragment.class);
        assertEquals("To: Alpha Ada", text(add, R.id.tv_to));
        // Send again addresses the original receiver and copies the original text.
        assertEquals("The same words", text(add, R.id.et_content));
        send(main, add, null, "The same words");
        backTo(main, MessageBoxFragment.class);
        int copies = 0;
        for (JsonObject m : backend.messages()) {
            if (m.get("title").getAsString().equals("Once more please") && m.get("to_user_id").getAsInt() == a) copies++;
        }
        // Two messages to Ada now carry this title: the original and the copy sent again.
        assertEquals(2, copies);
    }

    /** Scrolled to the end of a full page, the inbox asks for the newest message first: same head, next page; new head, reload. */
    @Test
    public void inboxPagesByTwentyFiveOnScroll() throws Exception {
        // Thirty messages exceed one page of 25. The first page holds notes 30 down to 6.
        for (int n = 1; n <= 30; n++) backend.sendMessage(a, b, "Page note " + n, "z");
        MainActivity main = loggedIn(ben);
        MessageFragment f = inbox(main);
        assertEquals(25, titles(f).size());
        assertEquals("Page note 30", titles(f).get(0));
        // The list's scroll listener is private to AbsListView, so it is read by reflection to
        // simulate scrolling to the bottom.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list(f));

        // First visible 0 with 25 visible of 25 total marks the end of the list. The idle state
        // change that follows triggers the paging check.
        scroll.onScroll(list(f), 0, 25, 25);
        scroll.onScrollStateChanged(list(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return titles(f).size() == 30;
            }
        });
        // The next page is appended after the first, ending with the oldest note at index 29.
        assertEquals("Page note 1", titles(f).get(29));

        // A newer message now heads the backend's list. At the end of the list, the newest message
        // differs from the list's head, so the list is reloaded instead of a further page being
        // appended.
        backend.sendMessage(a, b, "Page note 31", "z");
        scroll.onScroll(list(f), 0, 30, 30);
        scroll.onScrollStateChanged(list(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shows(f, "Page note 31", true);
        assertEquals("Page note 31", titles(f).get(0));
        // After the reload, the new note is first and all 31 are listed.
        assertEquals(31, titles(f).size());
    }

    /** An expired token is renewed with the stored e-mail and password before the boxes load. */
    @Test
    public void expiredTokenLogsInAgainFirst() {
        backend.sendMessage(a, b, "After a new login", "z");
        MainActivity main = startApp();
        // A negative lifetime makes the token issued at this login already expired. The normal
        // 24-hour lifetime is restored in finally, so later logins are unaffected.
        backend.setTokenTtl(Duration.ofSeconds(-60));
        try {
            logIn(main, ben, PW);
        } finally {
            backend.setTokenTtl(Duration.ofHours(24));
        }
        String expired = main.getLoginDbAdapter().queryForFirst().getAccess_token();
        MessageFragment f = inbox(main);
        shows(f, "After a new login", true);
        // Loading the boxes must have stored a new access token, obtained by logging in again with
        // the stored credentials.
        assertFalse(expired.equals(main.getLoginDbAdapter().queryForFirst().getAccess_token()));
    }

    @Test
    public void offlineTheBoxesSaySo() {
        MainActivity main = loggedIn(ben);
        // The user is logged in first, so only the missing network stops the boxes from loading.
        offline();
        MessageFragment f = boxes(main);
        assertEquals(main.getString(R.string.notConnected), alert());
        // Offline, the boxes show the not-connected alert and list nothing.
        assertEquals(Collections.emptyList(), titles(f));
    }
}
