// A small working replacement for androidtagview's TagView (co.lujun.androidtagview), written from
// this app's calls: one tag showing its text and a cross.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Child 0 is the text, child 1 the cross. The position passed to the listener is this tag's index
 * in its TagContainerLayout at the time of the tap.
 */
public class TagView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text, OnTagClickListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (10 * density), (int) (4 * density), (int) (6 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#EEEEEE"));
        background.setCornerRadius(14 * density);
        setBackground(background);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine(true);
        addView(textView);

        TextView cross = new TextView(context);
        cross.setText("\u2715");
        cross.setTextColor(Color.parseColor("#666666"));
        cross.setPadding((int) (6 * density), 0, 0, 0);
        addView(cross);

        if (listener != null) {
            textView.setOnClickListener(view -> listener.onTagClick(position(), text));
            textView.setOnLongClickListener(view -> {
                listener.onTagLongClick(position(), text);
                return true;
            });
            cross.setOnClickListener(view -> listener.onTagCrossClick(position()));
        }
    }

    private int position() {
        return ((ViewGroup) getParent()).indexOfChild(this);
    }
}
