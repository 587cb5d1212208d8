/*
 * Lists presenters under alphabetical section headers and narrows the list as the user types in
 * the search field. Each text change queries UserDbAdapter.getPresenterListAZ with the field's
 * full text and replaces the adapter's items. Sections and presenter rows share the
 * PresenterListItem interface in one flat list, and the adapter picks a layout for each item by
 * its concrete type. Tapping a row calls an ItemActionListener, which opens
 * PresenterDetailFragment with the presenter's "user_id".
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class PresentersFragment extends BaseFragment
{

  public static final String TAG = PresentersFragment.class.getSimpleName();
  @InjectView(R.id.lv_presenter)
  private ListView              lvEposter;
  @InjectView(R.id.et_search)
  private EditText              etSearch;
  /**
   * Created in onViewCreated; getData reads it for every search, so it must exist before the first
   * bindDataToList call.
   */
  private UserDbAdapter         userDbAdapter;
  private PresenterListAdapter  adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_presenters, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    setTitle(getString(R.string.presenters));

    userDbAdapter = new UserDbAdapter(getActivity());

    // Starts with an empty list; bindDataToList("") at the end of onViewCreated loads the first,
    // unfiltered listing.
    adapter = new PresenterListAdapter(getActivity(), new ArrayList<PresenterListItem>());
    lvEposter.setAdapter(adapter);

    adapter.setActionListener(new ItemActionListener()
    {
      @Override
      public void onViewDetailClicked(User user)
      {
        Bundle data = new Bundle();
        // "user_id" is the key PresenterDetailFragment reads in onStart to load the user.
        data.putInt("user_id", user.getId());
        PresenterDetailFragment presenterDetailFragment = new PresenterDetailFragment();
        presenterDetailFragment.setArguments(data);
        switchFragment(presenterDetailFragment, PresenterDetailFragment.TAG, true, false);
      }
    });

    etSearch.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after)
      {

      }

      @Override
      public void onTextChanged(final CharSequence text, final int start, final int before, final int count)
      {
        // Re-queries the database on every keystroke, using the field's whole text rather than the
        // changed range.
        bindDataToList(etSearch.getText().toString());
      }

      @Override
      public void afterTextChanged(final Editable editable)
      {

      }
    });

    etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        boolean handled = false;
        // Treats the search action, an Enter key and a null event (an editor action sent without a
        // key event) alike; it only hides the keyboard, since the text watcher has already
        // filtered the list.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
          handled = true;
        }

        return handled;
      }
    });

    // Loads the initial list with empty criteria before anything is typed.
    bindDataToList("");
  }

  /**
   * Runs the query and swaps the result into the adapter, which redraws at once.
   */
  private void bindDataToList(String criterias)
  {
    adapter.setItems(getData(criterias));
  }

  /*
   * generate presenter list data, grouped into sections by key
   * 
   * @param criterias search text used to filter the presenters
   * 
   * @return list of section and row items
   */
  private List<PresenterListItem> getData(String criterias)
  {
    // Section order follows the iteration order of the map that the database adapter returns.
    Map<String, List<User>> userFiltered = userDbAdapter.getPresenterListAZ(criterias);

    List<PresenterListItem> items = new ArrayList<PresenterListItem>();

    for (Map.Entry<String, List<User>> entry : userFiltered.entrySet())
    {
      // Each map key becomes one upper-cased section header, so key "a" shows as "A", followed by
      // one row per user under that key.
      items.add(new PresenterListSection(entry.getKey().toUpperCase()));
      for (User user : entry.getValue())
      {
        items.add(new PresenterListRow(user));
      }
    }
    return items;
  }

  public interface PresenterListItem
  {
    public String getLabel();
  }

  /**
   * Header entry that holds only its display label.
   */
  public class PresenterListSection implements PresenterListItem
  {

    private String label;

    public PresenterListSection()
    {

    }

    public PresenterListSection(String label)
    {
      this.label = label;
    }

    @Override
    public String getLabel()
    {
      return label;
    }

    public void setLabel(String label)
    {
      this.label = label;
    }
  }

  /**
   * Presenter entry; the label is copied from the user's full name when it is built with a User.
   */
  public class PresenterListRow implements PresenterListItem
  {
    private String label;
    private User   user;

    public PresenterListRow()
    {

    }

    public PresenterListRow(User user)
    {
      this.label = user.getFullName();
      this.user = user;
    }

    @Override
    public String getLabel()
    {
      return label;
    }

    public void setLabel(String label)
    {
      this.label = label;
    }

    public User getUser()
    {
      return user;
    }

    public void setUser(User user)
    {
      this.user = user;
    }
  }

  /**
   * Keeps its own items list and overrides getCount and getItem to read from it, so setItems can
   * swap the data without touching ArrayAdapter's internal list.
   */
  public class PresenterListAdapter extends ArrayAdapter<PresenterListItem>
  {

    private LayoutInflater      inflator;
    private List<PresenterListItem> items;
    private ItemActionListener  actionListener;

    public PresenterListAdapter(Context context, List<PresenterListItem> objects)
    {
      super(context, R.layout.row_presenter, objects);
      // Cache the LayoutInflate to avoid asking for a new one each time.
      inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      items = objects;
    }

    public void setItems(List<PresenterListItem> _items)
    {
      // Replaces the list reference, then notifyDataSetChanged makes the ListView ask for counts
      // and views again.
      items = _items;
      notifyDataSetChanged();
    }

    public void setActionListener(ItemActionListener _actionListener)
    {
      actionListener = _actionListener;
    }

    @Override
    public int getCount()
    {
      return items.size();
    }

    @Override
    public PresenterListItem getItem(int position)
    {
      return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Stays null for an item that is neither a row nor a section.
      View view = null;
      PresenterListItem row = getItem(position);

      if (row instanceof PresenterListRow)
      {
        view = getRowView(convertView, parent, row);
      }
      else if (row instanceof PresenterListSection)
      {
        view = getSectionView(convertView, parent, row);
      }

      return view;
    }

    private View getSectionView(View convertView, ViewGroup parent, final PresenterListItem item)
    {
      // A new section view is inflated on every call and convertView is ignored, so section and
      // row layouts never get mixed through recycling.
      View sectionView = inflator.inflate(R.layout.row_presenter_section, null);
      PresenterListSection sectionItem = (PresenterListSection) item;
      TextView tvTitle = (TextView) sectionView.findViewById(R.id.tvTitle);
      tvTitle.setText(sectionItem.getLabel());
      return sectionView;
    }

    /*
     * Get a View that displays the presenter at the specified position in the data set.
     */
    private View getRowView(View convertView, ViewGroup parent, final PresenterListItem item)
    {
      // Also inflated fresh each time; the click listener below captures this row's user.
      View view = inflator.inflate(R.layout.row_presenter, null);

      try
      {
        final User user = ((PresenterListRow) item).getUser();
        TextView tvFullname = (TextView) view.findViewById(R.id.tv_fullname);
        View rlPresenter = view.findViewById(R.id.rlPresenter);

        tvFullname.setText(user.getFullName());

        rlPresenter.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The listener is read when the row is tapped, not when it is drawn, so one set after
            // the rows were built still receives clicks.
            if (actionListener != null)
              actionListener.onViewDetailClicked(user);
          }
        });
      }
      catch (Exception x)
      {

      }

      return view;
    }
  }

  /**
   * Lets the fragment react to a presenter tap without the adapter knowing how navigation works.
   */
  public interface ItemActionListener
  {
    public void onViewDetailClicked(User user);
  }
}
