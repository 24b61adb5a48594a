package com.fenvano.models;

/**
 * Playlist part of SkillsPlaylistResponse. Nothing reads it, so it has no fields.
 */
public class PlaylistResponse {
}
