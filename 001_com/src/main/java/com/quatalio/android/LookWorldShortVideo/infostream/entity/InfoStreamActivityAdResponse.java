package com.quatalio.android.LookWorldShortVideo.infostream.entity;

/**
 * The activity ads the server offers; the info stream keeps an empty one until it has any.
 */
public class InfoStreamActivityAdResponse {
}
