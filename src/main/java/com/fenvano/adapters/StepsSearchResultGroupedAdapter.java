/*
 * Shows search hits grouped by video step. Each row holds a zero-padded step number, the step
 * title and a horizontal nested list of matching transcriptions, run by its own
 * StepsSearchResultAdapter. Taps inside that nested list are routed out through the two
 * constructor listeners: a transcription tap becomes a step change plus a seek to that
 * transcription's start time, and URL requests are forwarded unchanged. Call setSearchedWord
 * before rows bind, because each bind hands the current word to the nested adapter.
 */
package com.fenvano.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.listeners.OnChangeAndSeekStepListener;
import com.fenvano.listeners.OnHttpUrlGetListener;
import com.fenvano.listeners.OnSearchResultListener;
import com.fenvano.models.SearchResult;
import com.fenvano.models.Transcriptions;
import com.fenvano.models.VideoStep;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class StepsSearchResultGroupedAdapter extends RecyclerView.Adapter<StepsSearchResultGroupedAdapter.SearchResultViewHolder> {


  /**
   * The constructor replaces this empty default with the caller's list itself, so later changes to
   * that list reach the screen only after a notify call.
   */
  public List<SearchResult> searchResults = new ArrayList<>();
  private final Context context;
  private OnChangeAndSeekStepListener mListener;
  private OnHttpUrlGetListener mHttpLinkListener;
  private String searchedWord;


  public StepsSearchResultGroupedAdapter(List<SearchResult> list, Context context, OnChangeAndSeekStepListener listener, OnHttpUrlGetListener httpUrlGetListener) {
    this.context = context;
    this.searchResults = list;
    this.mListener = listener;
    this.mHttpLinkListener = httpUrlGetListener;

  }

  public void setSearchedWord(String searchedWord) {
    this.searchedWord = searchedWord;
  }

  @Override
  public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater
      .from(context)
      .inflate(R.layout.item_search_result_grouped, parent, false);
    return new SearchResultViewHolder(view);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {

    SearchResult searchResult = searchResults.get(position);

    String stepNumber = String.valueOf(searchResult.getStepNumber());

    // Pads single digits, so step 7 shows "07" while step 12 shows "12".
    if (searchResult.getStepNumber() <= 9)
      stepNumber = "0" + searchResult.getStepNumber();

    holder.stepNumber.setText(stepNumber);
    holder.stepTitle.setText(searchResult.getStepName());


    // A new layout manager and nested adapter are built on every bind, so a recycled row never
    // keeps the transcriptions of its previous result.
    holder.transcriptionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    StepsSearchResultAdapter adapter = new StepsSearchResultAdapter(searchResult.getMatchingTranscriptions(), context, searchedWord, searchResult.getCompleteStep(), new OnSearchResultListener() {
      @Override
      public void onTapSearchResult(Transcriptions transcription) {
        // The step number comes from this row's result, captured when the row was bound, and the
        // start time is passed on as an int.
        mListener.onChangeAndSeekStep(searchResult.getStepNumber(), transcription.getStartTime().intValue());

      }

      @Override
      public void onGetHttpUrl(VideoStep step, String httpLink, int inStepNumber) {
        mHttpLinkListener.onGetHttpUrl(step, httpLink, inStepNumber);
      }
    });
    holder.transcriptionList.setAdapter(adapter);


    // The last row gets an 80dp bottom margin and the others 8dp. Both branches set all margins
    // because a recycled row keeps the layout params of the position it last showed.
    if (position == searchResults.size() - 1) {
      ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(16), 0, Helper.dpToPx(80));
      holder.root.requestLayout();
    } else {
      ((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).setMargins(0, Helper.dpToPx(16), 0, Helper.dpToPx(8));
      holder.root.requestLayout();
    }

  }


  @Override
  public int getItemCount() {
    return searchResults.size();
  }

  /**
   * The constructor's ButterKnife.bind call fills the four annotated fields from the inflated row.
   */
  public static class SearchResultViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root)
    ConstraintLayout root;
    @BindView(R.id.step_number)
    TextView stepNumber;
    @BindView(R.id.step_title)
    TextView stepTitle;
    @BindView(R.id.transcriptions_list)
    RecyclerView transcriptionList;

    public SearchResultViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }


}
