package com.zalritix.istouch.client.screenmoving.window.adapter;

/**
 * Only declared as a field type (ChatRoomActivity, ChatRoomVideoPlayer); nothing builds or uses
 * one.
 */
public class VideoInfoAdapter {
}
