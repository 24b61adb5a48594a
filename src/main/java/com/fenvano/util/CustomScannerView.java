/*
 * Draws a barcode scanner's viewfinder: a dimmed mask over the whole view except a centred framing
 * rectangle, plus four L-shaped corner brackets just outside that rectangle. The IViewFinder
 * setters store colours and sizes in three Paint objects built by init, and several of those
 * setters have empty bodies. updateFramingRect works out the rectangle from the view size and
 * screen orientation. It runs on every size change and in setupViewFinder, and onDraw draws
 * nothing until it has run once.
 */
package com.fenvano.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenvano.R;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;

public class CustomScannerView extends View implements IViewFinder {
    private static final String TAG = "ViewFinderView";

    /**
     * Size ratios used by updateFramingRect; while mSquareViewFinder stays true only
     * SQUARE_DIMENSION_RATIO is reached, and the others serve the non-square branch.
     */
    private static final float LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.4f;
    /**
     * Pixels taken off the view size when a computed side would be larger than the view.
     */
    private static final int MIN_DIMENSION_DIFF = 50;
    private static final float PORTRAIT_WIDTH_RATIO = 0.75f;
    private static final float PORTRAIT_WIDTH_HEIGHT_RATIO = 0.75f;
    private static final float LANDSCAPE_HEIGHT_RATIO = 0.625f;
    private static final float SQUARE_DIMENSION_RATIO = 0.6875f;

    /**
     * getResources is usable here because field initializers run after super(context) inside each
     * constructor.
     */
    private final int mDefaultLaserColor = getResources().getColor(R.color.viewfinder_laser);
    private final int mDefaultMaskColor = Color.parseColor("#CC000000");
    private final int mDefaultBorderColor = Color.parseColor("#4A90E2");
    private final int mDefaultBorderStrokeWidth = Helper.dpToPx(2);
    private final int mDefaultBorderLineLength = Helper.dpToPx(80);

    private static final long ANIMATION_DELAY = 80l;
    /**
     * Pixel margin added around the framing rect for the area drawLaser invalidates.
     */
    private static final int POINT_SIZE = 10;

    protected Paint mLaserPaint;
    protected Paint mFinderMaskPaint;
    protected Paint mBorderPaint;
    protected int mBorderLineLength;
    protected boolean mSquareViewFinder = true;
    private Rect mFramingRect;
    /**
     * Alpha steps that make the laser pulse; scannerAlpha indexes this array and wraps from 7 back
     * to 0.
     */
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private int scannerAlpha;

    public CustomScannerView(Context context) {
        super(context);
        init();
    }

    public CustomScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors so the paints exist before any setter or onDraw uses them;
     * STROKE style makes drawLine use the stroke width.
     */
    private void init() {
        mLaserPaint = new Paint();
        mLaserPaint.setColor(mDefaultLaserColor);

        mFinderMaskPaint = new Paint();
        mFinderMaskPaint.setColor(mDefaultMaskColor);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(mDefaultBorderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mDefaultBorderStrokeWidth);

        mBorderLineLength = mDefaultBorderLineLength;
    }

    @Override
    public void setLaserColor(int laserColor) {
        mLaserPaint.setColor(laserColor);
    }

    @Override
    public void setMaskColor(int maskColor) {
        mFinderMaskPaint.setColor(maskColor);
    }

