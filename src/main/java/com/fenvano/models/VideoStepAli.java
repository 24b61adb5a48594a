package com.fenvano.models;

/**
 * The step as the Alibaba Cloud backend stores it; it has no fields beyond VideoStep.
 */
public class VideoStepAli extends VideoStep {
}
