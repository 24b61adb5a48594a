// A small working replacement for androidtagview's TagContainerLayout (co.lujun.androidtagview),
// written from this app's calls: tags laid out left to right in wrapping rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Every tag is measured and placed, row after row, with 4dp between tags and between rows. With
 * maxLines above 0 the height holds only that many rows, so the later rows are clipped.
 */
public class TagContainerLayout extends ViewGroup {

    private final int spacing;
    private int maxLines;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the spacing is set here, fixed at 4dp, and the XML attributes are left to
        // ViewGroup, whereas the library's layout reads its own attributes (intervals, max lines,
        // tag colours) from attrs.
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addView(new TagView(getContext(), tag, onTagClickListener));
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * 0 shows every row.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(available, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        List<Integer> rowHeights = new ArrayList<>();
        int rowWidth = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            if (rowHeights.isEmpty() || rowWidth + spacing + child.getMeasuredWidth() > available) {
                rowHeights.add(child.getMeasuredHeight());
                rowWidth = child.getMeasuredWidth();
            } else {
                int last = rowHeights.size() - 1;
                rowHeights.set(last, Math.max(rowHeights.get(last), child.getMeasuredHeight()));
                rowWidth += spacing + child.getMeasuredWidth();
            }
            widest = Math.max(widest, rowWidth);
        }
        int shownRows = maxLines == 0 ? rowHeights.size() : Math.min(maxLines, rowHeights.size());
        int shownHeight = 0;
        for (int i = 0; i < shownRows; i++) {
            shownHeight += (i > 0 ? spacing : 0) + rowHeights.get(i);
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Each row always starts at the left padding, while the library's layout also has a gravity
     * setting that centres or right-aligns its rows.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x - getPaddingLeft() + child.getMeasuredWidth() > available) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
