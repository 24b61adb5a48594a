/*
 * Lists subtitle choices, marking the chosen one with a visible check icon and white text and
 * leaving the others grey with the icon hidden. The selection is a language string, and an empty
 * string stands for the entry whose language is null, which is labelled with R.string.off. Tapping
 * a row's language text updates the selection, redraws every row, then reports the subtitle, the
 * new selection and the row position to the listener. setSelectedItem changes the selection
 * without redrawing, so its caller must notify the adapter.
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

import com.fenvano.R;
import com.fenvano.listeners.OnSubtitleInteractionListener;
import com.fenvano.models.Subtitle;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class SubtitlesAdapter extends RecyclerView.Adapter<SubtitlesAdapter.SubtitlesViewHolder> {


  public List<Subtitle> subtitles = new ArrayList<>();
  /**
   * Must not be null: onBindViewHolder calls equals and isEmpty on it, so a null from the
   * constructor or setSelectedItem throws on the next bind.
   */
  private String selectedLanguage = "";
  private final Context context;
  private OnSubtitleInteractionListener mListener;

  public SubtitlesAdapter(List<Subtitle> list, String selectedItem, Context context, OnSubtitleInteractionListener listener) {
    this.context = context;
    this.subtitles = list;
    this.mListener = listener;
    this.selectedLanguage = selectedItem;
  }

  public void setSelectedItem(String selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
  }

  @Override
  public SubtitlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater
      .from(context)
      .inflate(R.layout.item_subtitle, parent, false);
    return new SubtitlesViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull SubtitlesViewHolder holder, int position) {

    Subtitle subtitle = subtitles.get(position);
    if (subtitle.getLanguage() == null)
      holder.language.setText(context.getString(R.string.off));
    else
      holder.language.setText(subtitle.getLanguageName());

    // Example: a selection of "" matches only the null-language row, and a selection equal to a
    // row's getLanguage value matches that row.
    if (selectedLanguage.equals(subtitle.getLanguage()) || (selectedLanguage.isEmpty() && subtitle.getLanguage() == null)) {
      changeSubtitleStatus(holder, true);
    } else
      changeSubtitleStatus(holder, false);


    holder.language.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (subtitle.getLanguage() == null)
          selectedLanguage = "";
        else
          selectedLanguage = subtitle.getLanguage();

        // Every row is redrawn because the previously checked row, at any position, must lose its
        // check.
        notifyDataSetChanged();

        mListener.onSubtitleChanged(subtitle, selectedLanguage, position);
      }
    });


    // The first row gets 17dp on top, the last row 2dp on top and 150dp below, and the others 2dp
    // on top. A one-item list takes only the first branch, so it gets no bottom margin.
    if (position == 0) {
      ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(17), 0, 0);
      holder.root.requestLayout();
    } else if (position == subtitles.size() - 1) {
      ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, Helper.dpToPx(150));
      holder.root.requestLayout();
    } else {
      ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(2), 0, 0);
      holder.root.requestLayout();
    }

  }

  /**
   * true shows the check and white text, false hides the check and greys the text.
   */
  private void changeSubtitleStatus(@NonNull SubtitlesViewHolder holder, boolean status) {
    if (!status) {
      holder.languageCheck.setVisibility(View.GONE);
      holder.language.setTextColor(Color.parseColor("#919191"));
    } else {
      holder.languageCheck.setVisibility(View.VISIBLE);
      holder.language.setTextColor(Color.parseColor("#FFFFFF"));
    }
  }

  @Override
  public int getItemCount() {
    return subtitles.size();
  }

  public static class SubtitlesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.language_check)
    ImageView languageCheck;
    @BindView(R.id.root)
    ConstraintLayout root;

    public SubtitlesViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }


}
