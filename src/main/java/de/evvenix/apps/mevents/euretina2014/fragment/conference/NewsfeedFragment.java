/*
 * Shows a list of messages fetched from the server in a ListView that can be refreshed with a
 * swipe gesture. Once the view exists and a connection is reported, it creates an empty adapter,
 * wires the swipe listener and starts a load. loadFromServer runs the API call, turns the JSON
 * array into NewsfeedInfo objects with Gson and hands a new list to the adapter, which draws each
 * entry as a row with its creation time and message. The progress dialog and the swipe spinner are
 * cleared in both the error and the completion callbacks.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.AlertUtils;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeDeserializer;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.NewsfeedInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsfeedFragment extends BaseFragment {
	public static final String TAG = NewsfeedFragment.class.getSimpleName();
	
	@InjectView(R.id.lv_newsfeed)
	private ListView lv_newsfeed;
	
	@InjectView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	
	NewsfeedListAdapter adapter;
	
	ProgressDialog progressDialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_newsfeed, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.newsfeed));
		
		// When offline, only the error dialog is shown: the adapter stays null, no swipe listener
		// is set and no load starts.
		if (!Utils.isConnectingToInternet(getActivity())) {
			AlertUtils.showErrorAlertDialog(mContext, R.string.notConnected);
		} else {
			// getView is overridden below and does not use the superclass, so the text view id
			// given here does not decide how rows are drawn.
			adapter = new NewsfeedListAdapter(getActivity(), R.id.tv_title, new ArrayList<NewsfeedInfo>());
			lv_newsfeed.setAdapter(adapter);
			
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });
			mSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue);
			
			loadFromServer();
		}
	}
	
	private void refreshContent(){
        // A zero delay still queues the load on the main thread's message queue, so it runs after
        // onRefresh has returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	loadFromServer();
            }
        }, 0);
    }
	
	
	private void loadFromServer(){
		Observable<JsonArray> observableNewsfeed = MEventsAPI.getService().getPushServiceMessages(2);
		// If the service hands back no observable, no dialog is shown and no request is made.
		if(observableNewsfeed != null){
			// The dialog is kept in a field so the error and completion callbacks can dismiss it
			// later.
			progressDialog = getLoadingProgress();
			progressDialog.show();
			// The request runs on the IO scheduler, and results are delivered on the main thread,
			// where the adapter, refresh layout and dialog may be touched; the subscription is
			// dropped when the fragment is destroyed.
			subscriptions.add(observableNewsfeed
	        .subscribeOn(Schedulers.io())
	        .observeOn(AndroidSchedulers.mainThread())
	        .subscribe(new Action1<JsonArray>() {
	            @Override
				public void call(JsonArray jsonElements) {
					// A null array leaves the rows already shown unchanged.
					if(jsonElements != null){
						// Both date classes are routed through DateTimeDeserializer, so any
						// date-typed fields of NewsfeedInfo are parsed by it rather than by Gson's
						// default handling.
						Gson gson = new GsonBuilder()
								.registerTypeAdapter(java.util.Date.class, new DateTimeDeserializer())
								.registerTypeAdapter(java.sql.Date.class, new DateTimeDeserializer())
						                .create();	
						
						// Type erasure rules out a class literal for ArrayList<NewsfeedInfo>, so
						// the anonymous TypeToken subclass captures the full generic type for
						// Gson.
						Type listType = new TypeToken<ArrayList<NewsfeedInfo>>(){}.getType();
						List<NewsfeedInfo> infos = gson.fromJson(jsonElements, listType);
		       			List<NewsfeedInfo> newsfeedItems = new ArrayList<NewsfeedInfo>();
				       
				       // A null or empty parse result leaves newsfeedItems empty, which clears the
				       // rows on screen.
				       if (CollectionUtils.isNotEmpty(infos)) {
							for (NewsfeedInfo info : infos) {
								newsfeedItems.add(info);
							}
				       }
				       // The whole list is swapped in at once; nothing is merged with earlier
				       // results.
				       adapter.setItems(newsfeedItems);
					}
				}
	        }, new Action1<Throwable>() {
	            @Override
	            public void call(Throwable throwable) {
	            	// On failure the spinner and dialog are cleared here, because the completion
	            	// callback does not run after an error.
	            	mSwipeRefreshLayout.setRefreshing(false);
	            	progressDialog.dismiss();
	            	AlertUtils.showErrorAlertDialog(getActivity(), R.string.error_load_newsfeed_failed);
	            }
	        }, new Action0() {
	            @Override
	            public void call() {
	            	mSwipeRefreshLayout.setRefreshing(false);
	            	progressDialog.dismiss();
	            }
	        }));
		}
	}
	
	
	
	/**
	 * getCount, getItem and getView all read the items field, which setItems replaces. The list
	 * passed to the superclass constructor only serves as the starting value of that field.
	 */
	class NewsfeedListAdapter extends ArrayAdapter<NewsfeedInfo>{
		
		private List<NewsfeedInfo> items;	
		private LayoutInflater inflator;

		public NewsfeedListAdapter(Context context, int textViewResourceId, List<NewsfeedInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(List<NewsfeedInfo> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		public List<NewsfeedInfo> getItems() {
			return items;
		}
		
		@Override
        public int getCount() {
			return items.size();
        }

        @Override
        public NewsfeedInfo getItem(int position) {
        	return items.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids come from each entry's own id, not from its position in the list.
            return getItem(position).getId();
        }   
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
		
			
			NewsfeedInfo item = items.get(position);
			
			// The check is false only for a null entry, so null entries get the empty-section
			// layout instead of a message row.
			if(item instanceof NewsfeedInfo){
				NewsfeedViewHolder holder = null;
				// A recycled view is reused only if it carries a NewsfeedViewHolder tag. Any other
				// view, such as an empty-section row, is replaced by a newly inflated message row.
				if(v != null && v.getTag() != null && v.getTag() instanceof NewsfeedViewHolder) {
					holder = (NewsfeedViewHolder) v.getTag();
				}else {
					holder = new NewsfeedViewHolder();
		    		v = inflator.inflate(R.layout.row_newsfeed, parent, false);
		    		holder.tv_text = (TextView)v.findViewById(R.id.tv_text);
					holder.tv_detail = (TextView)v.findViewById(R.id.tv_detail);
					v.setTag(holder);
				}
				
				// Without a date the text is set to blank, so a recycled row does not keep the
				// date of the entry it showed before.
				if(item.created_at != null){
					holder.tv_text.setText(DateTimeUtility.dateTimeParamFormatShort.format(item.created_at));
				}else{
					holder.tv_text.setText("");
				}
				holder.tv_detail.setText(item.message);
				
			}else{
				v = inflator.inflate(R.layout.row_empty_section, null);
			}
	    		
			return v;
		}
        
		/**
		 * Caches the two text views on the row's tag, so findViewById runs once per inflated row.
		 */
		class NewsfeedViewHolder {
			public TextView tv_text;
			public TextView tv_detail;
		}

	}

}
