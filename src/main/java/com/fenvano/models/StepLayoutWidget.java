/*
 * Bundles four views of the step banner so they can be passed as one argument. The constructor
 * stores the given references, and the public fields let the animation code reach each view
 * directly.
 */
package com.fenvano.models;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the player's step banner, passed together to AnimationUtils.
 */
public class StepLayoutWidget {

    public ConstraintLayout stepLayout;
    public ImageView whiteBackground;
    public TextView stepTitle;
    public TextView stepNumber;

    public StepLayoutWidget(ConstraintLayout stepLayout, ImageView whiteBackground, TextView stepTitle, TextView stepNumber) {
        this.stepLayout = stepLayout;
        this.whiteBackground = whiteBackground;
        this.stepTitle = stepTitle;
        this.stepNumber = stepNumber;
    }
}
