/*
 * Runs the main screen. On creation it starts independent asynchronous requests for the user,
 * token, language map and IP location, whose callbacks save results through Helper and update the
 * views. Once the user's organisation is known, it starts the notification subscription and the
 * three-page tab pager. Workspace groups are fetched only when onVideosFetched is called, and they
 * fill the workspace spinner; choosing a workspace or sort order is broadcast as sticky EventBus
 * events. Fragments register one user listener and one groups listener through
 * setOnUserFetchedListener and read the shared notification list through getters. The activity
 * receives events only between onStart and onStop, and screens pushed on the back stack switch the
 * toolbar through setToolbarItems.
 */
package com.fenvano.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.adapters.TabAdapter;
import com.fenvano.base.BaseActivity;
import com.fenvano.events.AvatarChangedEvent;
import com.fenvano.events.NotificationsEvent;
import com.fenvano.events.ShouldChangeAvatarUrl;
import com.fenvano.events.SortAlphabeticallyEvent;
import com.fenvano.events.SortByWorkspaceEvent;
import com.fenvano.events.SortLastUpdatedEvent;
import com.fenvano.fragments.SettingsFragment;
import com.fenvano.fragments.SkillsSplittedFragment;
import com.fenvano.fragments.WorkflowsFragment;
import com.fenvano.listeners.OnGroupsFetchedListener;
import com.fenvano.listeners.OnUserFetchedListener;
import com.fenvano.listeners.OnVideosFetched;
import com.fenvano.listeners.network.ListWorkspaceNetworkCallback;
import com.fenvano.listeners.network.MapStringNetworkCallback;
import com.fenvano.listeners.network.NotificationsNetworkCallback;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.UserDataNetworkCallback;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.GeoResponse;
import com.fenvano.models.Notification;
import com.fenvano.models.Workspace;
import com.fenvano.services.ApiService;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity hosts the workflows and skills tabs and the settings fragments. It keeps the toolbar, the workspace and
 * sort spinners, the notification count and the avatar in step with network data and EventBus
 * events.
 */
public class MainActivity extends BaseActivity  implements OnVideosFetched {

