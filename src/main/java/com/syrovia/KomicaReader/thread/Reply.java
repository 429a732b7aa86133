/*
 * Holds one reply attached to a Post: image link, thumbnail URL and composed display text, without
 * a reply-page URL or replies of its own.
 */
package com.syrovia.KomicaReader.thread;

public class Reply {
    public String link;
    public String text;
    public String imageUrl;

    public Reply(String postLink, String postImgUrl, String text) {
        this.link = postLink;
        this.text = text;
        this.imageUrl = postImgUrl;
    }
}
