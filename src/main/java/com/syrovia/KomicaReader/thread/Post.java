/*
 * Holds one thread-opening post built by ThreadPage: image link, thumbnail URL, composed display
 * text, reply-page URL, and the replies that follow it.
 */
package com.syrovia.KomicaReader.thread;

import java.util.ArrayList;

public class Post {
    public String link;
    public String text;
    public String replyUrl;
    public String imageUrl;
    /**
     * Starts empty and is filled by the parser in page order.
     */
    public ArrayList replies;

    public Post(String postLink, String postImgUrl, String text, String postReplyUrl) {
        super();
        this.link = postLink;
        this.text = text;
        this.replyUrl = postReplyUrl;
        this.imageUrl = postImgUrl;
        this.replies = new ArrayList();
    }
}