    @Override
    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
    }

    @Override
    public void setBorderStrokeWidth(int borderStrokeWidth) {
        mBorderPaint.setStrokeWidth(borderStrokeWidth);
    }

    @Override
    public void setBorderLineLength(int borderLineLength) {
        mBorderLineLength = borderLineLength;
    }

    @Override
    public void setBorderCornerRounded(boolean isBorderCornerRounded) {}

    @Override
    public void setBorderAlpha(float borderAlpha) {}

    @Override
    public void setBorderCornerRadius(int borderCornersRadius) {}

    @Override
    public void setViewFinderOffset(int offset) {}

    @Override
    public void setLaserEnabled(boolean isLaserEnabled) {}

    // The view finder is always square, whatever is requested
    @Override
    public void setSquareViewFinder(boolean isSquareViewFinder) {
        mSquareViewFinder = true;
    }

    @Override
    public void setupViewFinder() {
        // The rect is recomputed before invalidate, so the next onDraw uses the current view size.
        updateFramingRect();
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Null until updateFramingRect first runs; the draw helpers use the rect without checking.
        if (getFramingRect() == null) {
            return;
        }

        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
    }

    /**
     * Fills four bands around the framing rect: full width above it, left and right strips at its
     * height, and full width below it. For Rect(169,589,911,1331) that is everything above y=589,
     * left of x=169, from x=912 rightwards and from y=1332 down.
     */
    public void drawViewFinderMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect framingRect = getFramingRect();

        canvas.drawRect(0 , 0, width, framingRect.top, mFinderMaskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, mFinderMaskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, mFinderMaskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, mFinderMaskPaint);
    }

    /**
     * Each bracket is two lines of mBorderLineLength meeting at a point moved 30 px outward on
     * both axes from the rect's corner. With left 169, top 589 and a length of 80 px, the top-left
     * lines run from (139,559) to (139,639) and to (219,559).
     */
    public void drawViewFinderBorder(Canvas canvas) {
        Rect framingRect = getFramingRect();

        // top left
        canvas.drawLine(framingRect.left - 30, framingRect.top - 30, framingRect.left - 30, framingRect.top - 30 + mBorderLineLength, mBorderPaint); // vertical
        canvas.drawLine(framingRect.left - 30, framingRect.top - 30, framingRect.left - 30 + mBorderLineLength, framingRect.top - 30, mBorderPaint); // horizontal

        // bottom left
        canvas.drawLine(framingRect.left - 30, framingRect.bottom + 30, framingRect.left - 30, framingRect.bottom + 30 - mBorderLineLength, mBorderPaint); // vertical
        canvas.drawLine(framingRect.left - 30, framingRect.bottom + 30, framingRect.left - 30 + mBorderLineLength, framingRect.bottom + 30, mBorderPaint); // horizontal

        // top right
        canvas.drawLine(framingRect.right + 30, framingRect.top - 30, framingRect.right + 30, framingRect.top - 30 + mBorderLineLength, mBorderPaint); // vertical
        canvas.drawLine(framingRect.right + 30, framingRect.top - 30, framingRect.right + 30 - mBorderLineLength, framingRect.top - 30, mBorderPaint); // horizontal

        // bottom right
        canvas.drawLine(framingRect.right + 30, framingRect.bottom + 30, framingRect.right + 30, framingRect.bottom + 30 - mBorderLineLength, mBorderPaint); // vertical
        canvas.drawLine(framingRect.right + 30, framingRect.bottom + 30, framingRect.right + 30 - mBorderLineLength, framingRect.bottom + 30, mBorderPaint); // horizontal
    }
    /**
     * Each call draws at the current alpha, advances the index, then asks for the rect plus
     * POINT_SIZE on every side to be invalidated ANIMATION_DELAY ms later.
     */
    public void drawLaser(Canvas canvas) {
        // Draw a pulsing laser line through the middle of the framing rect
        Rect framingRect = getFramingRect();
        mLaserPaint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
        scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        // A 3 px band around the vertical middle: with top 589 and height 742 the middle is 960,
        // so the band covers y 959 to 961.
        int middle = framingRect.height() / 2 + framingRect.top;
        canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, mLaserPaint);

        postInvalidateDelayed(ANIMATION_DELAY, framingRect.left - POINT_SIZE,
                framingRect.top - POINT_SIZE,
                framingRect.right + POINT_SIZE,
                framingRect.bottom + POINT_SIZE);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        updateFramingRect();
    }

    /**
     * The square mode uses 0.6875 of the width in portrait, otherwise 0.6875 of the height. For a
     * 1080x1920 portrait view the side is 742 (742.5 truncated), left is (1080-742)/2 = 169 and
     * top is (1920-742)/2 = 589, giving Rect(169,589,911,1331).
     */
    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());
        int width;
        int height;

        int orientation = DisplayUtils.getScreenOrientation(getContext());

        if(mSquareViewFinder) {
            if(orientation != Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (getHeight() * SQUARE_DIMENSION_RATIO);
                height = width;
            } else {
                width = (int) (getWidth() * SQUARE_DIMENSION_RATIO);
                height = width;
            }
        } else {
            if(orientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * LANDSCAPE_HEIGHT_RATIO);
                width = (int) (LANDSCAPE_WIDTH_HEIGHT_RATIO * height);
            } else {
                width = (int) (getWidth() * PORTRAIT_WIDTH_RATIO);
                height = (int) (width * PORTRAIT_WIDTH_HEIGHT_RATIO);
            }
        }

        // Only a side larger than the view is cut, to the view size minus 50.
        if (width > getWidth()) {
            width = getWidth() - MIN_DIMENSION_DIFF;
        }

        if (height > getHeight()) {
            height = getHeight() - MIN_DIMENSION_DIFF;
        }

        // Integer division centres the rect, so an odd leftover pixel ends up on the right or
        // bottom.
        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 2;
        mFramingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
}
