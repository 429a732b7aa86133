package com.syrovia.KomicaReader.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.junit.Test;

public class ThreadPageTest {
    static final String BASE = "http://komica.org/pix/index.htm";

    static ThreadPage parse(String body) {
        return ThreadPage.parse(Jsoup.parse("<html><body>" + body + "</body></html>", BASE));
    }

    @Test
    public void modernPageGivesFormFieldsRestoAndPageButtons() {
        // The fname, femail, fsub and fcom ids pick the fields, so the names expected are their
        // name attributes n1 to c1. The two button forms after the post give prev 3.htm and next
        // 5.htm.
        ThreadPage page = parse("<form action=\"pixmicat.php\"><input name=\"resto\" value=\"42\">"
                + "<input id=\"fname\" name=\"n1\"><input id=\"femail\" name=\"e1\"><input id=\"fsub\" name=\"s1\"><input id=\"fcom\" name=\"c1\"></form>"
                + "<div class=\"threadpost\" id=\"r42\"><span class=\"title\">T</span><span class=\"name\">N</span>"
                + "<a class=\"qlink\" href=\"pixmicat.php?res=42\">R</a><div class=\"quote\">a<br>b</div></div>"
                + "<form action=\"3.htm\"><div><input value=\"\u524d\u4e00\u9801\"></div></form>"
                + "<form action=\"5.htm\"><div><input value=\"\u6b21\u306e\u30da\u30fc\u30b8\"></div></form>");
        assertFalse(page.isFutaba);
        assertEquals("http://komica.org/pix/pixmicat.php", page.formUrl);
        assertEquals("42", page.restoId);
        assertEquals("n1 e1 s1 c1", page.nameFieldName + " " + page.emailFieldName + " " + page.subjectFieldName + " " + page.commentFieldName);
        assertEquals("http://komica.org/pix/3.htm", page.prevPageUrl);
        assertEquals("http://komica.org/pix/5.htm", page.nextPageUrl);
        Post post = (Post) page.posts.get(0);
        // The br in the quote becomes a line break, and the pattern allows a space on either side
        // of it.
        assertTrue(post.text.matches("No.42 T\n\na ?\n ?b"));
        assertEquals("http://komica.org/pix/pixmicat.php?res=42", post.replyUrl);
    }

    @Test
    public void relLinksOnlyWhenNoButtons() {
        // No form holds a paging button, so the rel=prev and rel=next links are used. With no
        // resto input, restoId is empty rather than null.
        ThreadPage page = parse("<form action=\"p.php\"></form><div class=\"threadpost\" id=\"r1\"><span class=\"title\">T</span>"
                + "<span class=\"name\">N</span><a class=\"qlink\" href=\"x\">R</a></div>"
                + "<a rel=\"prev\" href=\"0.htm\">p</a><a rel=\"next\" href=\"2.htm\">n</a>");
        assertEquals("http://komica.org/pix/0.htm", page.prevPageUrl);
        assertEquals("http://komica.org/pix/2.htm", page.nextPageUrl);
        assertEquals("", page.restoId);
    }

    @Test
    public void tooltipsSkippedAndGridWrapperIsAThread() {
        // The grid div holds reply r7 and the image link, so the grid becomes a thread carrying
        // that link and thumbnail. r8 becomes its one reply, and the tooltip copy of r8 is not
        // counted.
        ThreadPage page = parse("<form action=\"p.php\"></form>"
                + "<div class=\"grid\"><div class=\"reply\" id=\"r7\"><span class=\"title\">G</span><span class=\"name\">N</span></div>"
                + "<a href=\"src/7.jpg\"><img class=\"img\" src=\"thumb/7s.jpg\"></a></div>"
                + "<div class=\"reply\" id=\"r8\"><span class=\"title\">R</span><span class=\"name\">N</span></div>"
                + "<div class=\"tooltip reply\" id=\"r8\"><span class=\"title\">R</span><span class=\"name\">N</span></div>");
        assertEquals(1, page.posts.size());
        Post grid = (Post) page.posts.get(0);
        assertEquals("http://komica.org/pix/src/7.jpg", grid.link);
        assertEquals("http://komica.org/pix/thumb/7s.jpg", grid.imageUrl);
        assertEquals(1, grid.replies.size());
        assertTrue(((Reply) grid.replies.get(0)).text.startsWith("No.8 R"));
    }

    @Test
    public void futabaPageTakesPrevFirstAndNextLastForm() {
        // The delete checkbox and blockquote mark Futaba markup. Prev is the first form after the
        // first button and next the last form after the second, so 9.htm and 3.htm are passed
        // over.
        ThreadPage page = parse("<form action=\"futaba.php\"><input name=\"resto\" value=\"9\"></form>"
                + "<input type=\"checkbox\" name=\"9\" value=\"delete\"><font>T</font><font>N</font><span>d</span><blockquote>x</blockquote><hr>"
                + "<div><span><input value=\"\u524d\u306e\u30da\u30fc\u30b8\"></span><form action=\"1.htm\"></form><form action=\"9.htm\"></form></div>"
                + "<div><span><input value=\"\u6b21\u306e\u30da\u30fc\u30b8\"></span><form action=\"3.htm\"></form><form action=\"4.htm\"></form></div>");
        assertTrue(page.isFutaba);
        assertEquals("9", page.restoId);
        assertEquals("http://komica.org/pix/1.htm", page.prevPageUrl);
        assertEquals("http://komica.org/pix/4.htm", page.nextPageUrl);
        // This Futaba post has no reply link, so replyUrl stays null.
        assertNull(((Post) page.posts.get(0)).replyUrl);
    }

    @Test
    public void pageOfNeitherMarkupIsUnreadable() {
        // A page without post markup of either kind gives null, not an empty page.
        assertNull(parse("<a href=\"x\">menu</a>"));
    }
}
