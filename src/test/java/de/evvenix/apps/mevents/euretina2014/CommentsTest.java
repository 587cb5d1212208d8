/*
 * Drives the app under Robolectric against the shared stub backend to check writing comments on
 * sessions and presentations, the My comments list, the community stream and the newsfeed. The
 * helpers here open a detail fragment with an id argument, write a comment through
 * AddCommentFragment, read list rows as the text a user sees, and find stored comments in the
 * backend's records. The tests log in through the MessagesTest helpers, post through the screens
 * or directly through MEventsAPI, then poll until the lists reach the expected row counts. Because
 * the backend outlives each test, comment texts carry the writer's id to stay unique.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.CommunityStreamFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.NewsfeedFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.CommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.viewmodel.CommentInfo;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.NewsfeedInfo;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static de.evvenix.apps.mevents.euretina2014.MessagesTest.alert;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.backTo;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.lastId;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.loggedIn;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.menu;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.offline;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.pull;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.text;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.type;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.until;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.user;
import static de.evvenix.apps.mevents.euretina2014.MessagesTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing comments, my comments, the community stream and the newsfeed. */
public class CommentsTest extends AppTest {

    /**
     * Puts the id under the given key in the arguments and uses the class's simple name as the
     * tag; the result comes from top, so it returns only once that fragment is on top and has its
     * view.
     */
    static <T extends BaseFragment> T show(MainActivity main, T fragment, String key, int id, Class<T> kind) {
        Bundle args = new Bundle();
        args.putInt(key, id);
        fragment.setArguments(args);
        main.switchFragment(fragment, kind.getSimpleName(), true, false);
        return top(main, kind);
    }

    /**
     * Only the two detail kinds are handled: any other BaseFragment fails the cast to
     * PresentationDetailFragment. The save click is not waited on; callers return to the detail
     * screen or read the alert themselves.
     */
    static AddCommentFragment write(MainActivity main, BaseFragment detail, String comment) {
        if (detail instanceof ContentSessionDetailFragment) ((ContentSessionDetailFragment) detail).writeComment();
        else ((PresentationDetailFragment) detail).writeComment();
        AddCommentFragment add = top(main, AddCommentFragment.class);
        type(add, R.id.et_comment_content, comment);
        view(add, R.id.btn_save_comment).performClick();
        return add;
    }

