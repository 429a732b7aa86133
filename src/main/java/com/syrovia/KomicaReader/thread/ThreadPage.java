/*
 * Turns a jsoup Document of an imageboard thread page into a ThreadPage holding the reply form's
 * action URL and field names, the previous and next page URLs, and the thread's posts. parse picks
 * the page layout, then parseModern or parseFutaba reads the page in document order. Each parser
 * adds a Post for every thread opener it finds and attaches each reply to the most recently added
 * Post. Because of this, the first entry the loop turns into a post or reply must be a thread
 * opener.
 */
package com.syrovia.KomicaReader.thread;

import com.syrovia.KomicaReader.DebugLog;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ThreadPage {
    public String nextPageUrl;
    public String prevPageUrl;
    /**
     * These stay empty strings when the page has no matching input, and only parseModern fills the
     * four field names.
     */
    public String restoId = "";
    public String nameFieldName = "";
    public String emailFieldName = "";
    public String subjectFieldName = "";
    public String commentFieldName = "";
    public String formUrl;
    /**
     * Set to true only by parseFutaba, so callers can tell which layout produced the page.
     */
    public boolean isFutaba = false;
    /**
     * Holds Post objects in the order they appear on the page.
     */
    public ArrayList posts = new ArrayList();

    /**
     * Returns null when neither layout is detected, so callers must check the result.
     */
    public static ThreadPage parse(Document doc) {
        ThreadPage content = null;
        // The modern test runs first, so a page that has both these classes and blockquotes is
        // parsed as modern.
        if (!doc.select(".threadpost,.reply").isEmpty()) {
            content = ThreadPage.parseModern(doc);
        }
        else if (!doc.select("blockquote").isEmpty()) {
            content = ThreadPage.parseFutaba(doc);
        }
        else {
            DebugLog.logDebug("Content.parse", "Unsupported doc format");
        }
        return content;
    }

    public static ThreadPage parseModern(Document doc) {
        ThreadPage content = new ThreadPage();
        // Needs at least one form on the page, since first() is dereferenced directly. abs:action
        // resolves the action against the document's base URI.
        content.formUrl = doc.select("form").first().attr("abs:action");
        Elements items = doc.select(".threadpost,.reply");
        // Each form input is optional. When it is missing, the matching field keeps its empty
        // default.
        if (!doc.select("input[name=resto]").isEmpty()) {
            content.restoId = doc.select("input[name=resto]").first().attr("value");
        }
        if (!doc.select("input[id=fname]").isEmpty()) {
            content.nameFieldName = doc.select("input[id=fname]").first().attr("name");
        }
        if (!doc.select("input[id=femail]").isEmpty()) {
            content.emailFieldName = doc.select("input[id=femail]").first().attr("name");
        }
        if (!doc.select("input[id=fsub]").isEmpty()) {
            content.subjectFieldName = doc.select("input[id=fsub]").first().attr("name");
        }
        if (!doc.select("input[id=fcom]").isEmpty()) {
            content.commentFieldName = doc.select("input[id=fcom]").first().attr("name");
        }
        String prevUrl = null;
        String nextUrl = null;
        // Matches any of several page-button labels. The button's grandparent is taken as the form
        // whose action is the previous page URL.
        if (!doc.select("input[value=\u524d\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0a\u4e00\u9801],input[value=\u524d\u4e00\u9801],input[value=\u524d\u306e\u30da\u30fc\u30b8]").isEmpty()) {
            prevUrl = doc.select("input[value=\u524d\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0a\u4e00\u9801],input[value=\u524d\u4e00\u9801],input[value=\u524d\u306e\u30da\u30fc\u30b8]").first().parent().parent().attr("abs:action");
        }
        if (!doc.select("input[value=\u6b21\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0b\u4e00\u9801],input[value=\u6b21\u306e\u30da\u30fc\u30b8]").isEmpty()) {
            nextUrl = doc.select("input[value=\u6b21\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0b\u4e00\u9801],input[value=\u6b21\u306e\u30da\u30fc\u30b8]").first().parent().parent().attr("abs:action");
        }
        // The rel=prev and rel=next links are fallbacks used only when no button was found, and
        // either URL may stay null.
        if (prevUrl == null && !doc.select("a[rel=prev]").isEmpty()) { prevUrl = doc.select("a[rel=prev]").first().attr("abs:href"); }
        if (nextUrl == null && !doc.select("a[rel=next]").isEmpty()) { nextUrl = doc.select("a[rel=next]").first().attr("abs:href"); }
        content.prevPageUrl = prevUrl;
        content.nextPageUrl = nextUrl;
        DebugLog.logDebug("kreader", "pixmicat:" + prevUrl + "," + nextUrl);
        for (Element n : items) {
            // hover previews duplicate existing replies
            if (n.className().equals("tooltip reply")) {
                continue;
            }
            String postReplyUrl = null;
            // Only thread openers are expected to carry a .qlink, the link to their reply page,
            // and one must be present.
            if (n.className().equals("threadpost") || n.className().equals("threadpost reply")) {
                postReplyUrl = n.select(".qlink").first().attr("abs:href");
            }
            // Every "r" in the id is replaced, so "r123" becomes "No.123".
            String postNum = n.attr("id").replace("r", "No.");
            if (n.parent().className().equals("grid")) {
                n = n.parent();
            }
            String postImgUrl = null;
            String postLink = null;
            // Takes the first link whose href ends in gif, png, jpg or jpeg, ignoring case.
            if (!n.select("a[href~=(?i)\\.(gif|png|jpe?g)]").isEmpty()) {
                postLink = n.select("a[href~=(?i)\\.(gif|png|jpe?g)]").first().attr("abs:href");
            }
            String postTitle = n.select(".title").first().text();
            n.select(".name").first().text();
            String postText = null;
            if (!n.select(".quote").isEmpty()) {
                // text() collapses whitespace, so a literal backslash-n is added after each br and
                // turned into a real newline below. This changes the Document itself.
                n.select(".quote").select("br").append("\\n");
                postText = n.select(".quote").first().text().replace("\\n", "\n");
            }
            if (!n.select(".img").isEmpty()) {
                postImgUrl = n.select(".img").first().attr("abs:src");
            }
            String postCountry = null;
            // The .warn_txt2 text is added below a blank line, and only for thread openers.
            if (!n.select(".warn_txt2").isEmpty()) {
                postCountry = n.select(".warn_txt2").first().text();
            }
            // Class names are compared exactly. Anything else that is not a tooltip becomes a
            // Reply.
            if (n.className().equals("threadpost") || n.className().equals("grid") || n.className().equals("threadpost reply")) {
                // The text has the form "No.123 Title", a blank line, then the body, for example
                // "No.123 Hello\n\nfirst line\nsecond line".
                Post post = new Post(postLink, postImgUrl, String.format("%s %s\n\n%s", postNum, postTitle, postText) + ((postCountry != null) ? "\n\n" + postCountry : ""), postReplyUrl);
                content.posts.add(post);
                continue;
            }
            Reply reply = new Reply(postLink, postImgUrl, String.format("%s %s\n\n%s", postNum, postTitle, postText));
            // Attaches the reply to the last Post added.
            Post parent = (Post)content.posts.get(content.posts.size() - 1);
            parent.replies.add(reply);
        }
        return content;
    }

    public static ThreadPage parseFutaba(Document doc) {
        ThreadPage content = new ThreadPage();
        // The form is located before the navigation buttons, and restoId stays empty when there is
        // no resto input.
        content.isFutaba = true;
        if (!doc.select("input[name=resto]").isEmpty()) {
            content.restoId = doc.select("input[name=resto]").first().attr("value");
        }
        content.formUrl = doc.select("form").first().attr("abs:action");
        String prevUrl = null;
        String nextUrl = null;
        if (!doc.select("input[value=\u524d\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0a\u4e00\u9801],input[value=\u524d\u4e00\u9801],input[value=\u524d\u306e\u30da\u30fc\u30b8]").isEmpty()) {
            // Searches the forms under the button's grandparent. The previous page URL comes from
            // the first of them and the next page URL from the last.
            prevUrl = doc.select("input[value=\u524d\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0a\u4e00\u9801],input[value=\u524d\u4e00\u9801],input[value=\u524d\u306e\u30da\u30fc\u30b8]").first().parent().parent().select("form").first().attr("abs:action");
        }
        if (!doc.select("input[value=\u6b21\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0b\u4e00\u9801],input[value=\u6b21\u306e\u30da\u30fc\u30b8]").isEmpty()) {
            nextUrl = doc.select("input[value=\u6b21\u306e\uff8d\uff9f\uff70\uff7c\uff9e],input[value=\u4e0b\u4e00\u9801],input[value=\u6b21\u306e\u30da\u30fc\u30b8]").first().parent().parent().select("form").last().attr("abs:action");
        }
        content.prevPageUrl = prevUrl;
        content.nextPageUrl = nextUrl;
        DebugLog.logDebug("kreader", "futaba:" + prevUrl + "," + nextUrl);
        // Each post is found through its delete checkbox, and the checkbox's name attribute is the
        // post number.
        Elements entries = doc.select("input[value=delete]");
        for (Element entry : entries) {
            String postReplyUrl = null;
            String postImgUrl = null;
            String postLink = null;
            // replies sit inside table cells, thread posts do not
            boolean nothread = entry.parent().nodeName().equals("td");
            if (!nothread) {
                // For example, a checkbox named "45" yields "No.45".
                String postNum = "No." + entry.attr("name");
                // An image link just before the checkbox supplies the full-image URL, and the img
                // inside it supplies the thumbnail, which must be present.
                if (entry.previousElementSibling() != null && entry.previousElementSibling().nodeName().equals("a")) {
                    postLink = entry.previousElementSibling().attr("abs:href");
                    postImgUrl = entry.previousElementSibling().select("img").first().attr("abs:src");
                }
                // walk the siblings after the checkbox: title, name, then link or text
                Element titleElement = entry.nextElementSibling();
                String postTitle = titleElement.text();
                Element nameElement = titleElement.nextElementSibling();
                nameElement.text();
                // Skips one sibling after the name element to reach the body or the reply link.
                Element textElement = nameElement.nextElementSibling().nextElementSibling();
                // When the element is a link, it is the reply-page URL, and the body sits two
                // siblings further on.
                if (textElement.nodeName().equals("a")) {
                    postReplyUrl = textElement.attr("abs:href");
                    textElement = textElement.nextElementSibling().nextElementSibling();
                }
                // Uses the same backslash-n marker as parseModern to keep line breaks through
                // text().
                textElement.select("br").append("\\n");
                String postText = textElement.text().replace("\\n", "\n");
                Element noteElement = textElement.nextElementSibling();
                String postNote;
                // A font element right after the body becomes a note, added below a blank line.
                if (noteElement.nodeName().equals("font")) {
                    postNote = noteElement.text();
                }
                else {
                    postNote = null;
                }
                Post post = new Post(postLink, postImgUrl, String.format("%s %s\n\n%s", postNum, postTitle, postText) + ((postNote != null) ? "\n\n" + postNote : ""), postReplyUrl);
                content.posts.add(post);
                continue;
            }
            String postNum = "No." + entry.attr("name");
            // A reply's checkbox sits in a td, so searching the td's parent covers the whole reply
            // row. The first font element in it is the title.
            Elements post_title = entry.parent().parent().select("font");
            String postTitle = post_title.get(0).text();
            post_title.get(1).text();
            // Joins the text of every blockquote in the row after marking the br tags.
            Elements post_text = entry.parent().parent().select("blockquote");
            post_text.select("br").append("\\n");
            String postText = post_text.text().replace("\\n", "\n");
            // The first image link and the first thumbnail in the row are found by file extension,
            // and either may stay null.
            Elements post_links = entry.parent().parent().select("a[href~=(?i)\\.(gif|png|jpe?g)]");
            if (!post_links.isEmpty()) postLink = post_links.first().attr("abs:href");
            Elements post_imgs = entry.parent().parent().select("img[src~=(?i)\\.(gif|png|jpe?g)]");
            if (!post_imgs.isEmpty()) postImgUrl = post_imgs.first().attr("abs:src");
            Reply reply = new Reply(postLink, postImgUrl, String.format("%s %s\n\n%s", postNum, postTitle, postText));
            // Attaches the reply to the last Post added.
            Post parent = (Post)content.posts.get(content.posts.size() - 1);
            parent.replies.add(reply);
        }
        return content;
    }
}
