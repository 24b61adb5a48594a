/*
 * Connects the five views of a share-user row to the holder's fields. The constructor finds each
 * view by id and required type, and unbind drops those references again. ButterKnife.bind in the
 * holder's constructor creates one instance per holder.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareUsersAdapter$UsersViewHolder_ViewBinding implements Unbinder {
  private ShareUsersAdapter.UsersViewHolder target;

  @UiThread
  public ShareUsersAdapter$UsersViewHolder_ViewBinding(ShareUsersAdapter.UsersViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another class makes this throw, and the message names the field.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.userCheckedState = Utils.findRequiredViewAsType(source, R.id.user_checked_state, "field 'userCheckedState'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareUsersAdapter.UsersViewHolder target = this.target;
    // A null target means unbind has already run, so a repeat call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.avatar = null;
    target.userCheckedState = null;
    target.userName = null;
    target.userEmail = null;
  }
}
