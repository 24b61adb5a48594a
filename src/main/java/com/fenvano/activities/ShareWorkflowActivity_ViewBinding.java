/*
 * Finds each view of ShareWorkflowActivity by id and assigns it to the matching field, then sets
 * those fields back to null on unbind. The one-argument constructor searches the activity window's
 * decor view, and the two-argument one searches any given root view. Each lookup throws when the
 * id is missing from the layout or the view has another type.
 */
package com.fenvano.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.fenvano.R;

public class ShareWorkflowActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private ShareWorkflowActivity target;

  public ShareWorkflowActivity_ViewBinding(ShareWorkflowActivity target) {
    // Searches the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShareWorkflowActivity_ViewBinding(ShareWorkflowActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a lookup fails.
    target.usersRv = Utils.findRequiredViewAsType(source, R.id.users, "field 'usersRv'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendButton'", Button.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.charactersLeft = Utils.findRequiredViewAsType(source, R.id.characters_left, "field 'charactersLeft'", TextView.class);
    target.succesLayout = Utils.findRequiredViewAsType(source, R.id.success_layout, "field 'succesLayout'", ConstraintLayout.class);
    target.sendNotificationProgress = Utils.findRequiredViewAsType(source, R.id.send_notif_progress, "field 'sendNotificationProgress'", ProgressBar.class);
    target.closeConfirmation = Utils.findRequiredViewAsType(source, R.id.close_confirmation, "field 'closeConfirmation'", ImageView.class);
    target.tagContainerLayout = Utils.findRequiredViewAsType(source, R.id.tag_container, "field 'tagContainerLayout'", TagContainerLayout.class);
    target.collapseState = Utils.findRequiredViewAsType(source, R.id.collapse_expand, "field 'collapseState'", ImageView.class);
    target.itemsOutFirstLine = Utils.findRequiredViewAsType(source, R.id.items_out_first_line, "field 'itemsOutFirstLine'", TextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    target.searchEdittext = Utils.findRequiredViewAsType(source, R.id.search_edittext_share, "field 'searchEdittext'", EditText.class);
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.screenTitle, "field 'screenTitle'", TextView.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.backArrow, "field 'backArrow'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShareWorkflowActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first, so this object no longer refers to the activity.
    this.target = null;

    // After this, activity code that touches these fields sees null.
    target.usersRv = null;
    target.progress = null;
    target.sendButton = null;
    target.message = null;
    target.charactersLeft = null;
    target.succesLayout = null;
    target.sendNotificationProgress = null;
    target.closeConfirmation = null;
    target.tagContainerLayout = null;
    target.collapseState = null;
    target.itemsOutFirstLine = null;
    target.searchIcon = null;
    target.searchEdittext = null;
    target.screenTitle = null;
    target.backArrow = null;
    target.toolbar = null;
  }
}
