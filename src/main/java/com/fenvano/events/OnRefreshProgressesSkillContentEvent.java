package com.fenvano.events;

/**
 * The progress of a skill's workflows may have changed and should be fetched again.
 */
public class OnRefreshProgressesSkillContentEvent {
}
