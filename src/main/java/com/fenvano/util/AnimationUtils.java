/*
 * Plays a staged banner animation on a step widget. The step layout widens from 1 px to its
 * measured width over one second, then a white background widens to that width minus 6 dp. Next
 * the title and number slide up from one view-height below, and after a two-second pause the
 * background and then the layout shrink back and are hidden. Each stage starts the next from its
 * end listener. The animators and the delay handler are static and shared by every widget, so
 * starting or hiding any widget stops whichever sequence last ran.
 */
package com.fenvano.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fenvano.models.StepLayoutWidget;

public class AnimationUtils {

    /**
     * Holds the delayed collapse so a restart or hide can drop it.
     */
    private static final Handler waitAnimationHandler = new Handler();
    /**
     * Static fields, so only the most recent layout and background animators can be cancelled.
     */
    private static ValueAnimator stepLayoutAnimation;
    private static ValueAnimator whiteBackgroundAnimation;

    /**
     * Listeners are removed before cancelling because ValueAnimator.cancel also fires
     * onAnimationEnd, which would otherwise chain straight into the next stage.
     */
    private static void clearAllPossibleExistingAnimation(StepLayoutWidget stepWidget) {
        stepWidget.stepLayout.clearAnimation();
        stepWidget.whiteBackground.clearAnimation();
        stepWidget.stepTitle.clearAnimation();
        stepWidget.stepNumber.clearAnimation();

        stepWidget.stepLayout.setAnimation(null);
        stepWidget.whiteBackground.setAnimation(null);
        stepWidget.stepTitle.setAnimation(null);
        stepWidget.stepNumber.setAnimation(null);
        // Drops any pending delayed collapse, so a stale banner cannot start collapsing the new
        // one. This comes after clearing the title, whose end listener posts that collapse.
        waitAnimationHandler.removeCallbacksAndMessages(null);
        if (stepLayoutAnimation != null) {
            stepLayoutAnimation.removeAllListeners();
            stepLayoutAnimation.cancel();
        }
        if (whiteBackgroundAnimation != null) {
            whiteBackgroundAnimation.removeAllListeners();
            whiteBackgroundAnimation.cancel();
        }
    }

    /**
     * Resets to the starting state: layout and background become GONE, and title and number become
     * INVISIBLE, which keeps their place in the layout. It then stops every running stage.
     */
    public static void hideAnimationItems(StepLayoutWidget stepWidget) {
        stepWidget.whiteBackground.setVisibility(View.GONE);
        stepWidget.stepLayout.setVisibility(View.GONE);
        stepWidget.stepTitle.setVisibility(View.INVISIBLE);
        stepWidget.stepNumber.setVisibility(View.INVISIBLE);

        clearAllPossibleExistingAnimation(stepWidget);
    }

    /**
     * Always restarts from the hidden state, so a call during a running sequence abandons that
     * sequence instead of overlapping it.
     */
    public static void animateStepLayout(StepLayoutWidget stepWidget) {
        hideAnimationItems(stepWidget);
        expandStepLayout(stepWidget);
    }

