/*
 * Shows the signed-in user's personal comments in a paged list. Each row takes its title and
 * colour bar from the session or presentation the comment belongs to. refreshData reloads as many
 * whole pages as are already loaded. loadMore appends the next page once the scroll listener finds
 * the list resting at its end. Both paths share the data list and the id-keyed cache, which keeps
 * appended pages from repeating comments already shown. Tapping a row opens the detail screen for
 * its session or presentation.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.PersonalCommentDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CommentFragment extends BaseFragment implements BaseFragment.OnDisplay {

    public static final String TAG = CommentFragment.class.getSimpleName();
    @InjectView(R.id.lv_my_comments)
    private ListView lv_my_comments;
    private PersonalCommentListAdapter adapter;
    private PersonalCommentDbAdapter personalCommentDbAdapter;
    private SessionDbAdapter sessionDbAdapter;
    private UserDbAdapter userDbAdapter;
    /**
     * List behind the adapter: refreshData replaces it with a new list and loadMore appends to it
     * in place.
     */
    List<PersonalComment> data;
    private ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    Account loginUser;
    /**
     * Set for the duration of loadMore so a scroll event arriving during a load does not start a
     * second one.
     */
    boolean loadingMore = false;
    /**
     * Maps comment id to comment for everything in data; rebuilt on every refresh and used by
     * loadMore to drop rows it already holds.
     */
    LinkedHashMap<Integer, PersonalComment> cache = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.my_comments));

        // Registering as the OnDisplay callback makes the list reload through onDisplay whenever
        // the fragment is shown again.
        setOnDisplay(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);

        personalCommentDbAdapter = getPersonalCommentDbAdapter();
        sessionDbAdapter = getSessionDbAdapter();
        userDbAdapter = getUserDbAdapter();
        contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();
        // The first stored account is treated as the signed-in user; when there is none, both
        // queries below use user id 0.
        loginUser = getAccountDbAdapter().queryForFirst();
        // Fills data before the adapter is built, because the adapter is constructed around that
        // list.
        refreshData();
        adapter = new PersonalCommentListAdapter(getActivity(), R.id.tv_row_session_name, data);
        lv_my_comments.setAdapter(adapter);
        lv_my_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonalComment item = adapter.getItem(position);
                // A comment's source decides the target screen: a Session opens the session
                // detail, a Resource the presentation detail, and any other source does nothing.
                Object source = item.source;
                if (source instanceof Session) {
                    showContentSession((Session) source);
                } else if (source instanceof Resource) {
                    showPresentation((Resource) source);
                }
            }
        });
        lv_my_comments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state and the onScroll position are kept in fields so the end-of-list
                // check can combine the latest position with the idle state.
                CommentFragment.this.currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CommentFragment.this.currentFirstVisibleItem = firstVisibleItem;
                CommentFragment.this.currentVisibleItemCount = visibleItemCount;
            }
        });
    }

    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentScrollState;

    // Loads the next page once the list is scrolled to its end and has come to rest
    private void isScrollCompleted() {
        // Index just past the last visible row, e.g. first visible 30 plus 10 visible gives 40,
        // which equals a count of 40 when the last row is on screen.
        final int lastInScreen = currentFirstVisibleItem + currentVisibleItemCount;
        // Loads only when the last row is visible, the list is not empty, at least one full page
        // is shown and scrolling has stopped, so flings do not trigger repeated loads.
        if ((lastInScreen == adapter.getCount()) && (adapter.getCount() > 0) && (lastInScreen >= Constant.PersonalCommentPageSize) && (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            loadMore();
        }
    }

    private void refreshContent() {
        // Posting with zero delay runs the reload on a later pass of the main looper instead of
        // inside the refresh callback; the spinner is stopped only after the new list is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
                adapter.setItems(data);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
    }

    @Override
    public void onDisplay() {
        // The list is reloaded here so comments changed on other screens are current when this
        // fragment returns.
        refreshData();
        adapter.setItems(data);
    }

    public void refreshData() {
        int userID;
        if (loginUser == null) {
            userID = 0;
        } else {
            userID = loginUser.getId();
        }
        // Rounds the loaded count up to whole pages, e.g. with a page size of 20, 25 loaded rows
        // give page 2 and 40 rows are requested; with nothing loaded the request size is 0.
        int size = CollectionUtils.isEmpty(data) ? 0 : data.size();
        int page = size / Constant.PersonalCommentPageSize;
        if (size % Constant.PersonalCommentPageSize > 0) {
            page++;
        }
        data = personalCommentDbAdapter.getByUserID(userID, 0, page * Constant.PersonalCommentPageSize);
        // The cache is rebuilt from the fresh list so it matches data exactly before any later
        // loadMore.
        cache.clear();
        if (data != null) {
            for (PersonalComment p : data) {
                cache.put(p.getId(), p);
            }
        }
    }

    public void loadMore() {
        if (!loadingMore) {
            loadingMore = true;
            // Picks the next page from the loaded count, e.g. with a page size of 20: 40 rows is
            // an exact multiple, so page becomes 3 and 2 is passed below; 25 rows stays at page 1
            // and passes 0; no rows is forced to page 1.
            int size = CollectionUtils.isEmpty(data) ? 0 : data.size();
            int page = size / Constant.PersonalCommentPageSize;
            if (size % Constant.PersonalCommentPageSize == 0 && size > 0) {
                page++;
            }
            if (page == 0) {
                page = 1;
            }
            int userID;
            if (loginUser == null) {
                userID = 0;
            } else {
                userID = loginUser.getId();
            }
            // Asks for one page size of rows, passing page - 1 as the page argument.
            List<PersonalComment> moreList = personalCommentDbAdapter.getByUserID(userID, page - 1, Constant.PersonalCommentPageSize);
            if (CollectionUtils.isNotEmpty(moreList)) {
                // With no list yet, the fetched page becomes the list and the cache is not filled
                // for it.
                if (data == null) {
                    data = moreList;
                } else {
                    for (PersonalComment personalComment : moreList) {
                        // A partly filled last page is fetched again on the next call, so comments
                        // already present are skipped by id.
                        if (!cache.containsKey(personalComment.getId())) {
                            data.add(personalComment);
                            cache.put(personalComment.getId(), personalComment);
                        }
                    }
                }
                // Called even when rows were only appended in place, so that notifyDataSetChanged
                // redraws the list.
                adapter.setItems(data);
            }
            // Reset only after the synchronous query and update have finished.
            loadingMore = false;
        }
    }

    public void showContentSession(Session session) {
        ContentSessionDetailFragment fragment = new ContentSessionDetailFragment();
        Bundle arguments = new Bundle();
        // Only the session id is handed over, under the key "session_id".
        arguments.putInt("session_id", session.getId());
        fragment.setArguments(arguments);
        switchFragment(fragment, ContentSessionDetailFragment.TAG, true, false);
    }

    public void showPresentation(Resource resource) {
        PresentationDetailFragment fragment = new PresentationDetailFragment();
        Bundle arguments = new Bundle();
        // Only the resource id is handed over, under the key "presentation_id".
        arguments.putInt("presentation_id", resource.getId());
        fragment.setArguments(arguments);
        switchFragment(fragment, PresentationDetailFragment.TAG, true, false);
    }

    /**
     * getCount, getItem and getView read the items field rather than the list given to the
     * superclass, so setItems swaps what is shown.
     */
    class PersonalCommentListAdapter extends ArrayAdapter<PersonalComment> {
        private List<PersonalComment> items;

        private LayoutInflater inflator;

        public PersonalCommentListAdapter(Context context, int resource, List<PersonalComment> comments) {
            super(context, resource, comments);
            items = comments;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public void setItems(List<PersonalComment> items) {
            this.items = items;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PersonalComment getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the source's id, not the comment's own id.
            return getItem(position).getSource_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            PersonalComment comment = items.get(position);
            Object item = comment.source;
            String title = "";
            String content = comment.getContent();
            // Rows start with a transparent colour bar and keep it unless the source supplies a
            // parsable colour.
            int color = Color.TRANSPARENT;
            if (item instanceof Session) {
                Session session = (Session) item;
                title = session.getTitle();
                String sColor = session.getColor();
                // Color.parseColor throws on text it cannot read, and the catch then leaves the
                // colour transparent.
                if (!Strings.isEmpty(color)) {
                    try {
                        color = Color.parseColor(sColor);
                    } catch (Exception e) {
                        // invalid or missing color keeps the default
                    }
                }
            }
            // Resource sources supply the title and colour the same way sessions do.
            if (item instanceof Resource) {
                Resource resource = (Resource) item;
                title = resource.getTitle();
                String sColor = resource.getColor();
                if (!Strings.isEmpty(color)) {
                    try {
                        color = Color.parseColor(sColor);
                    } catch (Exception e) {
                        // invalid or missing color keeps the default
                    }
                }
            }
            // A recycled row is reused only when its tag holds a CommentViewHolder; otherwise a
            // new row is inflated and its views are looked up once.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CommentViewHolder)) {
                holder = new CommentViewHolder();
                convertView = inflator.inflate(R.layout.row_my_comment, parent, false);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.v_color = convertView.findViewById(R.id.v_color);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // All three views are set on every call because a recycled row still shows the
            // previous item's values.
            holder.tv_comment.setText(content);
            holder.tv_title.setText(title);
            holder.v_color.setBackgroundColor(color);
            return convertView;

        }
    }

    /**
     * Caches a row's views in its tag to avoid repeated findViewById calls.
     */
    class CommentViewHolder {
        TextView tv_title;
        TextView tv_comment;
        View v_color;

    }


}
