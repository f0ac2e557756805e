/*
 * A plain holder of three strings, with no parsing of its own.
 */
package com.solrovia.nsaba.entity;

/** The server's answer to a Facebook upload. */
public class ShareImageInfo {
    public String result;
    public String message;
    public String facebookAlbumKey;
}
