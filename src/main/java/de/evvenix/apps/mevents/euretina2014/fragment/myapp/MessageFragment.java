/*
 * Shows the user's messages in three boxes ("in", "out" and "trash") as a paged list. Pages are
 * fetched from the server with RxJava, and each box is cached in an insertion-ordered map keyed by
 * message id. onViewCreated wires the box buttons, pull-to-refresh, row clicks and end-of-list
 * scrolling. If the access token has expired, it logs in again with the stored account before the
 * first call to refreshMessageList. refreshMessageList and loadMore work out a page size and page
 * number and pass them to loadFromServer, which merges into or replaces the cached box and hands
 * the adapter a fresh copy of the box on screen. The current type, the refresh flag and the
 * loadingMore flag are shared state that these calls set and read in that order. In edit mode the
 * adapter's rows show delete buttons, which trash or permanently delete a message and then reload
 * the box.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MessageInfo;

import java.lang.reflect.Type;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseFragment implements BaseFragment.OnDisplay{
    public static final String TAG = MessageFragment.class.getSimpleName();
    // Number of messages requested per page
    static final int PER_PAGE_COUNT = 25;
    /**
     * Created only in the online branch of onViewCreated; the scroll check and loadFromServer both
     * read it, so they depend on that branch having run.
     */
    MessageListAdapter adapter;
    @InjectView(R.id.lv_my_comments)
    ListView lv_my_comments;
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.btnInbox)
    View btnInbox;
    @InjectView(R.id.btnOutbox)
    View btnOutBox;
    @InjectView(R.id.btnTrash)
    View btnTrash;
    /**
     * Both come from the first stored row of their local tables; if either is null, onViewCreated
     * opens LoginFragment instead of loading, and login is replaced after a token renewal.
     */
    Login login;
    Account account;
    /**
     * Shared by the re-login and delete flows; loadFromServer dismisses whichever dialog is
     * current when its answer or error arrives, so one dialog covers a request and the reload it
     * triggers.
     */
    ProgressDialog progressDialog;
    /**
     * Set when the next request should replace the cached box instead of being merged into it.
     */
    boolean needResfreshMessageList;
    /**
     * The scroll listener records these three values so that isScrollCompleted can decide, once
     * scrolling stops, whether the last row has been reached.
     */
    int currentScrollState;
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    /**
     * True from the start of loadMore until loadFromServer finishes or fails, or the loadMore
     * request itself fails; while true, further end-of-list scrolls start no request.
     */
    boolean loadingMore = false;
    /**
     * Read by the adapter for every row to show or hide its delete button; it is reset when the
     * box changes.
     */
    boolean editing = false;



    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Clearing first means this fragment's edit action is the only item in the menu each time
        // it is prepared.
        menu.clear();
        MenuItem actionItemDelete = menu.add(Menu.NONE, Constant.EDIT, Menu.NONE, R.string.edit);
        actionItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionItemDelete.setIcon(R.drawable.ic_delete_white);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case Constant.EDIT:
                // This item toggles the delete buttons on every row. Redrawing the adapter applies
                // the change.
                editing = !editing;
                adapter.notifyDataSetChanged();
                break;
            default: handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Not attached here (false); the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_message, container, false);
    }

    @Override
    public void onDisplay() {
        // Reached through the OnDisplay hook registered in onViewCreated, and sent through
        // refreshContent so the reload is posted rather than run inside this callback.
        refreshContent();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnDisplay(this);
        setHasOptionsMenu(true);
        setTitle(getString(R.string.my_comments));
        // All three box maps must exist before any load, because refreshMessageList and
        // loadFromServer dereference messagesByBox.get(type).
        messagesByBox.put("in", new LinkedHashMap<>());
        messagesByBox.put("out", new LinkedHashMap<>());
        messagesByBox.put("trash", new LinkedHashMap<>());
        // When offline, only the alert is shown: no listeners, adapter, login or account are set
        // up, so those fields stay null.
        if(!Utils.isConnectingToInternet(getActivity())) {
            AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
        } else {
            btnInbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onMessageTypeChanged("in");
                }
            });

            btnOutBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onMessageTypeChanged("out");
                }
            });

            btnTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onMessageTypeChanged("trash");
                }
            });

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });

            // Configure the refreshing colors

            mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                    R.color.blue);
            account = getAccountDbAdapter().queryForFirst();
            login = getLoginDbAdapter().queryForFirst();

            // Starts with an empty list; getView inflates its own row layout, so the text view id
            // given here does not decide how rows look.
            adapter = new MessageListAdapter(getActivity(), R.id.tv_row_session_name,
                    new ArrayList<>());

            lv_my_comments.setAdapter(adapter);

            lv_my_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view1, final int position, final long id) {
                    // Marking the item opened changes only the cached MessageInfo, which the
                    // adapter shares; when the list is drawn again, the unread dot for this inbox
                    // row is gone.
                    MessageInfo messageInfo = adapter.getItem(position);
                    messageInfo.opened = true;
                    MessageBoxFragment messageBoxFragment = new MessageBoxFragment();
                    Bundle bundle = new Bundle();
                    // The detail fragment gets the box key and the message id, not the object, so
                    // it has to look the message up itself.
                    bundle.putString("boxType", type);
                    bundle.putInt("message_id", messageInfo.id);
                    messageBoxFragment.setArguments(bundle);
                    switchFragment(messageBoxFragment, MessageBoxFragment.TAG, true, false);
                }
            });

            lv_my_comments.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // A load is only considered when the scroll state changes, so it fires once
                    // the fling ends and not on every scroll frame.
                    currentScrollState = scrollState;
                    isScrollCompleted();

                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    currentFirstVisibleItem = firstVisibleItem;
                    currentVisibleItemCount = visibleItemCount;
                }
            });

            if ((login != null) && (account != null)) {
                // With a valid token the list loads at once; otherwise a fresh login is fetched
                // with the stored email and password, and the list loads only after it has been
                // saved.
                if (ServiceHelper.isAccessTokenValid(login)) {
                    refreshMessageList();
                } else {
                    progressDialog = getLoadingProgress();
                    progressDialog.show();
                    Observable<JsonObject> authRx = MEventsAPI.getService().login(account.getEmail(), account.getPassword());
                    subscriptions.add(authRx.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new Action1<JsonObject>() {
                                @Override
                                public void call(final JsonObject jsonObject) {
                                    // Both java.util.Date and java.sql.Date fields of Login are
                                    // parsed with the same DateTimeDeserializer.
                                    Gson gson = new GsonBuilder().
                                            registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer()).
                                            registerTypeAdapter(Date.class, new DateTimeDeserializer()).
                                            create();
                                    // The stored login is cleaned before the new one is saved and
                                    // then read back, so login holds the renewed token when
                                    // refreshMessageList builds its request.
                                    getLoginDbAdapter().clean();
                                    Login newlogin = gson.fromJson(jsonObject, Login.class);
                                    getLoginDbAdapter().saveOrUpdate(newlogin);
                                    login = getLoginDbAdapter().queryForFirst();
                                    refreshMessageList();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable throwable) {
                                    // If the login fails, the list is never loaded; the user sees
                                    // the login_failed alert and the empty list stays.
                                    progressDialog.dismiss();
                                    AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                    progressDialog.dismiss();
                                }
                            }
                    ));
                }
            } else {
                goToLogin();
            }
        }
    }

    public void onMessageTypeChanged(String boxType) {
        // Edit mode is turned off and the list jumps to the top, and then the new box reloads from
        // page 1, sized by whatever it already has cached.
        editing = false;
        type = boxType;
        lv_my_comments.setSelectionAfterHeaderView();
        refreshMessageList();
    }
    /**
     * This must be one of the three keys in messagesByBox: "in", "out" or "trash".
     */
    String type = "in";
    LinkedHashMap<String, LinkedHashMap<Integer, MessageInfo>> messagesByBox = new LinkedHashMap<>();
    /**
     * Example: with 25 rows, first visible 18 and 7 visible, 18 + 7 equals the count and is at
     * least 25, so an idle list calls loadMore. A list shorter than one page never pages on.
     */
    private void isScrollCompleted() {
        if ((currentFirstVisibleItem + currentVisibleItemCount == adapter.getCount()) && (adapter.getCount() > 0) && ((currentFirstVisibleItem + currentVisibleItemCount) >= PER_PAGE_COUNT) && (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            loadMore();
        }
    }
    private void refreshContent() {
        // A zero delay still defers refreshMessageList to a later pass of the calling thread's
        // looper, after the current callback returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMessageList();
            }
        }, 0);
    }
    public void goToLogin() {
        LoginFragment loginFragment = new LoginFragment();
        switchFragment(loginFragment, LoginFragment.TAG, true, false);
    }
    /**
     * Reloads the current box from page 1, sized to cover what is already cached, so one request
     * replaces the whole list. The map is cleared when the answer to this request arrives, because
     * of the flag set here.
     */
    public void refreshMessageList() {
        needResfreshMessageList = true;
        // Example: 0 cached gives count 25, page 1 and per_page 25; 30 cached gives page 1 plus 1
        // for the remainder, so 50; 50 cached gives page 2 and 50.
        LinkedHashMap<Integer, MessageInfo> messages = messagesByBox.get(type);
        int count = messages.size();
        if(count == 0) {
            count = PER_PAGE_COUNT;
        }
        int page = (count / PER_PAGE_COUNT);
        if ((count % PER_PAGE_COUNT)> 0) {
            ++page;
        }
        int per_page = page * PER_PAGE_COUNT;
        // load from server
        loadFromServer(per_page,1);
    }
    /**
     * Fetches only the first message to see whether the head of the list has changed before paging
     * on. The loadingMore flag blocks a second run until loadFromServer finishes or this request
     * fails.
     */
    public void loadMore() {
        if (login != null && !loadingMore) {
            LinkedHashMap<Integer, MessageInfo> messages = messagesByBox.get(type);
            // The size and map are taken now, before the request, and the page arithmetic below
            // uses this size even if the map changes while the request is in flight.
            int size = messages.size();
            loadingMore = true;
            // Asks for one message (per_page 1, page 1) of the current box; only its id is
            // compared with the head of the cache.
            Observable<JsonArray> messageRX = MEventsAPI.getService().getMessage(login.getUser_id(), login.getAccess_token(), 1, 1, type);
            subscriptions.add(messageRX.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<JsonArray>() {
                        @Override
                        public void call(final JsonArray jsonArray) {
                            if (jsonArray != null) {
                                Gson gson = new GsonBuilder().create();
                                Type listType = new TypeToken<ArrayList<MessageInfo>>() {
                                }.getType();
                                int newMessageId = 0;
                                int firstMessageId = 0;
                                List<MessageInfo> messageInfoList = gson.fromJson(jsonArray, listType);
                                if (CollectionUtils.isNotEmpty(messageInfoList)) {
                                    MessageInfo messageInfo = messageInfoList.get(0);
                                    newMessageId = messageInfo.id;
                                }

                                if (messages.size() != 0) {
                                    MessageInfo messageInfo = messages.values().iterator().next();
                                    firstMessageId = messageInfo.id;
                                }
                                // Both ids start at 0, so an empty answer and an empty cache also
                                // count as a match. Example: size 50 gives 2 with no remainder,
                                // then 3 because size is positive, so items 51 to 75 are asked
                                // for. Size 30 gives 1 plus 1, so page 2 (items 26 to 50); the
                                // five already held are skipped by loadFromServer's id check.
                                if (firstMessageId == newMessageId) {
                                    int page = (size / PER_PAGE_COUNT);
                                    if ((size % PER_PAGE_COUNT) > 0) {
                                        ++page;
                                    } else if (size > 0) {
                                        ++page;
                                    }
                                    loadFromServer(PER_PAGE_COUNT, page);
                                } else {
                                    // The head has changed, so the whole cached range is reloaded
                                    // from page 1 and replaced, with the same sizing as
                                    // refreshMessageList.
                                    needResfreshMessageList = true;
                                    int count = messages.size();
                                    if( count == 0) {
                                        count = PER_PAGE_COUNT;
                                    }
                                    int page = (count / PER_PAGE_COUNT);
                                    if ((count % PER_PAGE_COUNT) > 0) {
                                        ++page;
                                    }
                                    int per_page = page * PER_PAGE_COUNT;
                                    // load from server
                                    loadFromServer(per_page,1);
                                }
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // Clearing the flag lets the next idle scroll at the end of the list
                            // try again.
                            loadingMore = false;
                        }
                    },
                    new Action0() {
                        @Override
                        public void call() {

                        }
                    }
            ));


        }
    }
    public void loadFromServer(int per_page, int page) {
        if (login != null) {
            // The answer belongs to the box and the kind of load asked for now, even if the user
            // switches boxes or another load starts before it arrives.
            final String box = type;
            // Reading and resetting the flag here ties it to this one request; a later loadMore
            // page that is not a refresh then merges instead of clearing.
            final boolean refresh = needResfreshMessageList;
            needResfreshMessageList = false;
            // The type sent here is the same value captured in box above, so the answer is filed
            // under the box that was requested.
            Observable<JsonArray> messageRX = MEventsAPI.getService().getMessage(login.getUser_id(), login.getAccess_token(), per_page, page, type);
            subscriptions.add(messageRX.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<JsonArray>() {
                        @Override
                        public void call(final JsonArray jsonArray) {
                            Gson gson = new GsonBuilder().create();
                            Type listType = new TypeToken<ArrayList<MessageInfo>>() {
                            }.getType();
                            List<MessageInfo> messageInfoList = gson.fromJson(jsonArray, listType);
                            LinkedHashMap<Integer, MessageInfo> messages = messagesByBox.get(box);
                            // A refresh empties the box before the new page is added, so messages
                            // deleted or moved on the server drop out of the cache.
                            if (refresh) {
                                messages.clear();
                            }
                            for (MessageInfo messageInfo : messageInfoList) {
                                // A message id already cached keeps its entry and place, including
                                // a local opened flag; new ids are added at the end in server
                                // order.
                                if (!messages.containsKey(messageInfo.id)) {
                                    messages.put(messageInfo.id, messageInfo);
                                }
                            }
                            // The adapter gets a new list of the box on screen each time, so the
                            // adapter and the map never share a list.
                            adapter.setItems(new ArrayList<>(messagesByBox.get(type).values()));
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            loadingMore = false;
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // Any failure here also stops the pull-to-refresh spinner and clears
                            // loadingMore, and it shows the login_failed message.
                            mSwipeRefreshLayout.setRefreshing(false);
                            loadingMore = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            AlertUtils.showErrorAlertDialog(getActivity(), R.string.login_failed);
                        }
                    },
                    new Action0() {
                        @Override
                        public void call() {
                            // Completion is what stops the pull-to-refresh spinner; the data
                            // handler above does not.
                            mSwipeRefreshLayout.setRefreshing(false);
                            loadingMore = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
            ));
        }

    }
    public void cleanAllMessages() {
        // Each key keeps a new empty map rather than being removed, so messagesByBox.get(type)
        // stays non-null for later loads.
        for (String key : messagesByBox.keySet()) {
            messagesByBox.put(key, new LinkedHashMap<>());
        }
    }
    public void deleteMessage(MessageInfo messageInfo) {
        Observable<JsonObject> observable = null;
        // In the trash box a delete is permanent; in the other boxes it moves the message to
        // trash. The box key is compared ignoring case.
        if ("trash".equalsIgnoreCase(type)) {
            observable = MEventsAPI.getService().permanentDeleteMessage(messageInfo.id, login.getAccess_token(), login.getUser_id(), "1");
        }else{
            observable = MEventsAPI.getService().moveMessageToTrash(messageInfo.id, login.getAccess_token(), login.getUser_id(), "1");
        }
        if (observable != null) {
            progressDialog = getLoadingProgress();
            progressDialog.show();
            subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<JsonObject>() {
                        @Override
                        public void call(final JsonObject jsonObject) {
                            // On success the current box is reloaded with the refresh flag set;
                            // the dialog shown above is dismissed by loadFromServer's handlers.
                            refreshMessageList();
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // The field is set to null after dismissing, so later handlers that
                            // check progressDialog for null leave it alone.
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    },
                    new Action0() {
                        @Override
                        public void call() {

                        }
                    }
            ));
        }
    }
    /**
     * Keeps its own items list and overrides getCount, getItem and getItemId to read it, so the
     * list passed to super is used only at construction.
     */
    class MessageListAdapter extends ArrayAdapter<MessageInfo> {
        private List<MessageInfo> items;
        private LayoutInflater inflator;

        public MessageListAdapter(Context context, int textViewResourceId, List<MessageInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(List<MessageInfo> items) {
            // Swaps in the new list and redraws; loadFromServer passes a fresh copy each time.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return CollectionUtils.isEmpty(items) ? 0 : items.size();
        }

        @Override
        public MessageInfo getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the message ids, read through getId.
            return getItem(i).getId();
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            final MessageInfo messageInfo = items.get(position);
            try {
                MessageViewHolder holder;
                // A recycled view is reused only if it carries a MessageViewHolder tag; an
                // empty-section view from the catch branch has none and is replaced.
                if ((v == null) || (v.getTag() == null) || !(v.getTag() instanceof MessageViewHolder)) {
                    holder = new MessageViewHolder();
                    // Create the View object.
                    v = inflator.inflate(R.layout.row_my_message, parent, false);
                    // Store the views to a holder so that they can be reused
                    // without all the looksups.

                    holder.tv_from = (TextView) v.findViewById(R.id.tv_from);
                    holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
                    holder.btnDelete = v.findViewById(R.id.btnDelete);
                    holder.v_status = v.findViewById(R.id.v_status);
                    v.setTag(holder);

                } else {
                    holder = (MessageViewHolder) v.getTag();
                }
                // The outbox shows the recipient's name; the inbox and trash show the sender's.
                if ("out".equalsIgnoreCase(type)) {
                    holder.tv_from.setText(messageInfo.to.getFullName1());
                } else {
                    holder.tv_from.setText(messageInfo.from.getFullName1());
                }
                holder.tv_title.setText(messageInfo.title);
                // Fully transparent, so the status dot shows only for unopened inbox messages.
                int color = Color.TRANSPARENT;
                if ("in".equalsIgnoreCase(type) && !messageInfo.opened) {
                     color = getResources().getColor(R.color.main);
                }
                // The status view's background must be a GradientDrawable for this cast; tinting
                // it paints the dot.
                GradientDrawable bgShape = (GradientDrawable)holder.v_status.getBackground();
                bgShape.setColor(color);

                // The message travels on the button's tag so the click listener deletes the row
                // that is bound now, not the one bound when the view was first made.
                holder.btnDelete.setTag(messageInfo);
                if (editing) {
                    holder.btnDelete.setVisibility(View.VISIBLE);
                }else{
                    holder.btnDelete.setVisibility(View.GONE);
                }
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        MessageInfo clickedMessage = (MessageInfo)view.getTag();
                        deleteMessage(clickedMessage);
                    }
                });

            } catch (final Exception e) {
                // Any exception while binding, such as a missing sender or recipient, turns this
                // row into an empty-section row instead of failing the whole list.
                v = inflator.inflate(R.layout.row_empty_section, parent, false);

            }
            return v;
        }
    }

    /**
     * Holds the row's child views, found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    class MessageViewHolder {
        TextView tv_from;
        TextView tv_title;
        View v_status;
        View btnDelete;
    }
}
