/*
 * Hosts the main screen around a navigation drawer made of a top and a bottom list, and reacts to
 * EventBus events while the activity is started. onCreate locks phones to portrait and builds the
 * views and drawer toggle, but the list adapters are only built later on a background thread, the
 * first time a menu selection is requested, guarded by a semaphore and the isDrawerReady flag.
 * When onWLInitCompleted is called, an intent extra picks the first screen: login, a deep link, or
 * home. Clicks in both lists are mapped into one shared index space matched against MenuSections
 * constants, and a one-shot task can be queued to run when the drawer next closes.
 */
package uk.co.galravo.homebaseapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Semaphore;

import uk.co.galravo.homebaseapp.event.OnEventChangeBasketCount;
import uk.co.galravo.homebaseapp.event.OnEventChangeMenu;
import uk.co.galravo.homebaseapp.event.OnEventLoggedIn;
import uk.co.galravo.homebaseapp.event.OnEventLoggedOut;
import uk.co.galravo.homebaseapp.event.OnEventRefreshBasket;
import uk.co.galravo.homebaseapp.event.OnEventSectionSelected;
import uk.co.galravo.homebaseapp.event.OnEventToastMessage;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.fragments.LoginFragment;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.util.Constants.MenuSections;
import uk.co.galravo.homebaseapp.util.DrawerBottomAdapter;
import uk.co.galravo.homebaseapp.util.DrawerTopAdapter;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.Utils;

/**
 *
 * Base landing activity responsible for initialising the Drawer layout and menu items.
 */
public class HomeBaseLandingActivity extends ControllerActivity{

    /**
     * Bundle key for the initial view.
     */
    public static final  String INITIAL_VIEW = "INITIAL_VIEW";

    /**
     * Key for the deep link.
     */
    protected static  final  String DEEP_LINK_URL = "DEEP_LINK_URL";

    /**
     * Login initial view.
     */
    public static final  int INITIAL_VIEW_LOGIN = 1;


    /**
     * Deep Link initial view.
     */
    protected static final  int INITIAL_VIEW_DEEP_LINK = 2;

    /**
     * The Android support drawer layout.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Contains the list of options available on the drawer.
     */
    private ListView mDrawerTopList;

    /**
     * Container of the drawer lists.
     */
    private RelativeLayout mDrawerLayoutContainer;

    /**
     * Contains the list of options available on the drawer.
     */
    private ListView mDrawerBottomList;

    /**
     * Contains the Action Bar ActionBarDrawerToggle.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Contains the xml based list of Drawer option titles
     */
    private String[] mOptionTitlesTop;

    /**
     * Contains the xml based list of Drawer option titles
     */
    private String[] mOptionTitlesBottom;

    /**
     * Toast to display error messages.
     */
    private Toast toast;

    /**
     * Adapter for the top options of the drawer.
     */
    private DrawerTopAdapter mDrawerTopAdapter;
    /**
     * Adapter for the bottom options of the drawer.
     */
    private DrawerBottomAdapter mDrawerBottomAdapter;

    /**
     * Contains the activitys' title.
     */
    private CharSequence mTitle;


    /**
     * Fair single-permit semaphore that is acquired on a background thread in doInBackground and
     * released on the UI thread in onPostExecute or onCancelled, so init tasks run their ready
     * check and adapter creation one after another, never concurrently.
     */
    private Semaphore drawerSemaphore = new Semaphore(1, true);
    /**
     * One-shot task run on the UI thread the next time the drawer closes, then cleared; volatile
     * so a write from another thread is seen by the close callback.
     */
    private volatile Runnable onDrawerClosedAction;
    /**
     * Becomes true only in onPostExecute, after both adapters are attached, and is read both on
     * the UI thread and inside doInBackground.
     */
    private volatile boolean isDrawerReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before the layout is inflated.
        lockPortraitIfPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the onEvent handlers below only receive events
        // between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    /**
     * Update basket count.
     */
    @Override
    public void refreshBasket() {
        BasketRequest.createSimpleGetBasketRequest(this, null);
    }