    /** The texts of the comment rows of a session or presentation detail screen. */
    static List<String> detailComments(BaseFragment detail) {
        // Detail rows wrap their content in a MenuItem; only rows holding a CommentInfo are
        // comments, so header and information rows are skipped.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = ((StickyListHeadersListView) view(detail, R.id.lvContent)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = ((MenuItem) adapter.getItem(i)).object;
            if (o instanceof CommentInfo) texts.add(((CommentInfo) o).getBody().getText());
        }
        return texts;
    }

    static JsonObject comment(String text) {
        // Returns the first stored comment with exactly this text, or null; callers use texts that
        // include a user id, so one match is expected.
        for (JsonObject c : backend.comments()) if (c.get("text").getAsString().equals(text)) return c;
        return null;
    }

    static ListView list(BaseFragment f, int id) {
        return (ListView) view(f, id);
    }

    /** Rows of a list as the user sees them: the text of the given views of each row, joined by " | ". */
    static List<String> rows(ListView list, int... ids) {
        // Each row is built afresh with no view to recycle, so the texts reflect only item i. A
        // missing or non-text view gives "-"; for example the ids tv_title and tv_comment give
        // "Surgical Techniques Course | <comment>". A list with no adapter gives no rows.
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                View v = row.findViewById(id);
                s.append(s.length() > 0 ? " | " : "").append(v instanceof TextView ? ((TextView) v).getText() : "-");
            }
            rows.add(s.toString());
        }
        return rows;
    }

    /**
     * Waits for exactly count rows, so a list that loads past count never satisfies the wait.
     */
    static void waitRows(final ListView list, final int count) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** A comment on a session shows in the session's comments, in the writer's comments and in the stream. */
    @Test
    public void sessionCommentShowsInTheSessionMyCommentsAndTheStream() throws Exception {
        // The user's id, read as lastId right after, is expected to become the comment's user_id
        // and makes the text unique.
        String cora = user("Cora", "Gamma");
        int c = lastId;
        final String text = "Very practical course, thanks " + c;
        MainActivity main = loggedIn(cora);
        final ContentSessionDetailFragment detail = show(main, new ContentSessionDetailFragment(), "session_id", 3, ContentSessionDetailFragment.class);
        detail.writeComment();
        AddCommentFragment add = top(main, AddCommentFragment.class);
        assertEquals("Surgical Techniques Course", text(add, R.id.tv_add_comment_session_title));
        // The comment type choice is hidden when the comment belongs to a session.
        assertEquals(View.GONE, view(add, R.id.rg_type_comment).getVisibility());
        type(add, R.id.et_comment_content, text);
        view(add, R.id.btn_save_comment).performClick();
        backTo(main, ContentSessionDetailFragment.class);
        JsonObject stored = comment(text);
        // A session comment is stored with kind "contentsession" and the session id as target.
        assertEquals("contentsession", stored.get("kind").getAsString());
        assertEquals(3, stored.get("target_id").getAsInt());
        assertEquals(c, stored.get("user_id").getAsInt());
        // The detail screen reloads its comments after the save; poll until the new text appears.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return detailComments(detail).contains(text);
            }
        });

        menu(main).myComments();
        CommentFragment mine = top(main, CommentFragment.class);
        assertEquals("[Surgical Techniques Course | " + text + "]", rows(list(mine, R.id.lv_my_comments), R.id.tv_title, R.id.tv_comment).toString());

        menu(main).community_stream();
        CommunityStreamFragment stream = top(main, CommunityStreamFragment.class);
        final ListView lv = list(stream, R.id.lv_stream);
        // More than one row means at least one entry besides the trailing "load more" row.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > 1;
            }
        });
        // The stream is newest first, so the comment just written is row 0.
        assertEquals("Cora Gamma | Session: Surgical Techniques Course | " + text,
                rows(lv, R.id.tv_author, R.id.tv_title, R.id.tv_comment).get(0));
        ImageView avatar = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_avatar);
        // No avatar file exists for this writer, so the row falls back to the bundled picture.
        assertEquals(R.drawable.fallback_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // a recycled row whose user's avatar is not downloaded drops the picture it showed before
        new File(main.getFilesDir(), "users").mkdirs();
        // An empty file at users/1.png stands for a downloaded avatar of user 1.
        new File(main.getFilesDir(), "users/1.png").createNewFile();
        // Taps the last row, the "load more" row, until the seeded comment is loaded; each tap
        // waits for the row count to grow.
        while (!rows(lv, R.id.tv_comment).contains("Great outlook on imaging.")) {
            final int shown = lv.getAdapter().getCount();
            lv.performItemClick(null, shown - 1, 0);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return lv.getAdapter().getCount() > shown;
                }
            });
        }
        List<String> comments = rows(lv, R.id.tv_comment);
        // The row built for the first comment is passed as the recycled view for the second, whose
        // writer has no avatar file; the old picture must not carry over.
        View row = lv.getAdapter().getView(comments.indexOf("Looking forward to this symposium."), null, lv);
        row = lv.getAdapter().getView(comments.indexOf("Great outlook on imaging."), row, lv);
        avatar = (ImageView) row.findViewById(R.id.iv_avatar);
        assertEquals(R.drawable.fallback_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** My comments lists only this user's comments with what they belong to; a tap opens it. */
    @Test
    public void myCommentsListMineAndOpenWhatTheyBelongTo() {
        String dora = user("Dora", "Delta");
        int d = lastId;
        MainActivity main = loggedIn(dora);
        // A comment on a presentation is stored with kind "resource".
        write(main, show(main, new PresentationDetailFragment(), "presentation_id", 12, PresentationDetailFragment.class), "Clear steps, thank you " + d);
        backTo(main, PresentationDetailFragment.class);
        assertEquals("resource", comment("Clear steps, thank you " + d).get("kind").getAsString());
        write(main, show(main, new ContentSessionDetailFragment(), "session_id", 5, ContentSessionDetailFragment.class), "See you at the symposium " + d);
        backTo(main, ContentSessionDetailFragment.class);
        // a comment of someone else who used this device before
        PersonalComment other = new PersonalComment().setUser_id(d + 1000).setSource_id(3).setSource_type("contentsession").setContent("not mine");
        main.getPersonalCommentDbAdapter().saveOrUpdate(other);

        menu(main).myComments();
        CommentFragment mine = top(main, CommentFragment.class);
        ListView lv = list(mine, R.id.lv_my_comments);
        List<String> rows = rows(lv, R.id.tv_title, R.id.tv_comment);
        // Two rows: the local comment of the other user is filtered out.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Vitrectomy Step by Step | Clear steps, thank you " + d));
        assertTrue(rows.toString(), rows.contains("Symposium on Retinal Imaging | See you at the symposium " + d));

        int i = rows.indexOf("Vitrectomy Step by Step | Clear steps, thank you " + d);
        // Tapping the presentation comment opens presentation 12.
        lv.performItemClick(null, i, i);
        assertEquals(12, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
        main.onBackPressed();
        mine = top(main, CommentFragment.class);
        lv = list(mine, R.id.lv_my_comments);
        // With two rows, 1 - i is the other row: i = 0 gives 1 and i = 1 gives 0.
        lv.performItemClick(null, 1 - i, 1 - i);
        assertEquals(5, top(main, ContentSessionDetailFragment.class).getArguments().getInt("session_id"));
    }

    static int streamLoads() {
        // A prefix match, so requests with a query string count as stream loads too.
        return requests("GET /v1/communities.json");
    }

    /** The entries shown are the newest notes of this test, newest first, with no gap; answers their number. */
    static int notesInOrder(ListView lv, int newest, String of) {
        // The last row is the "load more" row and all rows before it are entries. With 11 rows and
        // newest 25, n = min(10, 25) = 10 and rows 0 to 9 must read "Stream note 25 of e" down to
        // "Stream note 16 of e".
        List<String> rows = rows(lv, R.id.tv_comment);
        List<String> more = rows(lv, R.id.tv_load_more);
        assertEquals(lv.getContext().getString(R.string.load_more), more.get(more.size() - 1));
        int n = Math.min(rows.size() - 1, newest);
        for (int i = 0; i < n; i++) assertEquals(rows.toString(), "Stream note " + (newest - i) + of, rows.get(i));
        return n;
    }

    /** The stream pages by ten behind a "load more" row, reloads on pull, and a tap opens the source. */
    @Test
    public void streamPagesLoadsMoreReloadsAndOpens() throws Exception {
        String eve = user("Eve", "Epsilon");
        int e = lastId;
        String of = " of " + e;
        MainActivity main = loggedIn(eve);
        Login login = main.getLoginDbAdapter().queryForFirst();
        // Twenty-four notes on session 3, then note 25 on presentation 12, so the newest entry
        // belongs to a presentation; the blocking calls store each note before the stream opens.
        for (int n = 1; n < 25; n++) {
            MEventsAPI.getService().postSessionComment(3, login.getAccess_token(), e, "Stream note " + n + of).toBlocking().first();
        }
        MEventsAPI.getService().postResourceComment(12, login.getAccess_token(), e, "Stream note 25" + of).toBlocking().first();

        final int before = streamLoads();
        menu(main).community_stream();
        CommunityStreamFragment stream = top(main, CommunityStreamFragment.class);
        ListView lv = list(stream, R.id.lv_stream);
        // Ten entries plus the "load more" row, fetched with exactly one stream request.
        waitRows(lv, 11);
        assertEquals(before + 1, streamLoads());
        assertEquals(10, notesInOrder(lv, 25, of));

        // Position 10 is the "load more" row; the next page brings the list to 20 entries plus
        // that row.
        lv.performItemClick(null, 10, 0);
        waitRows(lv, 21);
        assertEquals(20, notesInOrder(lv, 25, of));

        MEventsAPI.getService().postSessionComment(3, login.getAccess_token(), e, "Stream note 26" + of).toBlocking().first();
        pull(stream);
        // After the pull the list is expected to hold up to 30 entries from everything stored,
        // plus the trailing row; with 100 stored comments that is 31 rows.
        waitRows(lv, Math.min(backend.comments().size(), 30) + 1);
        notesInOrder(lv, 26, of);
        List<String> rows = rows(lv, R.id.tv_author, R.id.tv_title);
        // Note 26 was posted on session 3 and note 25 on presentation 12, so the first two rows
        // differ in kind.
        assertEquals("Eve Epsilon | Session: Surgical Techniques Course", rows.get(0));
        assertEquals("Eve Epsilon | Presentation: Vitrectomy Step by Step", rows.get(1));

        lv.performItemClick(null, 1, 0);
        assertEquals(12, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
        // Coming back from the opened presentation makes the stream load once more, which brings
        // note 26 back to row 0.
        final int loads = streamLoads();
        main.onBackPressed();
        stream = top(main, CommunityStreamFragment.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return streamLoads() == loads + 1;
            }
        });
        lv = list(stream, R.id.lv_stream);
        assertEquals("Stream note 26" + of, rows(lv, R.id.tv_comment).get(0));
        lv.performItemClick(null, 0, 0);
        assertEquals(3, top(main, ContentSessionDetailFragment.class).getArguments().getInt("session_id"));
    }

    /** The comments of a session or a presentation come ten at a time; scrolling to the end of the list brings more. */
    @Test
    public void scrollingToTheEndLoadsMoreComments() {
        MainActivity main = loggedIn(user("Ivy", "Iota"));
        Login login = main.getLoginDbAdapter().queryForFirst();
        // Twelve comments each on session 4 and presentation 13, two more than the first page of
        // ten.
        for (int n = 1; n <= 12; n++) {
            MEventsAPI.getService().postSessionComment(4, login.getAccess_token(), lastId, "Poster note " + n).toBlocking().first();
            MEventsAPI.getService().postResourceComment(13, login.getAccess_token(), lastId, "Talk note " + n).toBlocking().first();
        }
        scrollToTheEnd(show(main, new ContentSessionDetailFragment(), "session_id", 4, ContentSessionDetailFragment.class));
        scrollToTheEnd(show(main, new PresentationDetailFragment(), "presentation_id", 13, PresentationDetailFragment.class));
    }

    static void scrollToTheEnd(final BaseFragment detail) {
        // First page loaded: ten comment rows.
        until(() -> detailComments(detail).size() == 10);
        StickyListHeadersListView lv = (StickyListHeadersListView) view(detail, R.id.lvContent);
        // Scrolling to the last row is what triggers the next page; idling the main looper for a
        // second lets the smooth scroll finish.
        lv.smoothScrollToPosition(lv.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The remaining two comments arrive, making twelve.
        until(() -> detailComments(detail).size() == 12);
    }

    /** The newsfeed lists the organiser's messages newest first with their times; pull reloads. */
    @Test
    public void newsfeedListsTheOrganisersMessages() throws Exception {
        MainActivity main = startApp();
        menu(main).newsfeed();
        NewsfeedFragment feed = top(main, NewsfeedFragment.class);
        ListView lv = list(feed, R.id.lv_newsfeed);
        // The stub backend serves three organiser messages.
        waitRows(lv, 3);
        List<String> rows = rows(lv, R.id.tv_detail);
        assertEquals("[Coffee break in the Exhibition Hall., The opening ceremony starts in Main Hall., Registration desk is open.]", rows.toString());
        NewsfeedInfo first = (NewsfeedInfo) lv.getAdapter().getItem(0);
        assertEquals(main.getString(R.string.newsfeed), MenuTest.title(main));
        // The time row is written as year-month-day and hours:minutes.
        assertTrue(rows(lv, R.id.tv_text).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(first.created_at.getTime() > ((NewsfeedInfo) lv.getAdapter().getItem(1)).created_at.getTime());

        // Only requests made after this point are searched, so the first load of the feed can't
        // satisfy the wait.
        int before = backend.requests().size();
        pull(feed);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return backend.requests().subList(before, backend.requests().size()).toString().contains("GET /v1/pushservice_messages.json");
            }
        });
        waitRows(lv, 3);
    }

    /** Empty and short comments are refused in that order, and offline says so; nothing is posted. */
    @Test
    public void emptyShortOrOfflineCommentsAreRefused() {
        MainActivity main = loggedIn(user("Gus", "Eta"));
        ContentSessionDetailFragment detail = show(main, new ContentSessionDetailFragment(), "session_id", 3, ContentSessionDetailFragment.class);
        int before = backend.comments().size();
        // An empty comment is checked first and refused with its own alert.
        write(main, detail, "");
        assertEquals(main.getString(R.string.confirm_comment_is_empty), alert());
        AddCommentFragment add = top(main, AddCommentFragment.class);
        // "Nice" (four letters) is refused as too short, while "Great" (five letters) gets past
        // the length check to the connection check.
        type(add, R.id.et_comment_content, "Nice");
        view(add, R.id.btn_save_comment).performClick();
        assertEquals(main.getString(R.string.confirm_comment_minimum_length), alert());
        offline();
        type(add, R.id.et_comment_content, "Great");
        view(add, R.id.btn_save_comment).performClick();
        assertEquals(main.getString(R.string.notConnected), alert());
        // None of the three attempts stored a comment, and the writing screen stays open.
        assertEquals(before, backend.comments().size());
        assertTrue(main.getTopFragment() instanceof AddCommentFragment);
    }

    /** Offline, the stream and the newsfeed say so and ask the backend nothing. */
    @Test
    public void offlineStreamAndNewsfeedSaySo() {
        MainActivity main = startApp();
        offline();
        // Offline, opening either screen must add no request to the backend's record.
        int before = backend.requests().size();
        menu(main).community_stream();
        top(main, CommunityStreamFragment.class);
        assertEquals(main.getString(R.string.notConnected), alert());
        menu(main).newsfeed();
        NewsfeedFragment feed = top(main, NewsfeedFragment.class);
        assertEquals(main.getString(R.string.notConnected), alert());
        // Offline, the newsfeed list gets no adapter at all.
        assertEquals(null, list(feed, R.id.lv_newsfeed).getAdapter());
        assertEquals(before, backend.requests().size());
    }
}
