/*
 * Shows the signed-in user's personal programme, a list of favourited sessions and presentations
 * kept in the local database, and keeps it in step with the server. onViewCreated wires up the
 * list, swipe refresh and scroll listeners and then calls loadFavourites. That method pushes
 * entries saved offline, merges the server's favourites into the database and reloads the list
 * through refreshData. Scrolling to the end calls loadMore, which appends the next batch of 25
 * rows while the shared id cache keeps duplicates out. The edit menu item toggles the delete
 * buttons drawn by the inner list adapter; a delete removes the local row first and then tells the
 * server when online.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.content.Context;
import android.graphics.Color;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.PersonalProgrammDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.Account;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.roboguice.shaded.goole.common.base.Function;
import org.roboguice.shaded.goole.common.base.Joiner;
import org.roboguice.shaded.goole.common.collect.Iterables;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalProgramFragment extends BaseFragment implements BaseFragment.OnDisplay{
	
	public final static String TAG = PersonalProgramFragment.class.getSimpleName();
	
	/**
	 * Last scroll position and state reported by the list's scroll listener; isScrollCompleted
	 * reads all three to decide when to load more.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentScrollState;
	
	@InjectView(R.id.lv_session)
	private ListView lvSession;
	
	@InjectView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	
	/**
	 * onDisplay and every reload call setItems on it without a null check, so it is created in
	 * onViewCreated.
	 */
	PersonalProgrammListAdapter adapter;
	
	PersonalProgrammDbAdapter personalProgrammDbAdapter;
	SessionDbAdapter sessionDbAdapter;
	UserDbAdapter userDbAdapter;
	ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;
	
	/**
	 * login holds the access token checked by ServiceHelper.isAccessTokenValid before any server
	 * write; loginUser supplies the user id, with 0 used when no account row exists.
	 */
	Login login;
	Account loginUser;
	
	/**
	 * Rows currently shown, in the order the database returns them; null until the first reload,
	 * replaced wholesale by refreshData and extended in place by loadMore.
	 */
	List<PersonalProgramm> data;
	/**
	 * Set while loadMore runs so that a second call made during it returns without querying.
	 */
	boolean loadMore = false;
	/**
	 * Toggled by the edit menu item; getView shows each row's delete button only while this is
	 * true.
	 */
	boolean editing = false;
	
	/**
	 * Maps each shown entry's id to the entry; rebuilt with data in refreshData and checked by
	 * loadMore so that an entry already listed is not appended twice.
	 */
	LinkedHashMap<Integer, PersonalProgramm> cache = new LinkedHashMap<>();
	
	/**
	 * Called through the OnDisplay hook registered in onCreateView; rereads the rows from the
	 * database so that entries changed elsewhere appear when this screen is shown again.
	 */
	public void onDisplay() {
		refreshData();
		adapter.setItems(data);
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		 // Clears the menu first so only this fragment's edit item shows. Its id must match the
		 // case in onOptionsItemSelected.
		 menu.clear();
		 MenuItem menuItem = menu.add(Menu.NONE, Constant.EDIT, Menu.NONE, R.string.edit);
		 menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 menuItem.setIcon(R.drawable.ic_delete_white);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.EDIT:
			// Flipping the flag alone changes nothing on screen; notifyDataSetChanged makes the
			// list call getView again, which shows or hides every delete button.
			editing = !editing;
			adapter.notifyDataSetChanged();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal_program,
				container, false);
		setOnDisplay(this);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Without this, onPrepareOptionsMenu is not called and the edit item never appears.
		setHasOptionsMenu(true);
		
		setTitle(getString(R.string.personal_programme));
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshContent();
			}
		});
		
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
		
		
		// The database adapters come from BaseFragment and must be set before loadFavourites and
		// getView run, because both use them.
		personalProgrammDbAdapter = getPersonalProgrammDbAdapter();
		sessionDbAdapter = getSessionDbAdapter();
		userDbAdapter = getUserDbAdapter();
		contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();
		
		// data is still null here; the adapter keeps its own list reference and getCount treats
		// null as empty, so the list starts blank until setItems is called.
		adapter = new PersonalProgrammListAdapter(getActivity(), R.id.tv_row_session_name, data);
		lvSession.setAdapter(adapter);
		
		// Both lookups take the first stored row; a missing account leads to user id 0 in every
		// query below.
		loginUser = getAccountDbAdapter().queryForFirst();
		
		login = getLoginDbAdapter().queryForFirst();
		
		lvSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The entry's source object decides which detail screen opens; an entry whose
				// source is neither a Session nor a Resource does nothing on click.
				PersonalProgramm personalProgramm = adapter.getItem(position);
				Object source = personalProgramm.source;
				if (source instanceof Session) {
					Session session = (Session)source;
					showContentSession(session);
				} else if (source instanceof Resource) {
					Resource presentation = (Resource)source;
					showPresentation(presentation);
				}
			}
		});
		
		 lvSession.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            	// The check runs only when the scroll state changes, using the position stored
	            	// by the last onScroll call.
	            	currentScrollState = scrollState;
	                isScrollCompleted();
	            }
	             
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                currentFirstVisibleItem = firstVisibleItem;
	                currentVisibleItemCount = visibleItemCount;
	            }
	        });

		// Runs last so that the adapters, account and login fields it uses are already set.
		loadFavourites();
	}

	/**
	 * Offline, only local data is shown. Online, the favourites saved while offline are sent and
	 * the server's are merged in before the list is shown.
	 */
	private void loadFavourites() {
		// Falls back to 0 when no account is stored, the same as refreshData and loadMore.
		final int userID = loginUser == null ? 0 : loginUser.getId();
		
		if (!Utils.isConnectingToInternet(getActivity())) {
			refreshData();
			adapter.setItems(data);
			
		} else {
			
			// Push favourites saved while offline to the server
			List<PersonalProgramm> list = personalProgrammDbAdapter.getOfflineList(userID);
				
			// Pushing needs both a non-empty offline list and a valid token; otherwise this step
			// is skipped and the server fetch below still runs.
			if (CollectionUtils.isNotEmpty(list) && ServiceHelper.isAccessTokenValid(login)) {
				for (PersonalProgramm p : list) {
					Observable<JsonObject> observable = null;
					// The source type is compared ignoring case; an entry of any other type gets
					// no request and is skipped.
					if ("contentsession".equalsIgnoreCase(p.getSource_type())) {
						observable = MEventsAPI.getService().saveContentsessionFavourite(login.getAccess_token(), p.getSource_id(), userID);
					} else if ("presentation".equalsIgnoreCase(p.getSource_type())) {
						observable = MEventsAPI.getService().saveResourceFavourite(login.getAccess_token(), p.getSource_id(), userID);
					}
					if (observable != null){
						// Requests run on the io scheduler and results arrive on the main thread,
						// where the database update happens.
						observable.subscribeOn(Schedulers.io())
						  .observeOn(AndroidSchedulers.mainThread())
						  .subscribe(new Action1<JsonObject>() {
	
									@Override
									public void call(JsonObject jsonElement) {
										try {
											// The response names the saved item by resource_id or
											// contentsession_id; each present, non-null id is
											// passed to updateOnline. A missing or JSON null field
											// is skipped, and a parse failure is printed and
											// ignored.
											JsonElement resource_id_element = jsonElement.get("resource_id");
											JsonElement contentsession_id_element = jsonElement.get("contentsession_id");
											if (resource_id_element != null && !(resource_id_element instanceof JsonNull)) {
												int resource_id = resource_id_element.getAsInt();
												personalProgrammDbAdapter.updateOnline(resource_id);
											}
		
											if (contentsession_id_element != null && !(contentsession_id_element instanceof JsonNull)) {
												int contentsession_id = contentsession_id_element.getAsInt();
												personalProgrammDbAdapter.updateOnline(contentsession_id);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
						  },  new Action1<Throwable>() {
									// Failures are swallowed, so updateOnline is not called for an
									// entry whose push fails and the user sees nothing.
									@Override
									public void call(Throwable throwable) {
									}
						  		}, new Action0() {
									@Override
									public void call() {
									}
						  		});
					}
				}
			}
			
			// Started without waiting for the pushes above, so their replies and this one may
			// arrive in any order.
			Observable<JsonArray> observable = MEventsAPI.getService().getFavourite(2, userID, "1");
			observable.subscribeOn(Schedulers.io())
			  .observeOn(AndroidSchedulers.mainThread())
			  .subscribe(new Action1<JsonArray>() {

							@Override
							public void call(JsonArray jsonArray) {
								try {
									// getAsJsonObject throws on an element that is not a JSON
									// object; the catch then ends the loop, and rows already
									// merged stay saved.
									for (int i = 0; i < jsonArray.size(); i++) {
										JsonObject jsonElement = jsonArray.get(i).getAsJsonObject();
										// Ids start at 0 so that a missing or null field skips its
										// branch below; only ids above 0 are stored.
										int resource_id = 0;
										int contentsession_id = 0;
										JsonElement resource_id_element = jsonElement.get("resource_id");
										JsonElement contentsession_id_element = jsonElement.get("contentsession_id");
										if (resource_id_element != null && !(resource_id_element instanceof JsonNull)) {
											resource_id = resource_id_element.getAsInt();
										}

										if (contentsession_id_element != null && !(contentsession_id_element instanceof JsonNull)) {
											contentsession_id = contentsession_id_element.getAsInt();
										}

										// Looks up the local entry for this presentation and user.
										// A new entry is saved with from_server set, and an
										// existing one is saved again only when it was not yet
										// marked, so repeat fetches write nothing for known
										// entries.
										if (resource_id > 0) {
											PersonalProgramm p = personalProgrammDbAdapter.getBySourceIDAndSourceTypeAndUser(resource_id, "presentation", userID);
											if (p == null) {
												p = new PersonalProgramm();
												p.source_id = resource_id;
												p.source_type = "presentation";
												p.user_id = userID;
												p.from_server = true;
												personalProgrammDbAdapter.saveOrUpdate(p);
											} else if (!p.from_server) {
												p.from_server = true;
												personalProgrammDbAdapter.saveOrUpdate(p);
											}
										}

										// Same merge for a content session, keyed by the type
										// string contentsession.
										if (contentsession_id > 0) {
											PersonalProgramm p = personalProgrammDbAdapter.getBySourceIDAndSourceTypeAndUser(contentsession_id, "contentsession", userID);
											if (p == null) {
												p = new PersonalProgramm();
												p.source_id = contentsession_id;
												p.source_type = "contentsession";
												p.user_id = userID;
												p.from_server = true;
												personalProgrammDbAdapter.saveOrUpdate(p);
											} else if (!p.from_server) {
												p.from_server = true;
												personalProgrammDbAdapter.saveOrUpdate(p);
											}
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Reloads from the database after the merge, even when parsing
								// stopped early.
								refreshData();
								adapter.setItems(data);
							}
					  }, new Action1<Throwable>() {
							// If the fetch fails, this does nothing and the list is not reloaded
							// by this call.
							@Override
							public void call(Throwable throwable) {
							}
				  		}, new Action0() {
							@Override
							public void call() {
							}
				  		});
			
		}
	}
	 
	private void isScrollCompleted() {
		 // Example: with 20 as the first visible row and 10 rows visible, lastInScreen is 30; if
		 // the adapter holds 30 rows and the list is idle, loadMore runs. Lists shorter than 25
		 // rows never trigger it.
		 int lastInScreen = currentFirstVisibleItem + currentVisibleItemCount;
		 if(lastInScreen==adapter.getCount() && adapter.getCount()>0 && lastInScreen>=25
				 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			 loadMore();
		 }
	 }
	
	 private void refreshContent(){
	        // A zero delay still posts the work to run after the current message on the main
	        // thread. setRefreshing(false) follows loadFavourites at once, so the spinner stops
	        // before any network reply arrives.
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                loadFavourites();
	                mSwipeRefreshLayout.setRefreshing(false);
	            }
	        }, 0);
	    }
	 
	public void refreshData() {
		int userID = loginUser == null ? 0 : loginUser.getId();
		
		// Rounds the shown count up to whole batches of 25 and reloads that many rows, so a reload
		// keeps what loadMore had appended. Example: 30 rows give page 1, the remainder 5 raises
		// it to 2, and 50 rows are requested; exactly 50 rows also request 50.
		int size = CollectionUtils.isEmpty(data) ? 0 : data.size();
		
		int page = size / 25;
		if (size % 25 > 0) {
			page++;
		}
		
		data = personalProgrammDbAdapter.getByUserID(userID, 0, page * 25);
		// The cache is rebuilt from the new list so that loadMore's duplicate check matches what
		// is shown.
		cache.clear();
		if (data != null) {
			for (PersonalProgramm p : data) {
				cache.put(p.getId(), p);
			}
			
		}
	}
	
	  public void loadMore() {
		  if (!loadMore) {
			  loadMore = true;
			  // Example: 25 rows give page 1, and since 25 divides evenly it becomes 2, so the
			  // query passes 1 and 25. 30 rows keep page 1 and pass 0 and 25; an empty list is
			  // forced to page 1 and also passes 0 and 25.
			  int size = CollectionUtils.isEmpty(data) ? 0 : data.size();
			  int page = size / 25;
			  if (size % 25 == 0 && size > 0) {
				  page++;
			  }
			  if (page == 0) {
				  page = 1;
			  }
		  
			  int userID = loginUser == null ? 0 : loginUser.getId();
			  
			  List<PersonalProgramm> moreList = personalProgrammDbAdapter.getByUserID(userID, page - 1, 25);
			  if (CollectionUtils.isNotEmpty(moreList)) {
				  if (data == null) {
					  data = moreList;
				  } else {
					  // Rows already in the cache are skipped, so a batch that overlaps what is
					  // shown adds only new entries.
					  for (PersonalProgramm personalProgramm : moreList) {
						  if (!cache.containsKey(personalProgramm.getId())) {
							  data.add(personalProgramm);
							  cache.put(personalProgramm.getId(), personalProgramm);
						  }
					  }
				  }
				  // The adapter is told only when the batch was non-empty.
				  adapter.setItems(data);
			  }
			  loadMore = false;
		  }
	  }
	  
	  public void showContentSession(Session session) {
			ContentSessionDetailFragment fragment = new ContentSessionDetailFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("session_id", session.getId());
			fragment.setArguments(arguments);
			switchFragment(fragment, ContentSessionDetailFragment.TAG, true, false);
	  }
	  
	  /**
	   * Same as showContentSession, but the resource id goes under the key presentation_id.
	   */
	  public void showPresentation(Resource resource) {
		  	PresentationDetailFragment fragment = new PresentationDetailFragment();
			Bundle arguments = new Bundle();

			arguments.putInt("presentation_id", resource.getId());
			fragment.setArguments(arguments);
			switchFragment(fragment, PresentationDetailFragment.TAG, true, false);
	  }
	  
	  public void deletePersonalProgramme(final PersonalProgramm personalProgramm) {
		  // The local row goes first and the list reloads before any server call, so the row
		  // disappears even offline or when the server request fails.
		  personalProgrammDbAdapter.deleteById(personalProgramm.getId());
		  
		  if ("contentsession".equalsIgnoreCase(personalProgramm.getSource_type())) {
			  AlertUtils.showInfoAlertDialog(getActivity(), R.string.delete_programme_success);
		  } else if ("presentation".equalsIgnoreCase(personalProgramm.getSource_type())) {
			  AlertUtils.showInfoAlertDialog(getActivity(), R.string.delete_presentation_success);
		  }
		  
		  refreshData();
		  adapter.setItems(data);
		  
		  // Account and login are read again from the database here instead of taken from the
		  // fields, so a token stored since onViewCreated is used.
		  Account account = getAccountDbAdapter().queryForFirst();
		  final int userID = account == null ? 0 : account.getId();
		  
		  login = getLoginDbAdapter().queryForFirst();
		  if (Utils.isConnectingToInternet(getActivity()) && ServiceHelper.isAccessTokenValid(login)) {
			  // Only the two known source types get a delete request; the reply is printed, and
			  // errors are printed and otherwise ignored.
			  Observable<JsonObject> observable = null;
			  if ("contentsession".equalsIgnoreCase(personalProgramm.getSource_type())) {
					observable = MEventsAPI.getService().deleteContentsessionFavourite(login.getAccess_token(), personalProgramm.getSource_id(), userID);
				} else if ("presentation".equalsIgnoreCase(personalProgramm.getSource_type())) {
					observable = MEventsAPI.getService().deleteResourceFavourite(login.getAccess_token(), personalProgramm.getSource_id(), userID);
				}
			  	
			  if (observable != null) {
					observable.subscribeOn(Schedulers.io())
				      .observeOn(AndroidSchedulers.mainThread())
				      .subscribe(new Action1<JsonObject>() {
	
				            @Override
				            public void call(JsonObject jsonObject) {
				            	System.out.println(jsonObject);
				            }
				      },  new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							throwable.printStackTrace();
						}
	    				}, new Action0() {
						@Override
						public void call() {
						}
	    				});
			  }
		  }
	  }
	
	/**
	 * Keeps its own items list instead of the superclass's, so getCount, getItem and getView all
	 * read items, and setItems is the way to change what is shown.
	 */
	class PersonalProgrammListAdapter extends ArrayAdapter<PersonalProgramm> {
		
		private List<PersonalProgramm> items;
		
		private LayoutInflater inflator;

		public PersonalProgrammListAdapter(Context context, int resource, List<PersonalProgramm> items) {
			super(context, resource, items);
			this.items = items;
			this.inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(List<PersonalProgramm> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null or empty list counts as zero rows, which covers the null list passed at
			// construction.
			return (CollectionUtils.isEmpty(items)) ? 0 : items.size();
		}
		
		@Override
		public PersonalProgramm getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}
		
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			PersonalProgramm personalProgramm = items.get(position);
			View v;
			// Rows are built by the entry's source type: sessions and presentations each use their
			// own layout and holder, and anything else gets an empty-section row with no holder.
			if (personalProgramm.source instanceof Session) {
				Session session = (Session)personalProgramm.source;
				// The session type is loaded from the database on first display and kept on the
				// session object, so later rebinds of the same entry skip the query; it stays null
				// when the session has no type id.
				if (session.getContentSessionType() == null) {
					if (session.getContentsessiontype_id() != null) {
						session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id()));
					}
					
				}
				
				SessionViewHolder holder;
				// A recycled view is reused only when its tag is a SessionViewHolder; a view from
				// a presentation or empty row is replaced by a fresh inflate.
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SessionViewHolder)) {
					v = inflator.inflate(R.layout.row_content_session_3, parent, false);
					holder = new SessionViewHolder();
					holder.tv_main_author_name = (TextView)v.findViewById(R.id.tv_main_author_name);
					holder.tv_title = (TextView)v.findViewById(R.id.tv_title);
					holder.tv_time = (TextView)v.findViewById(R.id.tv_time);
					holder.v_color = v.findViewById(R.id.v_color);
					holder.btnDelete = v.findViewById(R.id.btnDelete);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (SessionViewHolder)v.getTag();
				}
				
				// Chair persons are loaded from the database when the session's list is empty and
				// then kept on the session object. Their full names are joined with a comma and a
				// space; with none, the author line is blank.
				if (CollectionUtils.isEmpty(session.getChairPersonList())) {
					session.setChairPersonList(userDbAdapter.getChairPersonListByContentSessionID(session.getId()));
				}
				
				String authorNames = "";
				if (CollectionUtils.isNotEmpty(session.getChairPersonList())) {
					Iterable<String> authorNameList = Iterables.transform(session.getChairPersonList(), new Function<User, String>() {
								
								@Nullable
								@Override
								public String apply(@Nullable User user) {
									return user.getFullName1();
								}
							});

					authorNames = Joiner.on(", ").join(authorNameList);
				}
				
				holder.tv_main_author_name.setText(authorNames);
				holder.tv_title.setText(session.getTitle());
				holder.tv_time.setText(DateTimeUtility.PrintStartTime(session.getStarts_at(), session.getEnds_at()));
				
				// The color view is set only for sessions that have a type; a missing, empty or
				// unreadable color string leaves it transparent.
				if (session.getContentSessionType() != null) {
					int backgroundcolor = Color.TRANSPARENT;
					if (session.getContentSessionType() != null) {
						String color = session.getContentSessionType().getColor();
						if (!Strings.isEmpty(color)) {
							// Color.parseColor throws on a string it cannot read. The color then
							// stays fully transparent.
							try {
								backgroundcolor = Color.parseColor(color);
							} catch (Exception ignored) {
							}
						}
					}
					
					 holder.v_color.setBackgroundColor(backgroundcolor);
					 holder.v_color.invalidate();
				}
				
				
				if (editing) {
					holder.btnDelete.setVisibility(View.VISIBLE);
				} else {
					holder.btnDelete.setVisibility(View.GONE);
				}
				
				// The listener reads the entry from the button's tag at click time, so a recycled
				// row deletes the entry it shows now, not the one it was built for.
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalProgramm personalProgramm = (PersonalProgramm)v.getTag();
						deletePersonalProgramme(personalProgramm);
					}
				});
				
				holder.btnDelete.setTag(personalProgramm);
			} else if (personalProgramm.source instanceof Resource) {
				Resource resource = (Resource)personalProgramm.source;

				PresentationViewHolder holder;
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PresentationViewHolder)) {
					v = inflator.inflate(R.layout.row_presentation_4, parent, false);
					holder = new PresentationViewHolder();
					holder.tv_main_author_name = (TextView)v.findViewById(R.id.tv_main_author_name);
					holder.tv_title = (TextView)v.findViewById(R.id.tv_title);
					holder.tv_time = (TextView)v.findViewById(R.id.tv_time);
					holder.btnDelete = v.findViewById(R.id.btnDelete);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (PresentationViewHolder)v.getTag();
				}
				
				holder.tv_title.setText(resource.getTitle());
				
				// Authors are loaded once per resource object when its list is empty, the same way
				// chair persons are loaded for sessions.
				if (CollectionUtils.isEmpty(resource.getAuthors())) {
					resource.setAuthors(userDbAdapter.getAuthorsByResourceID(resource.getId()));
				}
				
				String authorNames = "";
				if (CollectionUtils.isNotEmpty(resource.getAuthors())) {
					
					Iterable<String> authorNameList = Iterables.transform(resource.getAuthors(), new Function<User, String>() {
								
								@Nullable
								@Override
								public String apply(@Nullable User user) {
									return user.getFullName1();
								}
							});

					authorNames = Joiner.on(", ").join(authorNameList);
				}

				holder.tv_main_author_name.setText(authorNames);
				
				
				holder.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(), resource.getEnds_at()));
				holder.btnDelete.setTag(personalProgramm);
				
				if (editing) {
					holder.btnDelete.setVisibility(View.VISIBLE);
				} else {
					holder.btnDelete.setVisibility(View.GONE);
				}
				
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalProgramm personalProgramm = (PersonalProgramm)v.getTag();
						deletePersonalProgramme(personalProgramm);
					}
				});
			} else {
				// No holder is tagged on this view, so the typed branches above never reuse it and
				// inflate a new row instead.
				v = inflator.inflate(R.layout.row_empty_section, parent, false);
			}
			
			return v;
		}
	}
	
	/**
	 * Caches the row's views so that a recycled session row skips findViewById; v_color is the
	 * view whose background takes the session type's color.
	 */
	class SessionViewHolder {
		TextView tv_main_author_name;
		TextView tv_title;
		TextView tv_time;
		View v_color;
		View btnDelete;
	}

	/**
	 * Same as SessionViewHolder without the color view, matching the views looked up from
	 * row_presentation_4.
	 */
	class PresentationViewHolder {
		TextView tv_main_author_name;
		TextView tv_title;
		TextView tv_time;
		View btnDelete;
	}
}