    private static final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.toolbar) ConstraintLayout toolbar;
    @BindView(R.id.workspaces) ConstraintLayout workspacesContainer;
    @BindView(R.id.notification_value) TextView notificationValue;
    @BindView(R.id.notification_bubble) ImageView notificationBubble;
    @BindView(R.id.workspaces_spinner) Spinner workspacesSpinner;
    @BindView(R.id.sort_spinner) Spinner sortSpinner;
    @BindView(R.id.current_workspace) TextView currentWorkspace;
    @BindView(R.id.shadow) View shadow;
    @BindView(R.id.sort_down) ImageView sortDown;
    @BindView(R.id.settings_toolbar) RelativeLayout settingsToolbar;
    @BindView(R.id.search) ImageView search;
    @BindView(R.id.screenTitle) TextView screenTitle;
    @BindView(R.id.backArrow) ImageView backArrow;
    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.avatar) CircleImageView avatar;

    /**
     * Holds the non-private workspaces plus an All-workspaces entry that sortGroupsAndAddToSpinner
     * inserts at index 0, so index i here matches spinner position i; the workspace listener and
     * the search screen both rely on that alignment.
     */
    private List<Workspace> workspaceList = new ArrayList<>();
    /**
     * This one list instance lives as long as the activity: it is cleared and refilled, never
     * replaced, so callers of getUserNotifications keep seeing its current contents.
     */
    private List<Notification> userNotifications = new ArrayList<>();
    /**
     * Recounted from scratch on each update, never carried across updates.
     */
    private int unreadNotificationsCount = 0;
    private boolean wasSortCalledOnInit = false;
    private ArrayAdapter<CharSequence> workspacesAdapter, sortAdapter;
    /**
     * Single slots: a later setOnUserFetchedListener call replaces both listeners, and while
     * either is null its callbacks are simply skipped.
     */
    private OnUserFetchedListener onUserFetchedListener;
    private OnGroupsFetchedListener onGroupsFetchedListener;
    /**
     * Set from saved data by setOnUserFetchedListener and from the network by userObtained;
     * getAllGroups and onShouldChangeAvatarUrl dereference it, so one of those must have run
     * first.
     */
    private DeepHowUser user;

    enum InflatedTab {
        WORKFLOWS,
        SKILLS
    }

    /**
     * Ordinals match the order items are added to sortAdapter: ALPHABETICALLY is position 0 and
     * LAST_UPDATED is position 1.
     */
    enum SortCriteria {
        ALPHABETICALLY,
        LAST_UPDATED
    }

    @Override
    public void onVideosFetched() {
        // Each call refetches the groups, so the workspace spinner is rebuilt every time this
        // callback fires.
        getAllGroups();
    }

    @OnClick(R.id.avatar)
    public void openUpSettings() {
        // Pushed on the back stack so that, once it is popped and the stack is empty, the listener
        // registered in initTabs restores the main toolbar.
        changeFragmentWithBackStack(R.id.mainContainer, SettingsFragment.newInstance(user));
        setToolbarItems(1, "");
    }

    @OnClick(R.id.notification_container)
    public void openSettingsFromNotification() {
        changeFragmentWithBackStack(R.id.mainContainer, SettingsFragment.newInstance(user));
        setToolbarItems(1, "");
    }

    @OnClick(R.id.scan_qr)
    public void startScanningQR() {
        requestPermissionAndOpenQRScanner();
    }

    @OnClick(R.id.search)
    public void onSearchTap() {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        // Wrapped with Parceler for the intent; once groups have loaded, the list includes the
        // All-workspaces entry at index 0, and before that it is empty.
        intent.putExtra("WORKSPACES", Parcels.wrap(workspaceList));
        startActivity(intent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAvatarChanged(AvatarChangedEvent avatarChangedEvent) {
        // Removing the sticky event makes it one-shot; otherwise each re-registration in onStart
        // would deliver it again and reload the same file.
        EventBus.getDefault().removeStickyEvent(avatarChangedEvent);
        // Loads the local file directly, without the signed-URL request that setAvatar needs for a
        // remote avatar id.
        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(avatarChangedEvent.imagePath))).placeholder(R.drawable.ic_avatar).into(avatar);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShouldChangeAvatarUrl(ShouldChangeAvatarUrl event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Only the in-memory model changes here; no image is reloaded.
        user.setAvatar(event.url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding comes before the requests below are started, because their callbacks write to
        // the bound views.
        ButterKnife.bind(this);
        // These four requests are independent, so their results can arrive in any order.
        obtainUser();
        getUserToken();
        getLanguagesDictionary();
        getIpLocation();

        // A non-empty organisation saved in an earlier session lets notifications and tabs start
        // now; userObtained then sees it set and does not start them again.
        if (!Helper.getSavedString(this, "user_organisation").equals(""))
            listenForNewNotifications();

        // The spinner adapters exist from here on, and sortGroupsAndAddToSpinner writes into
        // workspacesAdapter.
        defineSpinners();
        if (!Helper.getSavedString(this, "user_organisation").equals(""))
            initTabs();
    }

    private void defineSpinners() {
        // Rows are recycled through convertView, so both branches set a background: the row at the
        // current selection gets one colour and every other row gets the second.
        workspacesAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_workspaces_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                if (position == workspacesSpinner.getSelectedItemPosition()) {
                    mView.setBackgroundColor(Color.parseColor("#52545D"));
                } else {
                    mView.setBackgroundColor(Color.parseColor("#2C2D32"));
                }

                return mView;
            }
        };
        workspacesAdapter.setDropDownViewResource(R.layout.simple_workspaces_spinner_dropdown_item);
        workspacesSpinner.setAdapter(workspacesAdapter);

        workspacesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes workspaceList directly, which relies on the adapter and the
                // list being filled in the same order.
                String groupId = workspaceList.get(position).getId();
                // Only the first letter is upper-cased, e.g. "design team" becomes "Design team";
                // the rest of the name is kept as is.
                currentWorkspace.setText(workspaceList.get(position).getName().substring(0, 1).toUpperCase()
                        + workspaceList.get(position).getName().substring(1));
                // Posted sticky so a subscriber that registers later still receives the current
                // workspace filter.
                EventBus.getDefault().postSticky(new SortByWorkspaceEvent(groupId));
                // Each workspace change resets the sort to position 1, last updated; that
                // selection goes through the sort listener below, which posts SortLastUpdatedEvent
                // once its first call has passed.
                sortSpinner.setSelection(SortCriteria.LAST_UPDATED.ordinal());
                // Stored capitalised; sortGroupsAndAddToSpinner compares in lower case, so the
                // stored name still matches the raw group name.
                Helper.saveString(MainActivity.this, "LAST_CHOSEN_WORKSPACE", workspaceList.get(position).getName().substring(0, 1).toUpperCase()
                        + workspaceList.get(position).getName().substring(1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sortAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_workspaces_spinner_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                if (position == sortSpinner.getSelectedItemPosition()) {
                    mView.setBackgroundColor(Color.parseColor("#52545D"));
                } else {
                    mView.setBackgroundColor(Color.parseColor("#2C2D32"));
                }

                return mView;
            }
        };

        sortAdapter.setDropDownViewResource(R.layout.simple_sort_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        // Added in SortCriteria order so that enum ordinals can serve as spinner positions.
        sortAdapter.add(getString(R.string.alphabetically));
        sortAdapter.add(getString(R.string.last_updated));
        sortAdapter.notifyDataSetChanged();

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from the spinner's initial setup and is skipped
                if (wasSortCalledOnInit) {
                    // Like the workspace filter, both sort events are posted sticky, so
                    // subscribers that register later still get the latest choice of each type.
                    if (position == SortCriteria.LAST_UPDATED.ordinal()) {
                        EventBus.getDefault().postSticky(new SortLastUpdatedEvent());
                    } else if (position == SortCriteria.ALPHABETICALLY.ordinal()) {
                        EventBus.getDefault().postSticky(new SortAlphabeticallyEvent());
                    }
                } else wasSortCalledOnInit = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getUserToken() {
        DeepHowApplication.getCommunicationsManager()
                .getUserToken(new StringNetworkCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Helper.saveString(MainActivity.this, "USER_TOKEN", result);
                    }

                    // Failures are ignored, leaving any previously saved token in place.
                    @Override
                    public void onFailed(String error) {
                    }
                });
    }

    private void obtainUser() {
        DeepHowApplication.getCommunicationsManager()
                .getUserData(new UserDataNetworkCallback() {
                    @Override
                    public void onSuccess(DeepHowUser user, HashMap<String, String> cookies) {
                        // The cookies passed to onSuccess are not used.
                        userObtained(user);
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "User Data Request: " + error);
                        // A failure is only forwarded to a registered listener; the user field
                        // keeps whatever it held.
                        if (onUserFetchedListener != null)
                            onUserFetchedListener.onUserFailed(error);
                    }
                });
    }

    private void userObtained(DeepHowUser user) {
        this.user = user;
        // Read before the save below; after that save the saved organisation is no longer empty
        // for a user with an organisation, so this flag captures the earlier state.
        boolean wasOrganisationUnset = Helper.getSavedString(this, "user_organisation").equals("");

        Helper.saveUser(MainActivity.this, user);
        Helper.saveString(MainActivity.this, "user_organisation", user.getOrganization());

        // The tabs list by the saved organisation, so they start once it is known (at onCreate
        // when an earlier session saved it).
        if (wasOrganisationUnset) {
            listenForNewNotifications();
            initTabs();
        }
        // Starting the tabs resets the field from the saved user (WorkflowsFragment.onCreate).
        this.user = user;

        // Listeners registered earlier already got the saved user from setOnUserFetchedListener;
        // this call hands them the freshly fetched one.
        if (onUserFetchedListener != null)
            onUserFetchedListener.onUserSuccess(user);

        // A null avatar id leaves whatever image is already shown, the placeholder or an earlier
        // load.
        if (this.user.getAvatar() != null) {
            setAvatar(this.user.getAvatar());
        }

    }

    private void getAllGroups() {
        DeepHowApplication.getCommunicationsManager()
                .getGroups(user.getOrganization(), new ListWorkspaceNetworkCallback() {
                    @Override
                    public void onSuccess(List<Workspace> result) {
                        // Cleared first so repeated fetches replace entries rather than duplicate
                        // them; private groups are left out.
                        workspaceList.clear();
                        for (Workspace workspace : result) {
                            if (!workspace.isPrivateGroup()) {
                                workspaceList.add(workspace);
                            }
                        }
                        sortGroupsAndAddToSpinner();
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "Groups Request: " + error);
                        if (onGroupsFetchedListener != null)
                            onGroupsFetchedListener.onGroupsFailed(error);
                    }
                });
    }

    private void sortGroupsAndAddToSpinner() {
        // The listener is told of success before the spinner is refilled.
        if (onGroupsFetchedListener != null)
            onGroupsFetchedListener.onGroupsSuccess();

        workspacesAdapter.clear();

        Workspace firstItem = new Workspace();
        firstItem.setName(getString(R.string.all_workspaces));
        // Inserted at 0 to keep spinner positions and list indices aligned, e.g. the first real
        // group is at position 1 in both.
        workspaceList.add(0, firstItem);

        for (Workspace workspace : workspaceList) {
            workspacesAdapter.add(workspace.getName().substring(0, 1).toUpperCase()
                    + workspace.getName().substring(1));
        }

        workspacesAdapter.notifyDataSetChanged();

        // When a name was saved by the workspace listener, the loop selects the matching position;
        // because the loop does not stop, the last match wins if names repeat, and if nothing
        // matches no selection is made here.
        if (!Helper.getSavedString(this, "LAST_CHOSEN_WORKSPACE").isEmpty()) {
            String lastWorkspace = Helper.getSavedString(this, "LAST_CHOSEN_WORKSPACE");
            for (int i = 0; i < workspaceList.size(); i++) {
                if (lastWorkspace.toLowerCase().equals(workspaceList.get(i).getName().toLowerCase()))
                    workspacesSpinner.setSelection(i);
            }
        } else
            workspacesSpinner.setSelection(0);
    }

    /**
     * Pages in InflatedTab order: workflows, then skills; the completed skills follow. The selected
     * tab shows its view in #4689F3. Back from settings shows the main toolbar again.
     */
    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        ViewPager pager = findViewById(R.id.main_pager);
        // The order of the addFragment calls fixes the page positions: 0 workflows, 1 to-do
        // skills, 2 completed skills.
        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(), this);
        tabAdapter.addFragment(new WorkflowsFragment(), getString(R.string.tab_workflows));
        tabAdapter.addFragment(new SkillsSplittedFragment(SkillsSplittedFragment.SkillsStates.TO_DO), getString(R.string.tab_skills));
        tabAdapter.addFragment(new SkillsSplittedFragment(SkillsSplittedFragment.SkillsStates.COMPLETED), getString(R.string.tab_completed));
        pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pager);
        // Sets the initial custom views: the pager's current page gets the selected-style view and
        // the others the normal one; after that, the listener below swaps them on each change.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setCustomView(i == pager.getCurrentItem() ? tabAdapter.getSelectedTabView(i) : tabAdapter.getTabView(i));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                tab.setCustomView(tabAdapter.getSelectedTabView(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                tab.setCustomView(tabAdapter.getTabView(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Added each time initTabs runs; when the last back stack entry is popped, mode 0 brings
        // back the main toolbar and the workspace bar.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                setToolbarItems(0, "");
        });
    }

    private void setAvatar(String avatarId) {
        // The avatar id is first exchanged for a signed URL, which Glide then loads, showing
        // ic_avatar until it arrives; on failure the only effect is the log line.
        DeepHowApplication.getCommunicationsManager().getSignedUrl(avatarId, new StringNetworkCallback() {
            @Override
            public void onSuccess(String result) {
                Glide.with(getApplicationContext()).load(result).placeholder(R.drawable.ic_avatar).into(avatar);
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Sign Url Request: " + error);
            }
        });
    }

    /**
     * Stores both listeners and reloads user from saved data, so a caller that registers after the
     * network fetch still gets a user at once; if nothing is saved, it waits for userObtained.
     */
    public void setOnUserFetchedListener(OnUserFetchedListener userFetchedListener, OnGroupsFetchedListener groupsFetchedListener) {
        this.onUserFetchedListener = userFetchedListener;
        this.onGroupsFetchedListener = groupsFetchedListener;

        user = Helper.getUser(DeepHowApplication.getAppContext());
        if (user != null && onUserFetchedListener != null)
            onUserFetchedListener.onUserSuccess(user);
    }

    /**
     * Modes: 0 shows the main toolbar and workspace bar; 1 shows the settings bar with a title and
     * back arrow; 6 shows the settings bar with only cancel; 4 hides all bars; any other id
     * changes nothing. INVISIBLE keeps the main toolbar's space in the layout, while GONE
     * collapses it.
     */
    public void setToolbarItems(int id, String title) {
        switch (id) {
            case 0:
                toolbar.setVisibility(View.VISIBLE);
                workspacesContainer.setVisibility(View.VISIBLE);
                settingsToolbar.setVisibility(View.GONE);
                break;
            case 1:
                toolbar.setVisibility(View.INVISIBLE);
                workspacesContainer.setVisibility(View.GONE);
                settingsToolbar.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.VISIBLE);
                screenTitle.setText(title);
                backArrow.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                break;
            case 6:
                toolbar.setVisibility(View.INVISIBLE);
                workspacesContainer.setVisibility(View.GONE);
                settingsToolbar.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.GONE);
                backArrow.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                workspacesContainer.setVisibility(View.GONE);
                settingsToolbar.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getLanguagesDictionary() {
        DeepHowApplication.getCommunicationsManager()
                .getLanguagesDictionary(new MapStringNetworkCallback() {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        // The map is stored as a JSON string, so readers must parse it back, e.g.
                        // with Gson.
                        String json = new Gson().toJson(result);
                        Helper.saveString(MainActivity.this, "ALL_LANGUAGES", json);
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "Languages Dictionary Request: " + error);
                    }
                });
    }

    private void getIpLocation() {
        ApiService.getGeoApiService().getLocation().enqueue(new Callback<GeoResponse>() {
            @Override
            public void onResponse(Call<GeoResponse> call, Response<GeoResponse> response) {
                GeoResponse body = response.body();
                // Retrofit gives a null body for unsuccessful responses; then nothing is saved and
                // earlier values stay.
                if (body == null)
                    return;
                // Latitude, longitude and IP are all stored as strings via String.valueOf.
                Helper.saveString(MainActivity.this, "SAVED_LATITUDE", String.valueOf(body.getLatitude()));
                Helper.saveString(MainActivity.this, "SAVED_LONGITUDE", String.valueOf(body.getLongitude()));
                Helper.saveString(MainActivity.this, "SAVED_IP", String.valueOf(body.getQuery()));
            }

            @Override
            public void onFailure(Call<GeoResponse> call, Throwable t) {
            }
        });
    }

    @OnClick(R.id.backArrow)
    public void goBack() {
        // Popping the last entry triggers the back stack listener from initTabs, which restores
        // the main toolbar.
        getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.cancel)
    public void goBackCancel() {
        // Same effect as the back arrow; toolbar mode 6 shows this button instead of the arrow.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to the started period; a
        // sticky event posted in between is delivered on the next register.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void requestPermissionAndOpenQRScanner() {
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        startActivity(new Intent(MainActivity.this, ScanningQRActivity.class));
                    } else {
                        Toast.makeText(MainActivity.this, R.string.grant_qr_permission, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the organisation saved by this point; the since-date is now minus 2592000000 ms, which
     * is 30 × 24 × 3600 × 1000. The subscription stays open until onDestroy unsubscribes.
     */
    private void listenForNewNotifications() {
        // Subscribes to notifications from the last 30 days
        DeepHowApplication.getCommunicationsManager().subscribeNotifications(
                Helper.getSavedString(MainActivity.this, "user_organisation"),
                new Date(new Date().getTime() - 2592000000L),
                new NotificationsNetworkCallback() {
                    @Override
                    public void onAllNotifications(List<Notification> result) {
                        // The list is refilled in place, so a NotificationsFragment opened before
                        // this first poll keeps seeing the current list.
                        userNotifications.clear();
                        userNotifications.addAll(result);
                        updateNotificationCounter();
                    }

                    @Override
                    public void onPollNotifications(List<Notification> result) {
                        // Each poll batch goes in front of the existing items and keeps its own
                        // order, so later batches sit ahead of earlier ones.
                        userNotifications.addAll(0, result);
                        updateNotificationCounter();
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.d(TAG, "Notifications Request: " + error);
                    }
                }
        );
    }

    public void updateNotificationCounter() {
        // A notification counts as unread only when getCounter() is TRUE; the null check avoids
        // unboxing a null Boolean.
        unreadNotificationsCount = 0;
        for (Notification notification : userNotifications) {
            if (notification.getCounter() != null && notification.getCounter())
                unreadNotificationsCount++;
        }
        // A plain, non-sticky post: only subscribers registered at that moment receive the list.
        EventBus.getDefault().post(new NotificationsEvent(userNotifications));
        addUnreadNotificationBubbleText();
    }

    public List<Notification> getUserNotifications() {
        return userNotifications;
    }

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    private void addUnreadNotificationBubbleText() {
        // Caps the text, e.g. 42 shows "42", while 100 or more shows "99+".
        if (unreadNotificationsCount < 100) {
            notificationValue.setText(String.valueOf(unreadNotificationsCount));
        } else {
            notificationValue.setText("99+");
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the notification subscription before teardown; by this point onStop has already
        // unregistered from EventBus.
        DeepHowApplication.getCommunicationsManager().unsubscribeNotifications();
        super.onDestroy();
    }
}
