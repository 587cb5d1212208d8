/*
 * Runs a keyword search over sessions, presentations, people and abstracts through the database
 * adapters and shows one category at a time in an expandable sticky-header list. Triggering the
 * editor's search action hides the keyboard, shows a spinner and, 80 ms later, calls search(),
 * which fills four result lists and their counts. showResult() then builds the adapter that
 * matches searchMode, writes the counts onto the four category buttons and closes the spinner. The
 * category buttons only change searchMode and rebuild from the stored lists, with no new query.
 * Tapping a row opens a detail fragment for the session, presentation or abstract behind it, and
 * the adapters load missing session types, authors and chairs from the database while rows are
 * drawn.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchablePresentation;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchableSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import javolution.util.FastMap;

import org.apache.commons.collections4.CollectionUtils;
import org.roboguice.shaded.goole.common.base.Function;
import org.roboguice.shaded.goole.common.base.Joiner;
import org.roboguice.shaded.goole.common.collect.Iterables;
import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchFragment extends BaseFragment {
	
	private Button btn_Session;
	private Button btn_Talks;
	private Button btn_People;
	private Button btn_Abstract;
	private TextView tvButtonIndicator;
	
	private EditText editText;
	@InjectView(R.id.lvContent)
	private ExpandableStickyListHeadersListView listView;
	
	/**
	 * Result sizes per category. search() writes them and showResult() prints them under the
	 * button labels; they stay 0 until the first search.
	 */
	private int sessionCount;
	private int talksCount;
	private int peopleCount;
	private int abstractsCount;

	/**
	 * Emptied at the start of every non-empty search.
	 */
	private FastMap<Integer, User> personCache = new FastMap<>();

	/**
	 * All views looked up in onViewCreated come from this layout. attachToRoot is false because
	 * the fragment manager adds the returned view to the container itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.search));
		// The adapters are kept in fields because search() and the list adapters' getView methods
		// query them long after this method returns.
		resourceDbAdapter = getResourceDbAdapter();
		userDbAdapter = getUserDbAdapter();
		sessionDbAdapter = getSessionDbAdapter();
		contentSessionTypeDbAdapter = getContentSessionTypeDbAdapter();

		// The type of the tapped object picks the target. A MenuItem wrapping a Session opens the
		// session. A MenuItem wrapping a Resource opens a presentation in mode 1 and an abstract
		// in mode 3, and nothing in any other mode. SearchableSession and SearchablePresentation
		// entries, which come from the people results, open the session or presentation they wrap.
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because all four adapters this fragment sets on the list extend
				// BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
				
				Object o = adapter.getItem(position);
				
				if(o instanceof MenuItem) {
				MenuItem menuItem = (MenuItem) adapter.getItem(position);
				
				if (menuItem.object instanceof Session){
					showSession((Session) menuItem.object);
				}
				Object obj = menuItem.object;
				
				if (obj instanceof Resource) {
					Resource resource = (Resource) obj;
					// Presentations and abstracts are both Resource objects, so the current mode,
					// not the object, decides which detail screen opens.
					if (searchMode == 1) {
						showPresentation(resource);
					}
					if (searchMode == 3) {
						displayAbstract(resource);
					}
				}
				}
				if(o instanceof SearchableSession) {
					SearchableSession searchableSession = (SearchableSession) o;
					showSession(searchableSession.getSession());
				}
				if(o instanceof SearchablePresentation) {
					SearchablePresentation searchablePresentation = (SearchablePresentation) o;
					showPresentation(searchablePresentation.getPresentation());
				}
			}
		});
		
		// A header tap folds or unfolds every row sharing that header id. In the session,
		// presentation and people lists the id is the start's day of month, so a session starting
		// on the 14th sits under header 14.
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() 
		{
			@Override
			public void onHeaderClick(StickyListHeadersListView headersListView, View header, int itemPosition,
					long headerId, boolean currentlySticky) 
			{
				if (listView.isHeaderCollapsed(headerId)) 
				{
					listView.expand(headerId);
				} else 
				{
					listView.collapse(headerId);
				}
			}
		});

		// The buttons are kept in fields so showResult() can rewrite their labels. The click
		// listeners below look the same ids up again.
		btn_Session = (Button) view.findViewById(R.id.btn_sessionsearch);
		btn_Talks = (Button) view.findViewById(R.id.btn_talkssearch);
		btn_People = (Button) view.findViewById(R.id.btn_peoplesearch);
		btn_Abstract = (Button) view.findViewById(R.id.btn_abstractssearch);

		tvButtonIndicator = (TextView) view.findViewById(R.id.tVButtonIndicator);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);		

		editText = (EditText)view.findViewById(R.id.eTSearch);


		// OnButton-Click-Listener
		view.findViewById(R.id.btn_sessionsearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSessionResult();
				tvButtonIndicator.setText(getString(R.string.sessions));

			}
		});
		view.findViewById(R.id.btn_talkssearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTalkResult();
				tvButtonIndicator.setText(getString(R.string.presentations));

			}
		});
		view.findViewById(R.id.btn_peoplesearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPeopleResult();
				tvButtonIndicator.setText(getString(R.string.people));
			}
		});
		view.findViewById(R.id.btn_abstractssearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAbstractResult();
				tvButtonIndicator.setText(getString(R.string.abstracts));
			}
		});
		
		editText = (EditText)view.findViewById(R.id.eTSearch);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// A search runs on the keyboard's search action, on Enter, or whenever the editor
				// reports no key event at all. Any other action falls through unhandled. A hardware
				// Enter comes here at key-down and again at key-up; the key-up is only consumed.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				
					// The keyboard is hidden before the spinner appears, so the dialog is not
					// drawn under it.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					
					// search() runs later on this same main thread. The 80 ms delay gives the
					// dialog time to show before the queries run, and either showResult() or the
					// exception path in search() dismisses it.
					showSearchDialog();
			        
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							search();
						}
					}, 80);
					handled = true;
				}
				return handled;
				
			}
		});
	}
	
	/**
	 * The spinner is modal: neither back nor an outside tap closes it. It is stored in
	 * searchDialog so showResult() can dismiss it and clear the field.
	 */
	void showSearchDialog() {
		searchDialog = new ProgressDialog(getActivity());
        searchDialog.setTitle(R.string.search);
        searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchDialog.setCancelable(false);
        searchDialog.setIndeterminate(true);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
    }
	/**
	 * Non-null only while a search spinner is on screen.
	 */
	private ProgressDialog searchDialog;
    private UserDbAdapter userDbAdapter;
    private ResourceDbAdapter resourceDbAdapter;
    private SessionDbAdapter sessionDbAdapter;
    private ContentSessionTypeDbAdapter contentSessionTypeDbAdapter;
    private Resource abstractObject;
	
	/**
	 * These stay null until the first search, and every adapter turns a null list into an empty
	 * one. The people list holds objects of mixed types. Its adapter draws SearchableSession and
	 * SearchablePresentation entries and shows an empty-section row for anything else.
	 */
	private List<MenuItem> sessions;
	private List<MenuItem> presentations;
	private List<Object> personPresentableItems;
	
	private List<MenuItem> abstracts;
	
	/**
	 * An empty keyword resets all four lists to empty and all counts to 0 before showing the
	 * result. Otherwise the four queries run in a fixed order: sessions, presentations, speakers,
	 * abstracts. A null query result becomes an empty list. Session, presentation and abstract
	 * results are wrapped in MenuItem because the adapters and the click handler read the entity
	 * from MenuItem.object. Each count is set straight after its own list.
	 */
	protected void search() {
		String searchKeyword = editText.getText().toString();
		
		if (Strings.isEmpty(searchKeyword)) {
			sessions = new ArrayList<>();
			presentations = new ArrayList<>();
			personPresentableItems = new ArrayList<>();
			abstracts = new ArrayList<>();
			
			sessionCount = sessions.size();
			talksCount = presentations.size();
			peopleCount = personPresentableItems.size();
			abstractsCount = abstracts.size();
			
			showResult();
		} else {
			personCache.clear();
			
			try {
				if (!Utils.isNullOrEmpty(searchKeyword)) {
					
					List<Session> searchedSessions = sessionDbAdapter.queryForAll(searchKeyword);
					if(searchedSessions==null) {
						sessions = new ArrayList<>();
					} else {
						// Iterables.transform returns a lazy view that would create new wrappers
						// on every pass. Copying it into a real list builds each MenuItem only
						// once, so the adapter and the click handler see the same objects.
						sessions = Lists.newArrayList(Iterables.transform(searchedSessions, new Function<Session, MenuItem>() {

							@Nullable
							@Override
							public MenuItem apply(@Nullable Session session) {
								MenuItem menuItem = new MenuItem();
								menuItem.object = session;
								return menuItem;
							}
						}));

					}
					sessionCount = sessions.size();
					
					List<Resource> searchedPresentations = resourceDbAdapter.queryForAllPresentations(searchKeyword);
					if(searchedPresentations==null) {
						presentations = new ArrayList<>();
					} else {

						presentations = Lists.newArrayList(Iterables.transform(searchedPresentations, new Function<Resource, MenuItem>() {

							@Nullable
							@Override
							public MenuItem apply(@Nullable Resource resource) {
								MenuItem menuItem = new MenuItem();
								menuItem.object = resource;
								return menuItem;
							}
						}));
					}
					talksCount = presentations.size();
					
					// People results are used as returned, without a MenuItem wrapper, and the
					// people adapter reads their types directly.
					personPresentableItems = userDbAdapter.getListBySpeaker(searchKeyword);
					if(personPresentableItems == null) {
						personPresentableItems = new ArrayList<>();
					}
					peopleCount = personPresentableItems.size();
					
					List<Resource> searchedAbstracts = resourceDbAdapter.queryForAllAbstracts(searchKeyword);
					if(searchedAbstracts == null) {
						abstracts = new ArrayList<>();
					} else {

						abstracts = Lists.newArrayList(Iterables.transform(searchedAbstracts, new Function<Resource, MenuItem>() {

							@Nullable
							@Override
							public MenuItem apply(@Nullable Resource resource) {
								MenuItem menuItem = new MenuItem();
								menuItem.object = resource;
								return menuItem;
							}
						}));
					}
					abstractsCount = abstracts.size();
					
					showResult();
				}
			} catch (NullPointerException npe) {
				// A NullPointerException from any query or wrapping step lands here. Lists and
				// counts replaced before it keep their new values, the rest keep the previous
				// search's values, and the list view is not rebuilt.
				npe.printStackTrace();
				// showResult was skipped, so the search dialog is closed here.
				if (searchDialog != null) {
					searchDialog.dismiss();
					searchDialog = null;
				}
			}
		}
	}

	/**
	 * 0 = sessions, 1 = presentations, 2 = people, 3 = abstracts. The field starts at 0, so
	 * sessions are the first category shown.
	 */
	int searchMode;
	private AbstractListAdapter abstractListAdapter;
	private UserPresentationListAdapter userPresentationListAdapter;
	private SessionListAdapter sessionAdapter;
	private PresentationListAdapter presentationAdapter;
	

	/**
	 * Rebuilds only when the mode actually changes. Any exception from showResult() is swallowed,
	 * and the mode stays switched.
	 */
	protected void showAbstractResult() {
		if (searchMode != 3) {
			searchMode = 3;
			try {
				showResult();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Same pattern as showAbstractResult, for mode 2.
	 */
	protected void showPeopleResult() {
		if (searchMode != 2) {
			searchMode = 2;
			try {
				showResult();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same pattern as showAbstractResult, for mode 1.
	 */
	protected void showTalkResult() {
		if (searchMode != 1) {
			searchMode = 1;
			try {
				showResult();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same pattern as showAbstractResult, for mode 0. It does nothing before the first switch
	 * away, because the mode starts at 0.
	 */
	protected void showSessionResult() {
		if (searchMode != 0) {
			searchMode = 0;
			try {
				showResult();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each call builds a new adapter over the current list for the mode, so the list always
	 * reflects the latest search. A mode outside 0–3 leaves the list untouched but still updates
	 * the buttons and closes the spinner.
	 */
	protected void showResult() 
	{
		switch (searchMode) {
		case 0:
			tvButtonIndicator.setText(getString(R.string.sessions));	
			buildSearchableSessionListView(sessions, listView);
			break;
		case 1:
			tvButtonIndicator.setText(getString(R.string.presentations));
			buildSearchablePresentaionListView(presentations, listView);
			break;
		case 2:
			tvButtonIndicator.setText(getString(R.string.people));	
			buildSearchablePersonListView(personPresentableItems, listView);
			break;
		case 3:
			tvButtonIndicator.setText(getString(R.string.abstracts));
			buildSearchableAbstractListView(abstracts, listView);
			break;
		
		default:
			break;
		}
		
		// The counts only ever come from list sizes or the initial 0, so these checks always pass.
		// Each button shows its label, a line break, then the count, for example the sessions
		// label over 12.
		if(sessionCount>= 0)
		btn_Session.setText(getString(R.string.sessions)+ "\n" + sessionCount);
		
		if (talksCount >= 0)
		btn_Talks.setText(getString(R.string.presentations)  + "\n" + talksCount);

		if(peopleCount >=0)
		btn_People.setText(getString(R.string.people)   + "\n"+ peopleCount);

		if(abstractsCount >= 0)
		btn_Abstract.setText(getString(R.string.abstracts) + "\n" + abstractsCount);
		
		// Clearing the field after dismissing means a later call, such as a category switch, does
		// not touch a closed dialog.
		if (searchDialog != null) {
			searchDialog.dismiss();
			searchDialog = null;
		}
	}


	/**
	 * Every caller passes the listView field. That makes using the field here, or the same-named
	 * parameter in the builders below, reach the same view.
	 */
	private void buildSearchablePersonListView(List<Object> allItems, StickyListHeadersListView headersListView) {
		userPresentationListAdapter = new UserPresentationListAdapter(getActivity(), allItems);
		listView.setAdapter(userPresentationListAdapter);
	}
	
	private void buildSearchableSessionListView(List<MenuItem> allItems, StickyListHeadersListView headersListView) 
	{
		sessionAdapter = new SessionListAdapter(getActivity(), allItems);
		listView.setAdapter(sessionAdapter);
	}

	private void buildSearchablePresentaionListView(List<MenuItem> allItems, StickyListHeadersListView listView) {
		presentationAdapter = new PresentationListAdapter(getActivity(), allItems);
		listView.setAdapter(presentationAdapter);
	}
	
	private void buildSearchableAbstractListView(List<MenuItem> allItems, StickyListHeadersListView listView) {
		abstractListAdapter = new AbstractListAdapter(getActivity(), allItems);
		listView.setAdapter(abstractListAdapter);
	}
	
	/**
	 * Holds the title view of a section header row and is stored as that row's tag, so a recycled
	 * header skips findViewById.
	 */
	class HeaderViewHolder 
	{
		TextView text;
	}
	
	/**
	 * Rows are MenuItems wrapping Session objects, grouped under one header per start day. The
	 * adapter keeps the list it is given, not a copy.
	 */
	public class SessionListAdapter extends BaseAdapter implements StickyListHeadersAdapter 
	{

	    private Context mContext;

	    private LayoutInflater mInflater;

	    private List<MenuItem> mItems;

	    public SessionListAdapter(Context context, List<MenuItem> items) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	        if (items==null){
	        	mItems = new ArrayList<>();
	        } else {
	        	mItems = items;
	        }
	        
	    }

	    @Override
	    public int getCount() {
	        return mItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * The header text is the full start date of the row's session in the device locale. If
	     * formatting throws, for example on a missing start, the header shows empty text.
	     */
	    @Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent) 
	    {
	    	MenuItem menuItem = mItems.get(position);
	    	Session session = (Session) menuItem.object;
	    	
	        HeaderViewHolder holder = null;
	       
	        if (convertView != null && convertView.getTag() != null) 
	        {
	        	holder = (HeaderViewHolder) convertView.getTag();
	        } else 
	        {
	            holder = new HeaderViewHolder();
	            convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
	            holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
	            convertView.setTag(holder);
	        }
	        String date = "";
	        try {
				date = DateTimeUtility.formatFullDate(session.getStarts_at(), getResources().getConfiguration().locale);
			} catch (Exception e) {}
	        holder.text.setText(date);
	        return convertView;
	    }

	    /**
	     * Uses Date.getDate(), the day of month from 1 to 31. A start on the 14th gives id 14, and
	     * a missing start gives 0. The sticky list puts consecutive rows with equal ids under one
	     * header.
	     */
	    @Override
	    public long getHeaderId(int position) {
	    	MenuItem menuItem = mItems.get(position);
	    	Session session = (Session) menuItem.object;
	    	
	        long id = 0;
	        try {
	        	id = session.getStarts_at().getDate();
	        } catch (Exception e) {
	        	
	        }
	        return id;
	    }
	    
	    /**
	     * A field, but reassigned on every getView call. It only describes the row currently being
	     * bound.
	     */
	    SessionViewHolder holder;

	    /**
	     * The session type is loaded by id the first time a row is drawn and stored on the
	     * Session, so later binds skip the query. A recycled view is reused only when its tag is a
	     * SessionViewHolder. Any other view is replaced by a freshly inflated row.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        MenuItem menuItem = mItems.get(position);
	    	Session session = (Session) menuItem.object;
	    	if (session.getContentSessionType() == null) {
				if (session.getContentsessiontype_id() != null) {
					session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id())); 
				}
			
	        }
	    	
	    	if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof SessionViewHolder) {
	    		
	    		holder = (SessionViewHolder) convertView.getTag();
	    	} else {
	    		holder = new SessionViewHolder();
	    		convertView = mInflater.inflate(R.layout.row_content_session, parent, false);
	    		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		  		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		  		holder.v_color = convertView.findViewById(R.id.v_color);
		  		convertView.setTag(holder);
	    	}
	    
	  		holder.tv_title.setText(session.getTitle());
	  		holder.tv_time.setText(DateTimeUtility.PrintStartTime(session.getStarts_at(),session.getEnds_at()));
	  		
	  		// The colour strip is painted from the session's type. No type, an empty or an
	  		// unparseable colour string leaves the strip transparent.
	  		if (session.getContentSessionType() != null) {
				int backgroundcolor = Color.TRANSPARENT;
	    		if (session.getContentSessionType() != null) {
					String color = session.getContentSessionType().getColor();

					if (!Strings.isEmpty(color)) {
					
						try {
							backgroundcolor = Color.parseColor(color);
						} catch (Exception e) {
						
						}
					}
					
				}
	    		holder.v_color.setBackgroundColor(backgroundcolor);
	    		holder.v_color.invalidate();
			} else {
				holder.v_color.setBackgroundColor(Color.TRANSPARENT);
			}
	  		return convertView;
	    }

	}
	
	class SessionViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_main_author_name;
		View v_color;
		
	}
	
	class PresentationViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_main_author_name;
		TextView tv_description;
	}
	
	/**
	 * Rows are MenuItems wrapping presentation Resources. Header text and header ids follow the
	 * session adapter, using the resource's start date.
	 */
	class PresentationListAdapter extends BaseAdapter implements StickyListHeadersAdapter 
	{
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private List<MenuItem> mItems;

	    public PresentationListAdapter(Context context, List<MenuItem> items) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	        if (items==null){
	        	mItems = new ArrayList<>();
	        } else {
	        	mItems = items;
	        }
	        
	    }
	    @Override
	    public int getCount() {
	        return mItems.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent) 
	    {
	    	MenuItem menuItem = mItems.get(position);
	    	Resource resource = (Resource) menuItem.object;
	    	
	        HeaderViewHolder holder = null;
	       
	        if (convertView != null && convertView.getTag() != null) 
	        {
	        	holder = (HeaderViewHolder) convertView.getTag();
	        } else 
	        {
	            holder = new HeaderViewHolder();
	            convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
	            holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
	            convertView.setTag(holder);
	        }
	        String date = "";
	        try {
				date = DateTimeUtility.formatFullDate(resource.getStarts_at(), getResources().getConfiguration().locale);
			} catch (Exception e) {}
	        holder.text.setText(date);
	        return convertView;
	    }
	    @Override
	    public long getHeaderId(int position) {
	    	MenuItem menuItem = mItems.get(position);
	    	Resource resource = (Resource) menuItem.object;
	        long id = 0;
	        try {
	        	id = resource.getStarts_at().getDate();
	        } catch (Exception e) {
	        	
	        }
	        return id;
	    }

	    /**
	     * Reassigned on every getView call, and valid only for the row being bound.
	     */
	    PresentationViewHolder holder;
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        MenuItem menuItem = mItems.get(position);
	    	Resource resource = (Resource) menuItem.object;
	    	if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof PresentationViewHolder) {
	    		holder = (PresentationViewHolder) convertView.getTag();
	    	} else {
	    		holder = new PresentationViewHolder();
	    		convertView = mInflater.inflate(R.layout.row_presentation, parent, false);
		  		holder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
		  		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		  		holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
		  		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		  		convertView.setTag(holder);
	    	}
	    
	  		if (resource != null) {
	  			holder.tv_title.setText(resource.getTitle());
	  			 if (CollectionUtils.isEmpty(resource.getAuthors())) {
	  			    	resource.setAuthors(userDbAdapter.getAuthorsByResourceID(resource.getId()));
	  			    }

	  			String authorNames = "";
	  			if (CollectionUtils.isNotEmpty(resource.getAuthors())) 
	  			{
	  				Iterable<String> authorNameList =
							  Iterables.transform(resource.getAuthors(), new Function<User, String>() {
								  @Nullable
								  @Override
								  public String apply(@Nullable User user) {
									  return user.getFullName1();
								  }
							  });

					  authorNames = Joiner.on(", ").join(authorNameList);



	  			}
	  			holder.tv_main_author_name.setText(authorNames);

	  			holder.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(),resource.getEnds_at()));
	  			holder.tv_description.setText(String.format("%s #%s", getString(R.string.presentation), String.valueOf(position+1)));
	  		}
	  		return convertView;
	    }

	}
	
	class AbstractViewHolder {
		TextView tv_title;
		TextView tv_main_author_name;
		TextView tv_description;
	}
	
	/**
	 * Draws the people results. Entries are SearchableSession or SearchablePresentation objects,
	 * grouped by their start date's day of month. Any other entry gets header id 0, empty header
	 * text and an empty-section row.
	 */
	class UserPresentationListAdapter extends BaseAdapter implements StickyListHeadersAdapter
	{  
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private List<Object> mItems;

	    public UserPresentationListAdapter(Context context, List<Object> items) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	        if (items==null){
	        	mItems = new ArrayList<>();
	        } else {
	        	mItems = items;
	        }
	        
	    }
	    @Override
	    public int getCount() {
	        return mItems.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }


	    @Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent)
	    {
	    	// startDate stays null for an unknown entry type. formatFullDate then runs inside the
	    	// try below, and the header text stays empty if it throws.
	    	Object item = mItems.get(position);
	    	Date startDate = null;
	    	if(item instanceof SearchableSession) {
	    		SearchableSession searchableSession = (SearchableSession)item;
	    		startDate = searchableSession.getFromDate();
	    	} else if(item instanceof SearchablePresentation) {
	    		SearchablePresentation searchablePresentation = (SearchablePresentation)item;
	    		startDate = searchablePresentation.getFromDate();
	    	}
	    	
	        HeaderViewHolder holder = null;
	       
	        if (convertView != null && convertView.getTag() != null) 
	        {
	        	holder = (HeaderViewHolder) convertView.getTag();
	        } else 
	        {
	            holder = new HeaderViewHolder();
	            convertView = mInflater.inflate(R.layout.row_exhibitor_section, parent, false);
	            holder.text = (TextView) convertView.findViewById(R.id.tvTitle);
	            convertView.setTag(holder);
	        }
	        String date = "";
	        try {
				date = DateTimeUtility.formatFullDate(startDate, getResources().getConfiguration().locale);
			} catch (Exception e) {}
	        holder.text.setText(date);
	        return convertView;
	    }
	    @Override
	    public long getHeaderId(int position) {
	    	Object item = mItems.get(position);
	    	Date startDate = null;
	    	if(item instanceof SearchableSession) {
	    		SearchableSession searchableSession = (SearchableSession)item;
	    		startDate = searchableSession.getFromDate();
	    	} else if(item instanceof SearchablePresentation) {
	    		SearchablePresentation searchablePresentation = (SearchablePresentation)item;
	    		startDate = searchablePresentation.getFromDate();
	    	}
	        long id = 0;
	        try {
	        	id = startDate.getDate();
	        } catch (Exception e) {
	        	
	        }
	        return id;
	    }
	    /**
	     * Produces one of three row shapes. Sessions use row_content_session_2 and show their
	     * chairs in the author field. Presentations use row_presentation_3 and show their authors.
	     * Anything else gets a freshly inflated empty-section row. A recycled view is reused only
	     * when its tag matches the holder type needed, so a session row is never rebound as a
	     * presentation.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View returnView;
	    	Object item = mItems.get(position);
	    	if(item instanceof SearchableSession) {
	    		SearchableSession searchableSession = (SearchableSession)item;
	    		Session session = searchableSession.getSession();
	    		// Loads the session type once, as in SessionListAdapter, so the colour strip below
	    		// can be painted.
	    		if (session.getContentSessionType() == null) {
					if (session.getContentsessiontype_id() != null) {
						session.setContentSessionType(contentSessionTypeDbAdapter.queryForId(session.getContentsessiontype_id())); 
					}
				
		        }
	    		SessionViewHolder sessionViewHolder = null;
		    	if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof SessionViewHolder) {
		    		
		    		sessionViewHolder = (SessionViewHolder) convertView.getTag();
		    	} else {
		    		sessionViewHolder = new SessionViewHolder();
		    		convertView = mInflater.inflate(R.layout.row_content_session_2, parent, false);
		    		sessionViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			  		sessionViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			  		sessionViewHolder.v_color = convertView.findViewById(R.id.v_color);
			  		sessionViewHolder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
			  		convertView.setTag(sessionViewHolder);
		    	}
		    
		    	sessionViewHolder.tv_title.setText(session.getTitle());
		    	sessionViewHolder.tv_time.setText(DateTimeUtility.PrintStartTime(session.getStarts_at(),session.getEnds_at()));
		  		
		    	// Colour rules as in SessionListAdapter: no type, or an empty or unparseable
		    	// colour, leaves the strip transparent.
		    	if (session.getContentSessionType() != null) 
		    	{
					int backgroundcolor = Color.TRANSPARENT;
		    		if (session.getContentSessionType() != null) {
						String color = session.getContentSessionType().getColor();

						if (!Strings.isEmpty(color)) {
							try 
							{
								backgroundcolor = Color.parseColor(color);
							} catch (Exception e) 
							{
							
							}
						}
						
					}
		    		sessionViewHolder.v_color.setBackgroundColor(backgroundcolor);
		    		sessionViewHolder.v_color.invalidate();
				} else {
					sessionViewHolder.v_color.setBackgroundColor(Color.TRANSPARENT);
				}
		    	
		    	// Chairs are loaded by session id only when the session has none and are stored
		    	// back on it. Their names are then joined with ", " into the author line.
		    	if (CollectionUtils.isEmpty(session.getChairPersonList()))
		    	{
		    		session.setChairPersonList(userDbAdapter.getChairPersonListByContentSessionID(session.getId()));
		    	}
		    	
		    	String authorNames = "";
		    	if (CollectionUtils.isNotEmpty(session.getChairPersonList())) 
		    	{
		    		Iterable<String> authorNameList = Iterables.transform(session.getChairPersonList(), new Function<User, String>() 
		    		{
						@Nullable
						@Override
						public String apply(@Nullable User user) 
						{
							return user.getFullName1();
						}
					});
		    		authorNames = Joiner.on(", ").join(authorNameList);
		    	}

		    	sessionViewHolder.tv_main_author_name.setText(authorNames);

		    	returnView = convertView;
	    	 } else if(item instanceof SearchablePresentation) {
	    		SearchablePresentation searchablePresentation = (SearchablePresentation)item;
	    		PresentationViewHolder presentationViewHolder = null;
		    	if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof PresentationViewHolder) {
		    		presentationViewHolder = (PresentationViewHolder) convertView.getTag();
		    	} else {
		    		presentationViewHolder = new PresentationViewHolder();
		    		convertView = mInflater.inflate(R.layout.row_presentation_3, parent, false);
		    		presentationViewHolder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
			  		presentationViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			  		presentationViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			  		convertView.setTag(presentationViewHolder);
		    	}
		    	Resource resource = searchablePresentation.getPresentation();
		  		if (resource != null) 
		  		{
		  			presentationViewHolder.tv_title.setText(resource.getTitle());
		  			// Loads authors once and stores them, as in PresentationListAdapter.getView.
		  			if (CollectionUtils.isEmpty(resource.getAuthors()))
		  			{
		  			   	resource.setAuthors(userDbAdapter.getAuthorsByResourceID(resource.getId()));
		  			}

		  			 String authorNames = "";
		  			 
		  			 if (CollectionUtils.isNotEmpty(resource.getAuthors())) 
		  			 {
		  				 Iterable<String> authorNameList = Iterables.transform(resource.getAuthors(), new Function<User, String>(){
							@Nullable
							@Override
							public String apply(@Nullable User user) {
								return user.getFullName1();
							}
		  				 });

		  				 authorNames = Joiner.on(", ").join(authorNameList);
		  			 }
		  			 presentationViewHolder.tv_main_author_name.setText(authorNames);

		  			 presentationViewHolder.tv_time.setText(DateTimeUtility.PrintStartTime(resource.getStarts_at(),resource.getEnds_at()));
		  		}
		  		returnView = convertView;
	    	} else {
	    		// Inflated anew each time and not tagged, so it is never picked up for reuse by
	    		// the two branches above.
	    		returnView = mInflater.inflate(R.layout.row_empty_section, parent, false);
	    	}
	    	return returnView;
	    }
	    
	}

	/**
	 * Rows are MenuItems wrapping abstract Resources. Every row has header id 0 and an
	 * empty-section header, so the abstracts form one block under a single blank header.
	 */
	class AbstractListAdapter extends BaseAdapter implements StickyListHeadersAdapter 
	{
	    private Context mContext;
	    private LayoutInflater mInflater;
	    private List<MenuItem> mItems;

	    public AbstractListAdapter(Context context, List<MenuItem> items) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	        if (items==null){
	        	mItems = new ArrayList<>();
	        } else {
	        	mItems = items;
	        }
	        
	    }
	    @Override
	    public int getCount() {
	        return mItems.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent) 
	    {
	    	return mInflater.inflate(R.layout.row_empty_section, parent, false);
	    }
	    @Override
	    public long getHeaderId(int position) {
	        return 0;
	    }

	    /**
	     * Reassigned on every getView call, and valid only for the row being bound.
	     */
	    AbstractViewHolder holder;
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	if (convertView!=null&&convertView.getTag()!=null&&convertView.getTag() instanceof AbstractViewHolder) {
	    		holder = (AbstractViewHolder) convertView.getTag();
	    	} else {
	    		holder = new AbstractViewHolder();
	    		convertView = mInflater.inflate(R.layout.row_abstract, parent, false);
		  		holder.tv_main_author_name = (TextView) convertView.findViewById(R.id.tv_main_author_name);
		  		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		  		holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
		  		convertView.setTag(holder);
	    	}
	    	
	    	MenuItem menuItem = mItems.get(position);
	    	Resource resource = (Resource) menuItem.object;
	    	
	    	String author = "";
	    	if (resource.getMain_author_id() != null) {
	    		if(Strings.isEmpty(resource.getMainAuthorName())) {
	    			User user = userDbAdapter.queryForId(resource.getMain_author_id());
	    			if(user!=null) {
	    				author = user.getFullName1();
	    			}
	    		} else {
	    			author = resource.getMainAuthorName();
	    		}
	    	}
	    	
	  		if (resource != null) 
	  		{
	  			holder.tv_title.setText(resource.getTitle());
	  			holder.tv_main_author_name.setText(author);
	  			holder.tv_description.setText(String.format("%s #%s", getString(R.string.abstract_text), String.valueOf(position+1)));
	  		}
	  		return convertView;
	    }

	}
	
	/**
	 * Opens the abstract detail screen and passes the abstract's id under the key "abstract_id".
	 */
	protected void displayAbstract(Resource abstractObj) {
		
		Bundle args = new Bundle();
		args.putInt("abstract_id", abstractObj.getId());
		
		AbstractDetailFragment abstractDetailFragment = new AbstractDetailFragment();
		abstractDetailFragment.setArguments(args);
		
		switchFragment(abstractDetailFragment, AbstractDetailFragment.TAG, true, false);
	}

	/**
	 * Shows a modal message with a single OK button that closes it. setCancelable(false) also
	 * stops the back key from closing it.
	 */
	private void alertDownloadAbstractFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.getAbstractFailed)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
   
	/**
	 * Passes the session id under "session_id". Any exception, including one from a null session,
	 * is swallowed, and the search screen stays in place.
	 */
	public void showSession(Session session) {
		 try {
			 ContentSessionDetailFragment detailFragment = new ContentSessionDetailFragment();
			 Bundle args = new Bundle();
			 args.putInt("session_id", session.getId());
			 detailFragment.setArguments(args);
		 	 switchFragment(detailFragment, ContentSessionDetailFragment.TAG, true, false);
		 } catch (Exception e) {
			 
		 }
	}
	
	/**
	 * Passes the presentation id under "presentation_id". Unlike showSession, exceptions here are
	 * not caught and reach the caller.
	 */
	public void showPresentation(Resource presentation) {
		PresentationDetailFragment detailFragment = new PresentationDetailFragment();
		Bundle args = new Bundle();
		args.putInt("presentation_id", presentation.getId());
		detailFragment.setArguments(args);
		switchFragment(detailFragment, PresentationDetailFragment.TAG, true, false);
	}
}
