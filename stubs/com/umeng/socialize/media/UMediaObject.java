package com.umeng.socialize.media;

/**
 * Stand-in for the share SDK: something shared along with the text, which can be reached at a
 * link.
 */
public interface UMediaObject {

    /** The link the media can be reached at. */
    String toUrl();
}