    private static void expandStepLayout(StepLayoutWidget stepWidget) {
        // Measures at the parent's exact height with an unconstrained width, so the target is the
        // content's own width rather than whatever width an earlier animation frame left in the
        // layout params.
        int parentHeight = ((View) stepWidget.stepLayout.getParent()).getHeight();
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        stepWidget.stepLayout.measure(widthSpec, heightSpec);
        int targetWidth = stepWidget.stepLayout.getMeasuredWidth();

        stepWidget.stepLayout.setVisibility(View.VISIBLE);
        // Each frame writes the animated value into the layout params width and requests layout,
        // so the view grows from 1 to targetWidth over 1000 ms.
        stepLayoutAnimation = ValueAnimator.ofInt(1, targetWidth);
        stepLayoutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = stepWidget.stepLayout.getLayoutParams();
                layoutParams.width = value;
                stepWidget.stepLayout.requestLayout();
            }
        });
        stepLayoutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                expandWhiteBackground(stepWidget);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        stepLayoutAnimation.setDuration(1000L);
        stepLayoutAnimation.start();
    }

    private static void expandWhiteBackground(StepLayoutWidget stepWidget) {
        int parentHeight = ((View) stepWidget.stepLayout.getParent()).getHeight();
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        stepWidget.stepLayout.measure(widthSpec, heightSpec);
        int targetWidth = stepWidget.stepLayout.getMeasuredWidth();

        stepWidget.whiteBackground.setVisibility(View.VISIBLE);
        // The background stops 6 dp short of the layout width as converted by Helper.dpToPx; if
        // that gives 12 px, a 240 px layout gives a 228 px target.
        whiteBackgroundAnimation = ValueAnimator.ofInt(1, targetWidth - Helper.dpToPx(6));
        whiteBackgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = stepWidget.whiteBackground.getLayoutParams();
                layoutParams.width = value;
                stepWidget.whiteBackground.requestLayout();
            }
        });
        whiteBackgroundAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                slideTextToTop(stepWidget);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        whiteBackgroundAnimation.setDuration(500L);
        whiteBackgroundAnimation.start();
    }

    private static void slideTextToTop(StepLayoutWidget stepWidget) {
        // Each text starts one view-height below its final place and moves up to offset 0;
        // fillAfter keeps it at the end position.
        TranslateAnimation slideStepTitle = new TranslateAnimation(0.0f, 0.0f, stepWidget.stepTitle.getHeight(), 0.0f);
        slideStepTitle.setDuration(500L);
        slideStepTitle.setFillAfter(true);
        slideStepTitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The two-second pause starts only when the title slide ends; the number's slide
                // has no listener and runs alongside it for the same 500 ms.
                waitAnimationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       collapseWhiteBackground(stepWidget);
                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        TranslateAnimation slideStepNumber = new TranslateAnimation(0.0f, 0.0f, stepWidget.stepNumber.getHeight(), 0.0f);
        slideStepNumber.setDuration(500L);
        slideStepNumber.setFillAfter(true);
        stepWidget.stepTitle.startAnimation(slideStepTitle);
        stepWidget.stepNumber.startAnimation(slideStepNumber);
        // Made visible here because hideAnimationItems left both INVISIBLE.
        stepWidget.stepTitle.setVisibility(View.VISIBLE);
        stepWidget.stepNumber.setVisibility(View.VISIBLE);
    }

    private static void collapseWhiteBackground(StepLayoutWidget stepWidget) {
        // Measures again instead of reading the current width, so the collapse starts from the
        // content's own width.
        int parentHeight = ((View) stepWidget.stepLayout.getParent()).getHeight();
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        stepWidget.stepLayout.measure(widthSpec, heightSpec);
        int targetWidth = stepWidget.stepLayout.getMeasuredWidth();

        stepWidget.whiteBackground.setVisibility(View.VISIBLE);
        // The expand range reversed: from the layout width minus 6 dp down to 1.
        whiteBackgroundAnimation = ValueAnimator.ofInt(targetWidth - Helper.dpToPx(6),1);
        whiteBackgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = stepWidget.whiteBackground.getLayoutParams();
                layoutParams.width = value;
                stepWidget.whiteBackground.requestLayout();
            }
        });
        whiteBackgroundAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // The background is hidden before the layout starts to shrink.
                stepWidget.whiteBackground.setVisibility(View.GONE);
                collapseStepLayout(stepWidget);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        whiteBackgroundAnimation.setDuration(500L);
        whiteBackgroundAnimation.start();
    }

    private static void collapseStepLayout(StepLayoutWidget stepWidget) {
        int parentHeight = ((View) stepWidget.stepLayout.getParent()).getHeight();
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        stepWidget.stepLayout.measure(widthSpec, heightSpec);
        int originalWidth = stepWidget.stepLayout.getMeasuredWidth();

        stepWidget.stepLayout.setVisibility(View.VISIBLE);
        // Shrinks the layout from its measured width to 1 over 500 ms, half as long as the expand.
        stepLayoutAnimation = ValueAnimator.ofInt(originalWidth, 1);
        stepLayoutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = stepWidget.stepLayout.getLayoutParams();
                layoutParams.width = value;
                stepWidget.stepLayout.requestLayout();
            }
        });
        stepLayoutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ends the sequence with the layout GONE, the same state hideAnimationItems sets,
                // so the next run starts from the same point.
                stepWidget.stepLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        stepLayoutAnimation.setDuration(500L);
        stepLayoutAnimation.start();
    }
}
