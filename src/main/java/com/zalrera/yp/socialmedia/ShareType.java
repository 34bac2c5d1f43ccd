/*
 * Selects the content that ShareHelper shares and tracks.
 */
package com.zalrera.yp.socialmedia;

public enum ShareType {
    BUSINESS, APP, MOVIE, REVIEW
}
