/*
 * Shows notifications in a RecyclerView. Each row has the sender name, a read mark, a date, an
 * optional message and details of the attached WorkflowVideo. A notification is handled as a
 * NotificationFirebase or a NotificationAli, and binding casts it to that type to read the
 * creation time and the workflow. Clicking a row passes its notification to the listener, and
 * every bind also calls onNeedToFetchPoster with the row's position.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnNotificationInteractionListener;
import com.fenvano.models.Notification;
import com.fenvano.models.NotificationAli;
import com.fenvano.models.NotificationFirebase;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsVideoHolder> {
    public List<Notification> notifications = new ArrayList<>();
    private final Context context;
    private OnNotificationInteractionListener mListener;

    public NotificationsAdapter(List<Notification> list, Context context, OnNotificationInteractionListener onNotificationInteractionListener) {
        this.context = context;
        this.notifications = list;
        this.mListener = onNotificationInteractionListener;
    }

    @Override
    public NotificationsVideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_notification, viewGroup, false);
        return new NotificationsVideoHolder(inflate);
    }

    @Override
    public void onBindViewHolder(NotificationsVideoHolder holder, int position) {

        Notification notification = notifications.get(position);

        holder.name.setText(notification.getSenderName());

        // INVISIBLE keeps the bubble's space so read and unread rows line up. Both branches set
        // state because holders are recycled. A missing read flag counts as unread.
        if (Boolean.TRUE.equals(notification.getRead())) {
            holder.newBubble.setVisibility(View.INVISIBLE);
            holder.root.setBackgroundColor(Color.parseColor("#1E1F22"));
        } else {
            holder.newBubble.setVisibility(View.VISIBLE);
            holder.root.setBackgroundColor(Color.parseColor("#252528"));
        }

        // Both subtypes provide getCreatedAt with toDate, so the value is read after casting to
        // the concrete type.
        if (notification instanceof NotificationFirebase){
            holder.publishedDate.setText(Helper.convertTimeToTextLight(((NotificationFirebase) notification).getCreatedAt().toDate()));
        }else if (notification instanceof NotificationAli){
            holder.publishedDate.setText(Helper.convertTimeToTextLight(((NotificationAli) notification).getCreatedAt().toDate()));
        }

        // An empty message hides the note with GONE, which removes its space. getMessage must be
        // non-null, because isEmpty is called on it.
        if (notification.getMessage().isEmpty()) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(notification.getMessage());
        }
        // Any notification that is not a NotificationAli is cast to NotificationFirebase, so a
        // notification of any other type throws ClassCastException here.
        WorkflowVideo workflow;
        if (notification instanceof NotificationAli){
            workflow = ((NotificationAli) notification).getWorkflow();
        }else{
            workflow = ((NotificationFirebase) notification).getWorkflow();
        }
        Glide.with(context).load(workflow.getPoster()).into(holder.thumbnail);
        holder.title.setText(workflow.getTitle());
        // The workflow's duration text comes from Helper.getDuration, and its poster and title
        // come from the same workflow object.
        holder.duration.setText(Helper.getDuration(workflow.getVideoDuration()));
        // Exactly one step selects the singular string. Zero or three steps both use the plural,
        // as in "3 " followed by R.string.steps.
        if(workflow.getSteps().size() == 1){
            holder.steps.setText(workflow.getSteps().size() + " " + context.getString(R.string.step));
        }else{
            holder.steps.setText(workflow.getSteps().size() + " " + context.getString(R.string.steps));
        }

        // Set again on every bind, so a reused holder reports the notification it shows now.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNotificationClicked(notification);
            }
        });
        // Called on every bind, including re-binds while scrolling, so the listener can get
        // repeated requests for the same position.
        mListener.onNeedToFetchPoster(notification, position);
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds one row's views. ButterKnife.bind fills these fields by id, so the item_notification
     * layout must contain each id with a matching view type.
     */
    public static class NotificationsVideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.note)
        TextView note;
        @BindView(R.id.published_date)
        TextView publishedDate;
        @BindView(R.id.new_bubble)
        ImageView newBubble;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.avatar)
        CircleImageView avatar;
        @BindView(R.id.steps_number)
        TextView steps;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.root)
        ConstraintLayout root;
        @BindView(R.id.title)
        TextView title;

        public NotificationsVideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
