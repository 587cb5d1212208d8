/*
 * Shows a paged list of community comments from the server; each row names the session or
 * presentation commented on, plus the author, the text and an avatar, and a load-more row closes
 * the list. onDisplay and pull-to-refresh go through refreshContent to reloadData, which
 * re-requests in one call as many rows as are shown and replaces the adapter's list. A tap on the
 * load-more row calls loadData, which asks for the next page of ten and appends it. Both loaders
 * share communityStreams, keyed by comment id, to skip entries already shown, and currentPage,
 * which decides what loadData requests. Offline, only an error dialog appears and no adapter is
 * built.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.FileUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.CommunityStreamInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommunityStreamFragment extends BaseFragment implements BaseFragment.OnDisplay {
    public final static String TAG = CommunityStreamFragment.class.getSimpleName();
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the dialog of the most recent load; each load stores its own here before subscribing,
     * and its callbacks dismiss whatever this field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Page number loadData requests next; reloadData sets it from the size of the reloaded list,
     * and every response delivered to loadData increments it.
     */
    private int currentPage = 1;
    private StreamListAdapter adapter;
    /**
     * Comment ids already turned into rows, in insertion order; a response entry whose id is
     * present is skipped, so a page that overlaps earlier rows adds nothing twice.
     */
    LinkedHashMap<Integer, CommunityStreamInfo> communityStreams = new LinkedHashMap<Integer, CommunityStreamInfo>();
    @InjectView(R.id.lv_stream)
    private ListView lvStream;

    @Override
    public void onDisplay() {
        // Offline no adapter was set up (see onViewCreated), so there is nothing to reload.
        if (adapter != null) {
            refreshContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_stream, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.community_stream));
        setOnDisplay(this);

        // Without a connection the adapter stays null, which onDisplay checks, and the item click
        // and refresh listeners are never installed.
        if (!Utils.isConnectingToInternet(getActivity())) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
        } else {
            // Starts from an empty list; the resource id given to ArrayAdapter is not used to
            // build rows, because getView inflates its own layouts.
            adapter = new StreamListAdapter(getActivity(), R.id.tv_title, new ArrayList<ListItem>());
            lvStream.setAdapter(adapter);
            // Rows are dispatched by type: a comment row opens its session or presentation by
            // sourceID, and any other row (the load-more row) fetches the next page.
            lvStream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListItem listItem = adapter.getItem(position);
                    if (listItem instanceof StreamItem) {
                        StreamItem streamItem = ((StreamItem) listItem);
                        // A comment whose type is neither of the two known ones does nothing when
                        // tapped.
                        if ("Contentsessioncomment".equalsIgnoreCase(streamItem.commentType)) {
                            // go to session detail
                            ContentSessionDetailFragment contentSessionDetailFragment = new ContentSessionDetailFragment();
                            Bundle extras = new Bundle();
                            extras.putInt("session_id", streamItem.sourceID);
                            contentSessionDetailFragment.setArguments(extras);
                            switchFragment(contentSessionDetailFragment, ContentSessionDetailFragment.TAG, true, false);
                        } else if ("Resourcecomment".equalsIgnoreCase(streamItem.commentType)) {
                            // go to presentation detail
                            PresentationDetailFragment presentationDetailFragment = new PresentationDetailFragment();
                            Bundle extras = new Bundle();
                            extras.putInt("presentation_id", streamItem.sourceID);
                            presentationDetailFragment.setArguments(extras);
                            switchFragment(presentationDetailFragment, PresentationDetailFragment.TAG, true, false);
                        }
                    } else {
                        loadData();
                    }
                }
            });

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });

            mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
            // The first page comes from onDisplay, which follows at once (a second load here left the list empty).
        }
    }

    /**
     * Posts reloadData to the calling thread's message queue with zero delay, so it runs after the
     * current display or refresh callback has returned rather than inside it.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        }, 0);
    }

    /**
     * Refetches from the start the number of rows now in the list, rounded up to whole pages of
     * ten, and replaces the list with the result. Example: 23 rows give 2 full pages plus a
     * remainder of 3, so page is 3 and 30 rows are requested; an empty list requests 10.
     */
    private void reloadData() {
        List<ListItem> items = adapter.getItems();
        int currentItems = 10;
        if (CollectionUtils.isEmpty(items)) {
            currentItems = 10;
        } else {
            currentItems = items.size();
        }

        // reload as many pages as are currently shown
        int page = currentItems / 10;
        if (currentItems % 10 > 0) {
            page++;
        }
        // Both loaders pass 2 first; here the second argument grows with the rows shown and the
        // third is fixed at 1, whereas loadData sends 10 and currentPage.
        Observable<JsonArray> loadObs =
                MEventsAPI.getService().getCommunityStream(2, page * 10, 1);

        // A null observable skips the load, and no dialog is shown.
        if (loadObs != null) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
            // The request runs on the IO scheduler, and all three callbacks run on the main
            // thread, where the adapter, the dialog and the swipe layout may be touched.
            loadObs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonArray>() {
                        @Override
                        public void call(JsonArray jsonElements) {
                            if (jsonElements != null) {
                                // Cleared only when the rows are replaced, so that every entry in
                                // the fresh response is added back; a failed reload keeps the rows
                                // and their ids.
                                communityStreams.clear();
                                Gson gson = new GsonBuilder().create();
                                Type listType = new TypeToken<ArrayList<CommunityStreamInfo>>() {
                                }.getType();

                                List<CommunityStreamInfo> communityStreamList = gson.fromJson(jsonElements, listType);
                                List<ListItem> items = new ArrayList<ListItem>();
                                // Set to size/10 + 1 so that loadData continues after the rows
                                // just loaded; for example 30 entries give 4, and an empty
                                // response leaves it at 0.
                                currentPage = 0;
                                if (CollectionUtils.isNotEmpty(communityStreamList)) {
                                    currentPage = communityStreamList.size() / 10;
                                    currentPage++;
                                    for (CommunityStreamInfo communityStreamInfo : communityStreamList) {
                                        // The map was just cleared, so this only drops ids
                                        // repeated within the same response.
                                        if (!communityStreams.containsKey(communityStreamInfo.getId())) {
                                            communityStreams.put(communityStreamInfo.getId(), communityStreamInfo);
                                            StreamItem item = new StreamItem();
                                            item.id = communityStreamInfo.id;
                                            item.commentType = communityStreamInfo.commenttype;
                                            // The nested comment, body and user fields are read
                                            // without null checks.
                                            item.body = communityStreamInfo.comment.body.text;

                                            // Only these two types get a sourceID and a title; for
                                            // any other type both keep their defaults, 0 and null.
                                            if ("Contentsessioncomment".equalsIgnoreCase(item.commentType)) {
                                                item.sourceID = communityStreamInfo.comment.contentsession.id;
                                                item.title = communityStreamInfo.comment.contentsession.title;
                                            }
                                            if ("Resourcecomment".equalsIgnoreCase(item.commentType)) {
                                                item.sourceID = communityStreamInfo.comment.resource.id;
                                                item.title = communityStreamInfo.comment.resource.title;
                                            }
                                            item.user = communityStreamInfo.comment.user.body.screen_name;
                                            item.userProfileURL = communityStreamInfo.comment.user.body.profile_image_url;
                                            items.add(item);
                                        }
                                    }
                                }
                                // A load-more row is appended after every parsed response, even an
                                // empty one, so another page can still be requested.
                                items.add(new LoadMoreItem());
                                // Replaces the adapter's list with this new one, so every row
                                // shown before the reload is dropped.
                                adapter.setItems(items);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the spinner and dialog stop, but the rows and
                            // communityStreams stay as they were.
                            mSwipeRefreshLayout.setRefreshing(false);
                            progressDialog.dismiss();
                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_load_community_stream_failed);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Fetches the page of ten at currentPage and appends its new entries in place to the adapter's
     * own list. The load-more row is moved back to the end.
     */
    private void loadData() {
        Observable<JsonArray> loadObs =
                MEventsAPI.getService().getCommunityStream(2, 10, currentPage);

        if (loadObs != null) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
            loadObs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JsonArray>() {
                        @Override
                        public void call(JsonArray jsonElements) {
                            // Incremented for every delivered response, even a null one, so the
                            // next call asks for the following page.
                            currentPage++;
                            if (jsonElements != null) {
                                Gson gson = new GsonBuilder().create();
                                Type listType = new TypeToken<ArrayList<CommunityStreamInfo>>() {
                                }.getType();

                                List<CommunityStreamInfo> communityStreamList = gson.fromJson(jsonElements, listType);
                                // This is the adapter's live list, edited directly and then handed
                                // back through setItems to trigger a redraw.
                                List<ListItem> items = adapter.getItems();

                                // remove load more section
                                if (items.size() > 0) {
                                    // Drops the last row, which both loaders leave as the
                                    // load-more row, before new entries are added.
                                    items.remove(items.size() - 1);
                                }
                                if (CollectionUtils.isNotEmpty(communityStreamList)) {
                                    for (CommunityStreamInfo communityStreamInfo : communityStreamList) {
                                        if (!communityStreams.containsKey(communityStreamInfo.getId())) {
                                            communityStreams.put(communityStreamInfo.getId(), communityStreamInfo);
                                            StreamItem item = new StreamItem();
                                            item.id = communityStreamInfo.id;
                                            item.commentType = communityStreamInfo.commenttype;
                                            item.body = communityStreamInfo.comment.body.text;
                                            if ("Contentsessioncomment".equalsIgnoreCase(item.commentType)) {
                                                item.sourceID = communityStreamInfo.comment.contentsession.id;
                                                item.title = communityStreamInfo.comment.contentsession.title;
                                            }
                                            if ("Resourcecomment".equalsIgnoreCase(item.commentType)) {
                                                item.sourceID = communityStreamInfo.comment.resource.id;
                                                item.title = communityStreamInfo.comment.resource.title;
                                            }
                                            item.user = communityStreamInfo.comment.user.body.screen_name;
                                            item.userProfileURL = communityStreamInfo.comment.user.body.profile_image_url;
                                            items.add(item);
                                        }
                                    }
                                }
                                items.add(new LoadMoreItem());
                                adapter.setItems(items);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // No swipe indicator is reset here, since a page load starts from a
                            // click and not from a pull gesture.
                            progressDialog.dismiss();
                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_load_community_stream_failed);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Common type of the two row kinds, so that one adapter holds both the comment rows and the
     * trailing load-more row.
     */
    interface ListItem {
        long getId();
    }

    /**
     * Keeps its own items reference, and count, lookup and getView all read it, so the list given
     * to ArrayAdapter's constructor matters only until setItems replaces it.
     */
    class StreamListAdapter extends ArrayAdapter<ListItem> {

        private List<ListItem> items;
        private LayoutInflater inflator;

        public StreamListAdapter(Context context, int resource, List<ListItem> items) {
            super(context, resource, items);
            this.items = items;
            inflator = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Takes the list by reference without copying and redraws; callers hand back the list from
         * getItems after editing it.
         */
        public void setItems(List<ListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Returns the live list rather than a copy; loadData appends to it directly.
         */
        public List<ListItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Comment rows report their server id, and the load-more row reports 0.
            return getItem(position).getId();
        }

        /**
         * Picks a layout per row type and reuses convertView only when its tag holds the matching
         * holder type, since recycled views may come from either kind of row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem baseListItem = items.get(position);

            if (baseListItem instanceof StreamItem) {
                StreamViewHolder holder = null;
                if (convertView != null && null != convertView.getTag() && convertView.getTag() instanceof StreamViewHolder) {
                    holder = (StreamViewHolder) convertView.getTag();
                } else {
                    holder = new StreamViewHolder();
                    convertView = inflator.inflate(R.layout.row_community_stream, parent, false);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                    holder.btn_go = (ImageView) convertView.findViewById(R.id.btn_go);
                    convertView.setTag(holder);
                }

                StreamItem item = ((StreamItem) baseListItem);
                if (item != null) {
                    // The title gets a localized prefix chosen by comment type.
                    if ("Contentsessioncomment".equalsIgnoreCase(item.commentType)) {
                        String title = getString(R.string.session) + ": " + item.title;
                        holder.tv_title.setText(title);
                    }

                    if ("Resourcecomment".equalsIgnoreCase(item.commentType)) {
                        String title = getString(R.string.presentation) + ": " + item.title;
                        holder.tv_title.setText(title);
                    }

                    holder.tv_author.setText(item.user);
                    holder.tv_comment.setText(item.body);

                    // show the avatar only if it was already downloaded, else the fallback (a
                    // recycled row still holds the previous user's picture)
                    String avatarUrl = item.userProfileURL;
                    if (!Strings.isEmpty(avatarUrl)) {
                        // Avatars are only read from the local users folder, by the file name
                        // taken from the URL; this adapter does not download them.
                        String fileName = FileUtility.getFileNameFromURL(avatarUrl);

                        File dir = CommunityStreamFragment.this.mContext.getFilesDir();
                        File folder = new File(dir, "users");
                        if (!folder.exists()) folder.mkdirs();
                        File imageFile = new File(folder, fileName);
                        if (imageFile.exists()) {
                            // Ion loads the local file into the view through its file URI.
                            Ion.with(holder.iv_avatar).load(imageFile.toURI().toString());
                        } else {
                            holder.iv_avatar.setImageResource(R.drawable.fallback_avatar);
                        }
                    } else {
                        holder.iv_avatar.setImageResource(R.drawable.fallback_avatar);
                    }
                }

            } else if (baseListItem instanceof LoadMoreItem) {
                LoadMoreViewHolder holder = null;

                if (convertView != null && null != convertView.getTag() && convertView.getTag() instanceof LoadMoreViewHolder) {
                    holder = (LoadMoreViewHolder) convertView.getTag();
                } else {
                    holder = new LoadMoreViewHolder();
                    convertView = inflator.inflate(R.layout.row_load_more, parent, false);
                    holder.tv_load_more = (TextView) convertView.findViewById(R.id.tv_load_more);
                    convertView.setTag(holder);
                }

                // The listener is set again on every bind and calls loadData, as a tap on the row
                // does.
                holder.tv_load_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            } else {
                // Any other item type gets an empty section layout, inflated fresh each time with
                // no holder.
                convertView = inflator.inflate(R.layout.row_empty_section, null);
            }

            return convertView;
        }

        class StreamViewHolder {
            ImageView iv_avatar;
            TextView tv_author;
            TextView tv_title;
            TextView tv_comment;
            ImageView btn_go;
        }

        class LoadMoreViewHolder {
            TextView tv_load_more;
        }
    }

    /**
     * Marker row with no data, placed after the comments; its id is 0.
     */
    class LoadMoreItem implements ListItem {
        @Override
        public long getId() {
            return 0;
        }
    }

    /**
     * One comment row built from a CommunityStreamInfo; sourceID and title refer to the commented
     * session or presentation, depending on commentType.
     */
    class StreamItem implements ListItem {
        long id;
        String commentType;
        String body;
        /**
         * Passed as session_id or presentation_id when the row is tapped.
         */
        int sourceID;
        String title;
        String user;
        String userProfileURL;

        @Override
        public long getId() {
            return this.id;
        }
    }

}
