/*
 * Hosts a screen with a side drawer. onCreate installs a custom action bar whose indicator opens
 * or closes the start drawer, puts the menu fragment into the drawer and puts the welcome fragment
 * into the content area. switchFragment is how content screens replace one another. A back-stack
 * listener copies the title of the fragment left on top into the action bar and fires that
 * fragment's display callback. Back closes the activity rather than emptying the content area.
 * onResume sends the user to the splash screen unless one of the two flags was set before this
 * resume.
 */
package de.evvenix.apps.mevents.euretina2014.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment;

/**
 * Hosts the content fragments in view_content and the menu in the drawer.
 */
public class MainActivity extends BaseActivity {

    /** Set by the splash screen before it opens this activity. */
    public static boolean fromSplashActivity = false;
    /** Set before leaving for another app, so coming back does not run the splash again. */
    public boolean hideSplash = false;

    /**
     * Looked up once in onCreate. getDrawer hands it to fragments, and the action-bar indicator
     * toggles it.
     */
    private DrawerLayout drawerLayout;
    /**
     * The title view inside the custom action bar. It is null until onCreate has set the custom
     * view, so setTitle(String) must not run before that.
     */
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The built-in title and home icon are hidden, so titles reach the screen only through
        // setTitle(String) into tvTitle.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.custom_actionbar_layout);
        tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
        actionBar.getCustomView().findViewById(R.id.drawer_indicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // Runs after each push or pop, so the title and onDisplay follow the fragment now on top,
        // including the one revealed by Back. A fragment with a null title leaves the previous
        // title showing.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseFragment fragment = getTopFragment();
                if (fragment != null) {
                    if (fragment.getTitle() != null) {
                        setTitle(fragment.getTitle());
                    }
                    if (fragment.getOnDisplay() != null) {
                        fragment.getOnDisplay().onDisplay();
                    }
                }
            }
        });

        // Only on a fresh start: after a recreation the fragment manager restores both fragments
        // itself, and adding them again would stack a second copy.
        if (savedInstanceState == null) {
            // The menu goes into the drawer without a back-stack entry, so Back never removes it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawer_content, new LeftMenuFragment(), LeftMenuFragment.TAG).commit();
            // Added to the back stack, so the entry count is 1 from the start and onBackPressed
            // treats the welcome screen as the last screen.
            switchFragment(new WelcomeTextFragment(), WelcomeTextFragment.TAG, true, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background: the splash runs again and looks for a newer database.
        if (!fromSplashActivity && !hideSplash) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // Both flags are cleared after each check, so each one excuses a single resume and must be
        // set again before the next trip away.
        fromSplashActivity = false;
        hideSplash = false;
    }

    /**
     * Replaces the content area with the given fragment. If clearBackStack is set, every entry is
     * first popped at once (a null name with INCLUSIVE), so the new fragment becomes the bottom
     * screen. If backStack is set, the change is recorded under tag so Back can undo it.
     */
    public <T extends BaseFragment> void switchFragment(T fragment, String tag, boolean backStack,
            boolean clearBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (clearBackStack) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.view_content, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry or none, popping would leave an empty content area, so the activity
        // finishes instead. For example, the welcome screen alone gives a count of 1, and Back
        // exits.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    /**
     * Overloads Activity.setTitle for String arguments and writes to the custom title view,
     * because the system title is hidden.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
