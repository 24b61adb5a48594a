/*
 * Lists transcription sentences that contain a searched word, each with its start time, a
 * thumbnail and the word highlighted. After the text is set, posted runnables wait for layout.
 * They shorten the sentence so the match falls within the visible lines, add ellipses, and then
 * highlight every occurrence. The thumbnail is chosen from completeStep's thumbnail list, using
 * the transcription's start time as the index. A tap on a row passes its transcription to the
 * OnSearchResultListener.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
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
import com.fenvano.listeners.OnSearchResultListener;
import com.fenvano.models.Transcriptions;
import com.fenvano.models.VideoStep;
import com.fenvano.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class StepsSearchResultAdapter extends RecyclerView.Adapter<StepsSearchResultAdapter.SearchResultViewHolder> {
    public List<Transcriptions> transcriptions = new ArrayList<>();

    private final Context context;
    private OnSearchResultListener mListener;
    private String searchedWord;
    private VideoStep completeStep;

    public StepsSearchResultAdapter(List<Transcriptions> transcriptions, Context context, String searchedWord, VideoStep completeStep, OnSearchResultListener mListener) {
        this.context = context;
        this.transcriptions = transcriptions;
        this.searchedWord = searchedWord;
        this.completeStep = completeStep;
        this.mListener = mListener;

    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result_list, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchResultViewHolder holder, final int position) {
        final Transcriptions currentTranscription = transcriptions.get(position);
        holder.title.setText(currentTranscription.getSentence());
        holder.duration.setText(Helper.getDuration(currentTranscription.getStartTime().intValue()));
        // Posting delays this work until the TextView has a layout; getVisibleText returns null
        // before one exists.
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                String visibleText;
                try {
                    visibleText = getVisibleText(holder.title);
                } catch (Exception e) {
                    // When the visible part cannot be measured, the whole text counts as visible.
                    visibleText = holder.title.getText().toString();
                }
                // The match lies past the visible lines, so the text is restarted half a visible
                // length before it. Example: 80 visible characters and the match at index 120 give
                // length 40, so the text becomes "..." plus the sentence from index 80. After
                // relayout, a second post cuts any remaining overflow, replacing the last three
                // visible characters with "...".
                if (!visibleText.toLowerCase().contains(searchedWord.toLowerCase())) {
                    int length = visibleText.length() / 2;
                    int oldIndex = holder.title.getText().toString().toLowerCase().indexOf(searchedWord.toLowerCase());
                    String finalResult = "..." + holder.title.getText().toString().substring(oldIndex - length);
                    holder.title.setText(finalResult);
                    holder.title.post(new Runnable() {
                        @Override
                        public void run() {
                            String visibleTextAgain = getVisibleText(holder.title);
                            if (!visibleTextAgain.equals(holder.title.getText().toString())) {
                                holder.title.setText(visibleTextAgain.substring(0, visibleTextAgain.length() - 3) + "...");
                            }
                        }
                    });
                } else {
                    // The match is already visible; only an overflowing text is cut to its visible
                    // part, with its last three characters replaced by "...".
                    if (!visibleText.equals(holder.title.getText().toString())) {
                        holder.title.setText(visibleText.substring(0, visibleText.length() - 3) + "...");

                    }
                }
                // Queued after the trimming post above, so the highlight is applied to the final
                // text; a later setText would drop the spans.
                holder.title.post(new Runnable() {
                    @Override
                    public void run() {
                        setHighLightedText(holder.title, searchedWord);
                    }
                });

            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTapSearchResult(currentTranscription);
            }
        });
        // The start time's intValue indexes the step's thumbnail list; start time 12, for example,
        // needs at least 13 entries. A shorter list means no image is loaded for this row.
        if (completeStep.getThumbnails().size() > currentTranscription.getStartTime().intValue()) {
            String thumbnail = completeStep.getThumbnails().get(currentTranscription.getStartTime().intValue());
            mListener.onGetHttpUrl(completeStep, thumbnail, currentTranscription.getStartTime().intValue());
            Glide.with(context).load(completeStep.getThumbnails().get(currentTranscription.getStartTime().intValue())).into(holder.thumbnail);
        }
    }

    /**
     * Returns the text up to the end of the last laid-out line, at most the allowed lines. Returns
     * null when the view is null, has no text or is not laid out yet.
     */
    public static String getVisibleText(TextView textView) {
        // For example, maxLines 2 with a 5-line layout returns text up to the end of line index 1.
        // With no line limit, the minimum picks the last laid-out line.
        if (textView != null && !TextUtils.isEmpty(textView.getText())) {
            Layout layout = textView.getLayout();
            if (layout != null) {
                int visibleLength = layout.getLineEnd(Math.min(textView.getMaxLines(), layout.getLineCount()) - 1);
                return textView.getText().toString().substring(0, visibleLength);
            }
        }
        return null;
    }

    public void setHighLightedText(TextView tv, String textToHighlight) {
        String tvt = tv.getText().toString();
        int ofe = tvt.toLowerCase().indexOf(textToHighlight.toLowerCase(), 0);
        Spannable wordToSpan = new SpannableString(tv.getText());
        // Each search starts one past the previous match, so overlapping matches are all marked:
        // "aa" in "aaa" gets spans 0–2 and 1–3. The view is given the growing spannable after each
        // match.
        for (int ofs = 0; ofs < tvt.length() && ofe != -1; ofs = ofe + 1) {
            ofe = tvt.toLowerCase().indexOf(textToHighlight.toLowerCase(), ofs);
            if (ofe == -1)
                break;
            else {
                wordToSpan.setSpan(new BackgroundColorSpan(Color.parseColor("#315488")), ofe, ofe + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return transcriptions.size();
    }

    /**
     * Holds the four views of one result row, bound by ButterKnife in the constructor.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root)
        ConstraintLayout root;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
