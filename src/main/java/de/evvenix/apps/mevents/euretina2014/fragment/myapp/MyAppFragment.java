/*
 * Shows a menu of four entries, each with a text label and an icon button, and sends the user to
 * the matching screen when either is tapped. onCreateView inflates the layout, whose views fill
 * the injected fields. onStart then sets click listeners on those fields, so it relies on the
 * injection having happened by then. Each listener calls the inherited switchFragment with a new
 * target fragment and its TAG, then closeMenuDrawer.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.myapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;

import roboguice.inject.InjectView;

public class MyAppFragment extends BaseFragment {

    /**
     * Tag string built from the class's simple name, in the same form as the targets' TAG
     * constants passed to switchFragment below.
     */
    public static final String TAG = MyAppFragment.class.getSimpleName();

    /**
     * Filled by RoboGuice view injection from the ids in fragment_my_app; they are read only in
     * onStart, after the view has been created.
     */
    @InjectView(R.id.ib_personal_programme) private ImageButton ib_personal_programme;
    @InjectView(R.id.tv_personal) private TextView tv_personal;
    @InjectView(R.id.ib_my_account) private ImageButton ib_my_account;
    @InjectView(R.id.tv_myAccount) private TextView tv_myAccount;
    @InjectView(R.id.ib_comment) private ImageButton ib_comment;
    @InjectView(R.id.tv_comment) private TextView tv_comment;
    @InjectView(R.id.ib_message) private ImageButton ib_message;
    @InjectView(R.id.tv_messages) private TextView tv_messages;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; container only supplies layout parameters here.
        return inflater.inflate(R.layout.fragment_my_app, container, false);
    }

    @Override
    public void onStart() {
        // Declares that this fragment adds items to the options menu, before the superclass's
        // onStart runs.
        setHasOptionsMenu(true);
        super.onStart();

        // Each entry (label and icon) opens its screen and closes the drawer
        tv_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment instance is built on every tap, so no state carries over between
                // visits to that screen.
                switchFragment(new PersonalProgramFragment(), PersonalProgramFragment.TAG, true, true);
                closeMenuDrawer();
            }
        });

        ib_personal_programme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new PersonalProgramFragment(), PersonalProgramFragment.TAG, true, true);
                closeMenuDrawer();

            }
        });

        // setOnClickListener replaces any earlier listener, so running onStart again does not
        // stack duplicate handlers.
        tv_myAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new MyAccountFragment(), MyAccountFragment.TAG, true, true);
                closeMenuDrawer();
            }
        });


        ib_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new MyAccountFragment(), MyAccountFragment.TAG, true, true);
                closeMenuDrawer();
            }
        });

        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new CommentFragment(), CommentFragment.TAG, true, true);
                closeMenuDrawer();
            }
        });


        ib_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new CommentFragment(), CommentFragment.TAG, true, true);
                closeMenuDrawer();

            }
        });

        tv_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new MessageFragment(), MessageFragment.TAG, true, true);
                closeMenuDrawer();
            }
        });

        ib_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new MessageFragment(), MessageFragment.TAG, true, true);
                closeMenuDrawer();

            }
        });
    }
}