    private void lockPortraitIfPhone() {
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The bottom list's titles come from one of two string arrays, chosen by the
     * showWorklightSettings boolean resource; their count sets how many global indices the bottom
     * list covers.
     */
    private String[] getBottomTitles() {
        if (getResources().getBoolean(R.bool.showWorklightSettings)) {
            return getResources().getStringArray(R.array.options_bottom_array_with_dev);
        } else {
            return getResources().getStringArray(R.array.options_bottom_array);
        }
    }

    /**
     * Setup the basic resources.
     */
    private void setupView() {
        // Only titles, views and the toggle are set up here; no adapters are attached, so both
        // lists stay empty until initDrawerAsync completes.
        mTitle = getTitle();
        mOptionTitlesTop = getResources().getStringArray(R.array.options_top_array);
        mOptionTitlesBottom = getBottomTitles();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayoutContainer = (RelativeLayout) findViewById(R.id.left_drawer_container);
        mDrawerLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks on the empty part of the drawer container layout
            }
        });
        mDrawerTopList = (ListView) findViewById(R.id.left_drawer_top);
        mDrawerBottomList = (ListView) findViewById(R.id.left_drawer_bottom);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
                // The task is copied and cleared before it runs, so it fires once even if the
                // drawer closes again; runOnUiThread runs it at once because this callback is
                // already on the UI thread.
                if (onDrawerClosedAction != null) {
                    Runnable task = onDrawerClosedAction;
                    onDrawerClosedAction = null;
                    runOnUiThread(task);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hideKeyboard();
                // Opening the drawer while the basket section is selected posts
                // OnEventRefreshBasket, which this activity handles itself by calling
                // refreshBasket.
                if (getMenuSelectedItem() == MenuSections.DRAWER_OPTION_BASKET) {
                    EventBus.getDefault().post(new OnEventRefreshBasket());
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Before the drawer is ready the selection is deferred to the async init, which applies it on
     * completion; afterwards it is applied at once, and updateMenu runs only when
     * setMenuSelectedItem returns true.
     */
    private void setupDrawerAsync(final int position) {
        if (!isDrawerReady) {
            initDrawerAsync(position);
        } else {
            if (setMenuSelectedItem(position)) {
                updateMenu();
            }
        }
    }

    /**
     * Each call starts a new task. For example, two selections 0 then 3 made before init finishes:
     * the first task builds the adapters and applies 0; the second waits on the semaphore, finds
     * isDrawerReady true, cancels itself, and onCancelled still applies 3.
     */
    private void initDrawerAsync(final int position) {
        AsyncTask<Void, Void, Void> drawerSetupAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The permit stays held across the hop back to the UI thread and is released only
                // after isDrawerReady is set or the task is cancelled.
                drawerSemaphore.acquireUninterruptibly();
                if (!isDrawerReady) {
                    mDrawerTopAdapter = new DrawerTopAdapter(HomeBaseLandingActivity.this, mOptionTitlesTop);
                    mDrawerBottomAdapter = new DrawerBottomAdapter(HomeBaseLandingActivity.this, mOptionTitlesBottom);
                } else {
                    cancel(false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mDrawerTopList.setAdapter(mDrawerTopAdapter);
                mDrawerTopList.setOnItemClickListener(new DrawerItemClickListener(0));
                mDrawerBottomList.setAdapter(mDrawerBottomAdapter);
                // The bottom listener is offset by the top title count so both lists share one
                // index space; with 5 top titles, bottom row 1 becomes index 6.
                mDrawerBottomList.setOnItemClickListener(new DrawerItemClickListener(mOptionTitlesTop.length));

                // Set before the permit is released, so any task waiting on the semaphore sees it
                // and cancels instead of rebuilding the adapters.
                isDrawerReady = true;

                drawerSemaphore.release();

                if (setMenuSelectedItem(position)) {
                    updateMenu();
                }
            }

            @Override
            protected void onCancelled(Void result) {
                drawerSemaphore.release();

                // The selection is applied only if the drawer was already built, since the
                // adapters and listeners exist only then.
                if (isDrawerReady) {
                    if (setMenuSelectedItem(position)) {
                        updateMenu();
                    }
                }
            }
        };

        drawerSetupAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onWLInitCompleted(Bundle savedInstanceState) {

        // Brings the drawer indicator in line with the current open or closed state.
        mDrawerToggle.syncState();

        // A missing extra gives 0, which falls to the default branch and shows home.
        final int initialView = getIntent().getIntExtra(INITIAL_VIEW, 0);
        switch (initialView) {
            case INITIAL_VIEW_LOGIN: {
                LoginFragment fragment = new LoginFragment();
                addFragmentToLayout(fragment);
                break;
            }
            case INITIAL_VIEW_DEEP_LINK: {
                // getExtras() is non-null on this branch, since the INITIAL_VIEW value that
                // selected it was read from the same extras.
                EspotManager.handleEspotUrl(this, getIntent().getExtras().getString(DEEP_LINK_URL));
                break;
            }
            default: {
                homeSelected();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Adds no items to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true still lets the menu be shown, though nothing is added to it.
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button tap to open or close the drawer; the switch has only
        // a default, so every other item returns false.
        if (mDrawerToggle.onOptionsItemSelected(item)) { return true; }
        // Handle action buttons
        switch(item.getItemId()) {
            default:
                return false;
        }
    }


    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setBasketCount(final int itemCount) {
        // Posted to the UI thread because the adapter update refreshes list views and the caller
        // may be on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerTopAdapter.setBasketCount(itemCount);
            }
        });
    }


    /**
     * Small class that listens to click on Drawer menu items.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Added to the row position a list reports to give the global menu index: 0 for the top
         * list, the top title count for the bottom list.
         */
        private int posOffset;

        public DrawerItemClickListener(int offset) {
            posOffset = offset;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With 5 top titles, bottom row 2 becomes index 7 before being compared with the
            // MenuSections constants; an index matching none of them only closes the drawer.
            position += posOffset;
            if (position == MenuSections.DRAWER_OPTION_HOME) {
                homeSelected();
            } else if (position == MenuSections.DRAWER_OPTION_BROWSE) {
                browseSelected();
            } else if (position == MenuSections.DRAWER_OPTION_STORE_LOCATOR) {
                storeLocatorSelected();
            } else if (position == MenuSections.DRAWER_OPTION_BASKET) {
                basketSelected();
            } else if (position == MenuSections.DRAWER_OPTION_MORE) {
                moreSelected();
            } else if (position == MenuSections.DRAWER_OPTION_MY_ACCOUNT) {
                myAccountSelected();
            } else if (position == MenuSections.DRAWER_OPTION_SIGN_IN_OUT) {
                signInOrOutSelected();
            } else if (position == MenuSections.DRAWER_OPTION_DEVELOP) {
                developSelected();
            }

            //close drawer
            closeDrawer();
        }
    }

    @Override
    public boolean isDrawerOpened() {
        // Open state is checked against the container, the view the drawer calls also use.
        return mDrawerLayout.isDrawerOpen(mDrawerLayoutContainer);
    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerLayoutContainer);
    }

    @Override
    public void setOnDrawerClosedTask(final Runnable task) {
        // Replaces any pending task, so only the latest one runs at the next close.
        this.onDrawerClosedAction = task;
    }

    @Override
    public void updateMenuSelectedItem(final int position) {
        setupDrawerAsync(position);
    }

    @Override
    public void updateMenu() {
        // Both lists are cleared first so at most one row across the two stays checked; a global
        // index below the top row count checks a top row, otherwise the top count is subtracted,
        // so with 5 top rows index 7 checks bottom row 2.
        mDrawerTopList.clearChoices();
        mDrawerBottomList.clearChoices();
        mDrawerTopAdapter.notifyDataSetChanged();
        mDrawerBottomAdapter.notifyDataSetChanged();
        int position = getMenuSelectedItem();
        if (position < mDrawerTopList.getCount())
        {
            mDrawerTopList.setItemChecked(position, true);
        }
        else {
            int bottomPosition = position - mDrawerTopList.getCount();
            mDrawerBottomList.setItemChecked(bottomPosition, true);
        }

        // Bottom row 6 is unchecked after every update, so it never shows as selected even when it
        // holds the selected index.
        mDrawerBottomList.setItemChecked(6, false);
    }


    /**
     * Display the toast message.
     *
     * @param message the message to be displayed on the toast.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous toast is cancelled so a new message replaces it instead of queuing
                // behind it.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(HomeBaseLandingActivity.this, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Manually close the keyboard.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignore failures, e.g. when no view has focus
        }
    }

    public void onEvent(OnEventChangeBasketCount ev) {
        setBasketCount(ev.getCount());
    }

    public void onEvent(OnEventErrorNetworkError ev) {
        showToast(ev.getMessage());
    }

    public void onEvent(OnEventToastMessage ev) {
        showToast(ev.getMessage());
    }

    public void onEvent(OnEventLoggedIn ev) {
        // A login that completes a registration shows the registration result and clears the flag;
        // any other login runs the normal completion.
        if (isRegisterAuthentication()) {
            showRegistrationCompleted();
            setRegisterAuthentication(false);
        } else {
            loginComplete();
        }
    }

    public void onEvent(OnEventLoggedOut ev) {
        // Only when the event asks for the home screen is the logout toast shown and
        // logoutComplete run, both on the UI thread.
        if (ev.showHomeScreen()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeBaseLandingActivity.this, R.string.logout_succeeded, Toast.LENGTH_LONG).show();
                    logoutComplete();
                }
            });
        }
    }

    public void onEvent(OnEventChangeMenu ev){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No adapter on the bottom list means drawer init has not finished, so init is
                // started with the current selection; otherwise the bottom adapter is told its
                // state changed.
                DrawerBottomAdapter adapter = (DrawerBottomAdapter)mDrawerBottomList.getAdapter();
                if (adapter == null) {
                    setupDrawerAsync(menuSelectedItem);
                } else {
                    adapter.onStateChanged();
                }
            }
        });
    }

    public void onEvent(final OnEventSectionSelected ev){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Moved to the UI thread because setupDrawerAsync reads view-bound state and
                // starts an AsyncTask.
                updateMenuSelectedItem(ev.getSectionIndex());
            }
        });
    }

    public void onEvent(OnEventRefreshBasket ev) {
        // Also reached from onDrawerOpened when the basket section is selected.
        refreshBasket();
    }
}
