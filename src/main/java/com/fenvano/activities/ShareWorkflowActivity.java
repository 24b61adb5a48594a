/*
 * Lets the user pick people from the organisation's user list and send them a message about one
 * workflow, whose id comes from the intent extra "id". On create it binds the views, then starts
 * requests for the workflow and for the organisation users; the send button stays disabled until a
 * workflow has loaded and at least one user is chosen. The selection is kept in two lists:
 * selectedUsersToShare, handed to the adapter to mark chosen rows, and expandedList, the same
 * users in picking order, which feeds the removable tags above the list. Search text is debounced
 * and filters the loaded users by name or email. Sending posts the selection, message and
 * workflow, then finishes two seconds after success.
 */
package com.fenvano.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.fenvano.R;
import com.fenvano.adapters.ShareUsersAdapter;
import com.fenvano.base.BaseActivity;
import com.fenvano.listeners.OnUsersSelectListener;
import com.fenvano.listeners.network.ListUserNetworkCallback;
import com.fenvano.listeners.network.NetworkCallback;
import com.fenvano.listeners.network.WorkflowNetworkCallback;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ShareWorkflowActivity extends BaseActivity {

    private static final String TAG = "ShareWorkflowActivity";
    private final static String NOTIFICATIONS_LOGS = "NOTIFICATIONS_LOGS";

    @BindView(R.id.users) RecyclerView usersRv;
    @BindView(R.id.progress) ProgressBar progress;
    @BindView(R.id.send) Button sendButton;
    @BindView(R.id.message) EditText message;
    @BindView(R.id.characters_left) TextView charactersLeft;
    @BindView(R.id.success_layout) ConstraintLayout succesLayout;
    @BindView(R.id.send_notif_progress) ProgressBar sendNotificationProgress;
    @BindView(R.id.close_confirmation) ImageView closeConfirmation;
    @BindView(R.id.tag_container) TagContainerLayout tagContainerLayout;
    @BindView(R.id.collapse_expand) ImageView collapseState;
    @BindView(R.id.items_out_first_line) TextView itemsOutFirstLine;
    @BindView(R.id.search_icon) ImageView searchIcon;
    @BindView(R.id.search_edittext_share) EditText searchEdittext;
    @BindView(R.id.screenTitle) TextView screenTitle;
    @BindView(R.id.backArrow) ImageView backArrow;
    @BindView(R.id.toolbar) RelativeLayout toolbar;

    /**
     * Full list from the last successful users request. Searching copies matches out of it into
     * the adapter's list, so it survives any number of searches.
     */
    private List<DeepHowUser> organizationUsers = new ArrayList<>();
    /**
     * Passed to the adapter at construction. The select and deselect callbacks and the tag cross
     * click edit it and then notify the adapter.
     */
    private List<DeepHowUser> selectedUsersToShare = new ArrayList<>();
    /**
     * Same users as selectedUsersToShare, in the order they were picked. Tag positions match its
     * indexes because setCustomTags rebuilds all tags from it.
     */
    private List<DeepHowUser> expandedList = new ArrayList<>();

    private ShareUsersAdapter usersAdapter;
    private WorkflowVideo workflowVideo;
    private String workflowId;
    /**
     * True while the search field replaces the title; the back arrow reads it to choose between
     * closing search and finishing.
     */
    public boolean isEditTextInflated = false;

    /**
     * One handler, so a pending debounced search can be cancelled with
     * removeCallbacksAndMessages(null).
     */
    private Handler mShareHandler = new Handler();
    /**
     * Latest non-empty search text, read only when the delayed search fires.
     */
    private String lastKnownShareQuery = "";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Without extras workflowId stays null and is still passed to getWorkflow.
        if(getIntent() != null && getIntent().getExtras() != null) {
            workflowId = getIntent().getStringExtra("id");
        }
        // Must follow setContentView and precede every call below, since they all touch bound
        // views.
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Helper.makeNavBarDarkSettings(this);

        // initRv must run before getOrganizationUsers, whose success callback writes into
        // usersAdapter.users. setSendButtonState here disables the button because no workflow has
        // loaded yet.
        getFirestoreWorkflow();
        setSendButtonState();
        initRv();
        getOrganizationUsers();
        initMessageListener();
        defineSearchBehaviour();
        initUI();
    }

    private void initUI() {
        sendButton.setOnClickListener(view -> sendNotificationsInBatch());
        closeConfirmation.setOnClickListener(view -> finish());
        collapseState.setOnClickListener(view -> changeStateToCollapsed());
        itemsOutFirstLine.setOnClickListener(view -> changeStateToExpanded());
        // Runs on every layout pass of the tags, so the +N counter follows additions, removals and
        // width changes.
        tagContainerLayout.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            int count = computeItemsOutOfFirstLine();
            defineCollapseExpandState(count);
        });
        tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override public void onTagClick(int position, String text) {

            }

            @Override public void onTagLongClick(int position, String text) {

            }

            // position indexes expandedList, so the user is looked up before
            // expandedList.remove(position) shifts the later entries.
            @Override public void onTagCrossClick(int position) {
                selectedUsersToShare.remove(expandedList.get(position));
                usersAdapter.notifyDataSetChanged();
                setSendButtonState();
                expandedList.remove(position);
                setCustomTags();
            }

            @Override public void onSelectedTagDrag(int position, String text) {

            }
        });

        searchIcon.setOnClickListener(view -> {
            isEditTextInflated = true;
            searchEdittext.setText("");
            searchEdittext.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            screenTitle.setVisibility(View.GONE);
        });

        backArrow.setOnClickListener(view -> {
            if(isEditTextInflated) {
                isEditTextInflated = false;
                Helper.hideSoftKeyboard(this);
                searchIcon.setVisibility(View.VISIBLE);
                screenTitle.setVisibility(View.VISIBLE);
                searchEdittext.setText("");
                searchEdittext.setVisibility(View.GONE);
            } else {
                finish();
            }
        });
    }

    // Returns the index of the first tag that no longer fits on the first line, or 0 if all fit.
    private int computeItemsOutOfFirstLine() {
        if(tagContainerLayout.getChildCount() == 0) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Usable width for tags. If dpToPx(16) is 48 and dpToPx(30) is 90, a 1080 px screen gives
        // 942.
        int softLimit = displayMetrics.widthPixels - Helper.dpToPx(16) - Helper.dpToPx(30);
        int length = 0;
        for (int i = 0; i < tagContainerLayout.getChildCount(); i++) {
            // Each tag adds its measured width plus a 4 dp gap, and the check subtracts the newest
            // gap. With a limit of 942, a gap of 12 and widths 400, 400, 200, the checked totals
            // are 400, 812 and 1024, so index 2 is returned. A first tag wider than the limit also
            // yields 0, the same as when all fit.
            int viewWidth = tagContainerLayout.getChildAt(i).getMeasuredWidth() + Helper.dpToPx(4);
            length += viewWidth;
            if((length - Helper.dpToPx(4)) > softLimit) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A count of 0 means everything fits, so the tags are held to one line and both the counter
     * and the collapse icon are hidden. Otherwise the counter is shown only while the collapse
     * icon is hidden, that is, in the collapsed state. With 5 tags and count 2 the counter reads
     * "+3". The text is posted so it changes after the layout callback that called this returns.
     */
    private void defineCollapseExpandState(int count) {
        if(count == 0) {
            tagContainerLayout.setMaxLines(1);
            tagContainerLayout.requestLayout();
            itemsOutFirstLine.setVisibility(View.GONE);
            collapseState.setVisibility(View.GONE);
        } else {
            if(collapseState.getVisibility() == View.GONE) {
                itemsOutFirstLine.setVisibility(View.VISIBLE);
            }
            int finalCount = expandedList.size() - count;
            new Handler().post(new Runnable() {
                @Override public void run() {
                    itemsOutFirstLine.setText(String.format("+%s", finalCount));
                }
            });
        }
    }

    /**
     * Replaces every tag with the display names from expandedList, in the same order.
     */
    private void setCustomTags() {
        List<String> listOfStringTags = new ArrayList<>();
        for(DeepHowUser user: expandedList) {
            listOfStringTags.add(user.getDisplayName());
        }
        tagContainerLayout.setTags(listOfStringTags);
    }

    private void initMessageListener() {
        message.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void afterTextChanged(Editable editable) {
                int messageLength = editable.toString().length();
                // Example: 20 typed characters show "+120".
                int charsLeft = 140 - messageLength;
                // No limit is applied here, so 150 characters show "+-10".
                charactersLeft.setText(String.format("+%s", charsLeft));
            }
        });
    }

    private void initRv() {
        usersRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; rows arrive from getOrganizationUsers. Select
        // appends the user to both lists, while deselect removes the first equal entry from each.
        // Both then refresh the rows, the button and the tags.
        usersAdapter = new ShareUsersAdapter(new ArrayList<>(), this, selectedUsersToShare, new OnUsersSelectListener() {
            @Override public void onUserSelect(DeepHowUser user) {
                selectedUsersToShare.add(user);
                usersAdapter.notifyDataSetChanged();
                setSendButtonState();
                expandedList.add(user);
                setCustomTags();
            }

            @Override public void onUserDeselect(DeepHowUser user) {
                selectedUsersToShare.remove(user);
                usersAdapter.notifyDataSetChanged();
                setSendButtonState();
                expandedList.remove(user);
                setCustomTags();
            }
        });
        usersRv.setAdapter(usersAdapter);
    }

    private void getOrganizationUsers() {
        progress.setVisibility(View.VISIBLE);
        // The organisation id is read from the saved string "user_organisation". On success the
        // users are appended to whatever the adapter already holds. On failure the request is only
        // logged, so the list stays empty.
        DeepHowApplication.getCommunicationsManager().getUsers(Helper.getSavedString(this , "user_organisation"), new ListUserNetworkCallback() {
            @Override public void onSuccess(List<DeepHowUser> users) {
                organizationUsers = users;
                progress.setVisibility(View.GONE);
                usersAdapter.users.addAll(organizationUsers);
                usersAdapter.notifyDataSetChanged();
            }

            @Override public void onFailed(String exception) {
                Log.d(TAG, "Users Request: " + exception);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void setSendButtonState() {
        // Sending requires at least one recipient and the loaded workflow. The dimmed alpha marks
        // the disabled state.
        if(selectedUsersToShare.size() > 0 && workflowVideo != null) {
            sendButton.setAlpha(1);
            sendButton.setEnabled(true);
        } else {
            sendButton.setAlpha((float) 0.2);
            sendButton.setEnabled(false);
        }
    }

    /**
     * Called by the debounced search watcher. An empty query restores the full list. Otherwise a
     * user matches when the query is a case-insensitive substring of the display name or email, so
     * "ann" matches "Joanna". Both branches scroll to the top and replace the adapter list in
     * place.
     */
    public void onUserSearch(String query) {
        if (query.isEmpty()) {
            usersRv.smoothScrollToPosition(0);
            usersAdapter.users.clear();
            usersAdapter.users.addAll(organizationUsers);
            usersAdapter.notifyDataSetChanged();
        } else {
            usersRv.smoothScrollToPosition(0);
            List<DeepHowUser> receivedList = new ArrayList<>();
            for (DeepHowUser tempContact: organizationUsers) {
                if (tempContact.getDisplayName().toLowerCase().contains(query.toLowerCase()) ||
                        tempContact.getEmail().toLowerCase().contains(query.toLowerCase())) {
                    receivedList.add(tempContact);
                }
            }
            usersAdapter.users.clear();
            usersAdapter.users.addAll(receivedList);
            usersAdapter.notifyDataSetChanged();
        }
    }

    private void sendNotificationsInBatch() {
        Helper.hideSoftKeyboard(this);

        // Disabled while the request runs so a second tap cannot send again; the message may be
        // empty.
        sendButton.setEnabled(false);
        sendNotificationProgress.setVisibility(View.VISIBLE);

        DeepHowApplication.getCommunicationsManager().uploadNotifications(selectedUsersToShare, message.getText().toString(), workflowVideo, new NetworkCallback() {
            @Override public void onSuccess() {
                notificationSent();
            }

            @Override public void onFailed(String exception) {
                Log.d(TAG, "Upload Notifications Request: " + exception);
                notificationFailed();
            }
        });
    }

    /**
     * Hides the toolbar, shows the confirmation and finishes after 2000 ms; the close icon on the
     * confirmation finishes sooner.
     */
    private void notificationSent() {
        sendNotificationProgress.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        succesLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Restores the title and hidden search field, as the back arrow does, and re-enables sending.
     * The selection is kept, so the user can retry.
     */
    private void notificationFailed() {
        sendNotificationProgress.setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
        isEditTextInflated = false;
        searchIcon.setVisibility(View.VISIBLE);
        screenTitle.setVisibility(View.VISIBLE);
        searchEdittext.setText("");
        searchEdittext.setVisibility(View.GONE);
        succesLayout.setVisibility(View.GONE);
        sendButton.setEnabled(true);
    }

    /**
     * Collapsed means one line and the +N counter. Expanded sets max lines to 0 and shows the
     * collapse icon instead. defineCollapseExpandState reads the collapse icon's visibility to
     * tell the two states apart.
     */
    private void changeStateToCollapsed() {
        tagContainerLayout.setMaxLines(1);
        tagContainerLayout.requestLayout();
        itemsOutFirstLine.setVisibility(View.VISIBLE);
        collapseState.setVisibility(View.GONE);
    }

    private void changeStateToExpanded() {
        tagContainerLayout.setMaxLines(0);
        tagContainerLayout.requestLayout();
        itemsOutFirstLine.setVisibility(View.GONE);
        collapseState.setVisibility(View.VISIBLE);
    }

    private void getFirestoreWorkflow() {
        // Success stores the workflow and re-checks the button, which cannot enable without it.
        // Failure closes the screen, since there is nothing to share.
        DeepHowApplication.getCommunicationsManager().getWorkflow(workflowId, new WorkflowNetworkCallback() {
            @Override public void onSuccess(WorkflowVideo video) {
                workflowVideo = video;
                setSendButtonState();
            }

            @Override public void onFailed(String exception) {
                Log.d(TAG, "Workflow Request: " + exception);
                finish();
            }
        });
    }

    private void defineSearchBehaviour() {
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (query.isEmpty()) {
                    // A search still waiting for typing to pause is dropped with its text.
                    mShareHandler.removeCallbacksAndMessages(null);
                    ShareWorkflowActivity.this.onUserSearch("");
                } else {
                    // Debounce: only search once typing pauses for 300 ms
                    lastKnownShareQuery = query;
                    mShareHandler.removeCallbacksAndMessages(null);
                    // Each keystroke cancels the pending run, and the run reads
                    // lastKnownShareQuery when it fires. Typing "an" then "ann" within 300 ms
                    // therefore yields one search for "ann".
                    mShareHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShareWorkflowActivity.this.onUserSearch(lastKnownShareQuery);
                        }
                    }, 300);

                }

            }
        });
    }
}
