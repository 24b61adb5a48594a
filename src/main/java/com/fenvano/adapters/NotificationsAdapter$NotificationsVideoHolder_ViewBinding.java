/*
 * Binds the ten views of a NotificationsVideoHolder row by id, checking each one's type, and
 * releases them in unbind. avatar must be a CircleImageView, so the row layout must use that
 * widget under R.id.avatar. unbind clears target first and throws if it is already clear, which
 * allows one call per binding.
 */
package com.fenvano.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvano.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationsAdapter$NotificationsVideoHolder_ViewBinding implements Unbinder {
  private NotificationsAdapter.NotificationsVideoHolder target;

  public NotificationsAdapter$NotificationsVideoHolder_ViewBinding(
      NotificationsAdapter.NotificationsVideoHolder target, View source) {
    this.target = target;

    // Each lookup fails on a missing id or a wrong view type and puts the quoted field name in the
    // error. Once the constructor returns, every field is set.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.steps = Utils.findRequiredViewAsType(source, R.id.steps_number, "field 'steps'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.newBubble = Utils.findRequiredViewAsType(source, R.id.new_bubble, "field 'newBubble'", ImageView.class);
    target.publishedDate = Utils.findRequiredViewAsType(source, R.id.published_date, "field 'publishedDate'", TextView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    NotificationsAdapter.NotificationsVideoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.title = null;
    target.root = null;
    target.duration = null;
    target.steps = null;
    target.avatar = null;
    target.name = null;
    target.newBubble = null;
    target.publishedDate = null;
    target.note = null;
    target.thumbnail = null;
  }
}
