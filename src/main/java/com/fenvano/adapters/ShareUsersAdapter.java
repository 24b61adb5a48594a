/*
 * Lists users that can be picked for sharing and shows which ones are already picked. The adapter
 * reads the selection from a list it shares with its caller and compares users with contains, but
 * it never edits that list. Taps on a row's check icon go to the listener as select or deselect
 * requests, and the row changes only after the caller updates the list and refreshes the adapter.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvano.R;
import com.fenvano.listeners.OnUsersSelectListener;
import com.fenvano.models.DeepHowUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareUsersAdapter extends RecyclerView.Adapter<ShareUsersAdapter.UsersViewHolder> {
    public List<DeepHowUser> users = new ArrayList<>();
    private final Context context;
    private List<DeepHowUser> selectedUsers = new ArrayList<>();
    private OnUsersSelectListener mListener;

    public ShareUsersAdapter(List<DeepHowUser> users,
                             Context context,
                             List<DeepHowUser> selectedUsers,
                             OnUsersSelectListener listener) {
        this.context = context;
        // Both lists are stored as the references given, so changes the caller makes show up on
        // the next bind.
        this.users = users;
        this.selectedUsers = selectedUsers;
        mListener = listener;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_user, parent, false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        DeepHowUser user = users.get(position);
        String email = user.getEmail();
        // An address containing the fixed domain shows only the part before it, so a name followed
        // by that domain displays as just the name. Other addresses are shown whole.
        if (email.contains("@company.example")) {
            email = email.split("@company.example")[0];
            holder.userEmail.setText(email);
        } else {
            holder.userEmail.setText(user.getEmail());
        }
        holder.userName.setText(user.getDisplayName());
        Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.ic_avatar).into(holder.avatar);
        // contains relies on DeepHowUser equality, so a selected entry is highlighted only if it
        // matches a listed user by equals.
        if (selectedUsers.contains(user)) {
            holder.root.setBackgroundColor(Color.parseColor("#252528"));
            holder.userCheckedState.setImageResource(R.drawable.ic_user_checked);
        } else {
            holder.root.setBackgroundColor(Color.parseColor("#1E1F22"));
            holder.userCheckedState.setImageResource(R.drawable.ic_user_unchecked);
        }

        holder.userCheckedState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is made at tap time, so the request follows the current list contents
                // rather than the state when the row was drawn.
                if (selectedUsers.contains(user)) {
                    mListener.onUserDeselect(user);
                } else {
                    mListener.onUserSelect(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root)
        ConstraintLayout root;
        @BindView(R.id.avatar)
        CircleImageView avatar;
        @BindView(R.id.user_checked_state)
        ImageView userCheckedState;
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.user_email)
        TextView userEmail;

        public UsersViewHolder(@NonNull View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
