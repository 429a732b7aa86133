/*
 * Stand-in for the image board sites that the reader names (komica.org, camiko.org,
 * komica2.dreamhosters.com, ca2.camiko.org and the boards their menus link), which can't be
 * reached here. One small HTTP server on this machine, used by the app as its HTTP proxy, so it
 * answers for any host name and the app's URLs stay as written. It keeps its boards in memory and
 * builds every page from them: the menu page, one board in Pixmicat markup (/pix/) and one in
 * Futaba markup (/futa/), their pages, thread pages, thumbnails and images (small solid PNGs), a
 * captcha image, and the form targets that store posts and replies.
 */
package com.syrovia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BoardSites {
    static final int THREADS_PER_PAGE = 3;

    /** A thread or a reply. */
    public static class Entry {
        public final int no;
        public final String name;
        public final String email;
        public final String subject;
        public final String comment;
        final boolean image;
        public final List<Entry> replies = new ArrayList<>();

        Entry(int no, String name, String email, String subject, String comment, boolean image) {
            this.no = no;
            this.image = image;
            this.name = name;
            this.email = email;
            this.subject = subject;
            this.comment = comment;
        }
    }

    /** A board: its threads, most recently bumped first. */
    public static class Board {
        public final String path;
        public final boolean futaba;
        public final List<Entry> threads = new ArrayList<>();
        int nextNo = 1;

        Board(String path, boolean futaba) {
            this.path = path;
            this.futaba = futaba;
        }

        public Entry thread(int no) {
            for (Entry t : threads) {
                if (t.no == no) return t;
            }
            return null;
        }

        int pageCount() {
            return Math.max(1, (threads.size() + THREADS_PER_PAGE - 1) / THREADS_PER_PAGE);
        }
    }

    public final Board pixmicat = new Board("/pix/", false);
    public final Board futaba = new Board("/futa/", true);
    final Random random = new Random();
    HttpServer server;

    /**
     * Boards live only in this object: each start() seeds the same seven threads per board, and
     * posts are lost with it, unlike the real boards, which keep them.
     */
    public BoardSites() {
        for (Board board : new Board[] { pixmicat, futaba }) {
            // Seven threads of two replies each: three board pages
            for (int i = 1; i <= 7; i++) {
                Entry thread = new Entry(board.nextNo++, "Anonymous", "", "Thread " + i, "Opening post " + i + "\nsecond line", true);
                for (int r = 1; r <= 2; r++) {
                    thread.replies.add(new Entry(board.nextNo++, "Anonymous", "", "Re " + i, "Reply " + r + " to thread " + i, r == 1));
                }
                board.threads.add(0, thread);
            }
        }
    }

    /** Serves on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
    public static BoardSites start() throws IOException {
        BoardSites sites = new BoardSites();
        sites.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sites.server.createContext("/", sites::handle);
        sites.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
        return sites;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        Board board = path.startsWith(pixmicat.path) ? pixmicat : path.startsWith(futaba.path) ? futaba : null;
        String image = match("/(?:src|thumb)/(\\d+)s?\\.png$", path);
        String threadNo = board == null ? null : board.futaba ? match("res/(\\d+)\\.htm$", path) : match("res=(\\d+)", query);
        String pageNo = match("/(index|\\d+)\\.htm$", path);
        if (path.equals("/bbsmenu.html") || path.equals("/bbsmenu.htm")) {
            send(exchange, 200, "text/html; charset=utf-8", menuPage().getBytes(StandardCharsets.UTF_8));
        } else if (board == null) {
            sendPage(exchange, null);
        } else if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean stored = post(board, form(body));
            send(exchange, stored ? 200 : 404, "text/html; charset=utf-8",
                    (stored ? "<html><body>Posted</body></html>" : "No such thread").getBytes(StandardCharsets.UTF_8));
        } else if (image != null) {
            boolean thumb = path.contains("/thumb/");
            // Each image is a solid PNG coloured from its post number, 60×45 for thumbnails and
            // 200×150 for full images, whereas the real boards serve the picture that was
            // uploaded.
            send(exchange, 200, "image/png", png(thumb ? 60 : 200, thumb ? 45 : 150, new Color(Integer.parseInt(image) * 0x2F4B6D & 0xFFFFFF)));
        } else if (path.endsWith("captcha.php")) {
            // The captcha is a blank image of random colour and post() never checks an answer,
            // unlike a real captcha, which shows characters that the board checks.
            send(exchange, 200, "image/png", png(120, 40, new Color(random.nextInt(0x1000000))));
        } else if (threadNo != null) {
            Entry thread = board.thread(Integer.parseInt(threadNo));
            List<Entry> one = new ArrayList<>();
            if (thread != null) one.add(thread);
            sendPage(exchange, thread == null ? null : page(board, one, thread.no, null, null));
        } else if (pageNo != null) {
            int n = pageNo.equals("index") ? 0 : Integer.parseInt(pageNo);
            if (n >= board.pageCount()) {
                sendPage(exchange, null);
                return;
            }
            List<Entry> shown = board.threads.subList(n * THREADS_PER_PAGE, Math.min(board.threads.size(), (n + 1) * THREADS_PER_PAGE));
            String prev = n == 0 ? null : n == 1 ? "index.htm" : (n - 1) + ".htm";
            String next = n + 1 < board.pageCount() ? (n + 1) + ".htm" : null;
            sendPage(exchange, page(board, shown, 0, prev, next));
        } else {
            sendPage(exchange, null);
        }
    }

    static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    String menuPage() {
        return "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<a href=\"/\" target=\"_top\">Home</a><br>"
                + "<a href=\"" + pixmicat.path + "index.htm\">Pixmicat board</a><br>"
                + "<a href=\"" + futaba.path + "index.htm\">Futaba board</a><br>"
                + "</body></html>";
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Stores a new thread (no resto) or a reply; a reply bumps its thread unless the email is "sage". */
    boolean post(Board board, Map<String, String> f) {
        String[] names = board.futaba ? new String[] { "name", "email", "sub", "com" } : new String[] { "nick", "mail", "title", "body" };
        if (!"regist".equals(f.get("mode"))) return false;
        // A new entry never carries an image and only url-encoded fields are read, whereas the
        // real boards accept an uploaded file with a post.
        Entry entry = new Entry(board.nextNo, f.getOrDefault(names[0], ""), f.getOrDefault(names[1], ""),
                f.getOrDefault(names[2], ""), f.getOrDefault(names[3], ""), false);
        String resto = f.getOrDefault("resto", "");
        if (resto.isEmpty()) {
            board.threads.add(0, entry);
        } else {
            Entry thread = board.thread(Integer.parseInt(resto));
            if (thread == null) return false;
            thread.replies.add(entry);
            if (!entry.email.equals("sage")) {
                board.threads.remove(thread);
                board.threads.add(0, thread);
            }
        }
        board.nextNo++;
        return true;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    String page(Board board, List<Entry> threads, int resto, String prev, String next) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Board</title></head><body>");
        String restoField = resto == 0 ? "" : "<input type=\"hidden\" name=\"resto\" value=\"" + resto + "\">";
        if (board.futaba) {
            b.append("<form action=\"").append(board.path).append("futaba.php\" method=\"POST\">")
                    .append("<input type=\"hidden\" name=\"mode\" value=\"regist\">").append(restoField)
                    .append("<input type=\"text\" name=\"name\"><input type=\"text\" name=\"email\"><input type=\"text\" name=\"sub\">")
                    .append("<textarea name=\"com\"></textarea><input type=\"submit\" value=\"Send\"></form>")
                    .append("<form action=\"").append(board.path).append("futaba.php\" method=\"POST\">");
            for (Entry t : threads) {
                if (t.image) {
                    b.append(String.format("<a href=\"%1$ssrc/%2$d.png\"><img src=\"%1$sthumb/%2$ds.png\"></a>", board.path, t.no));
                }
                b.append(String.format("<input type=\"checkbox\" name=\"%d\" value=\"delete\"><font color=\"#cc1105\"><b>%s</b></font> Name "
                        + "<font color=\"#117743\"><b>%s</b></font> <span>No.%d</span> ", t.no, html(t.subject), html(t.name), t.no));
                if (resto == 0) {
                    b.append(String.format("<a href=\"%sres/%d.htm\">Reply</a> <small></small> ", board.path, t.no));
                }
                b.append("<blockquote>").append(html(t.comment)).append("</blockquote>");
                for (Entry r : t.replies) {
                    b.append(String.format("<table border=\"0\"><tr><td>...</td><td><input type=\"checkbox\" name=\"%d\" value=\"delete\">"
                            + "<font color=\"#cc1105\"><b>%s</b></font> Name <font color=\"#117743\"><b>%s</b></font> No.%d ",
                            r.no, html(r.subject), html(r.name), r.no));
                    if (r.image) {
                        b.append(String.format("<br><a href=\"%1$ssrc/%2$d.png\"><img src=\"%1$sthumb/%2$ds.png\"></a>", board.path, r.no));
                    }
                    b.append("<blockquote>").append(html(r.comment)).append("</blockquote></td></tr></table>");
                }
                b.append("<br clear=\"left\"><hr>");
            }
            b.append("</form>");
            if (prev != null) b.append("<div><form action=\"").append(prev).append("\"><input type=\"submit\" value=\"\u524d\u306e\u30da\u30fc\u30b8\"></form></div>");
            if (next != null) b.append("<div><form action=\"").append(next).append("\"><input type=\"submit\" value=\"\u6b21\u306e\u30da\u30fc\u30b8\"></form></div>");
        } else {
            b.append("<form action=\"").append(board.path).append("pixmicat.php\" method=\"post\">")
                    .append("<input type=\"hidden\" name=\"mode\" value=\"regist\">").append(restoField)
                    .append("<input type=\"text\" id=\"fname\" name=\"nick\"><input type=\"text\" id=\"femail\" name=\"mail\">")
                    .append("<input type=\"text\" id=\"fsub\" name=\"title\"><input type=\"text\" id=\"fcom\" name=\"body\">")
                    .append("<img src=\"").append(board.path).append("captcha.php\" alt=\"captcha\"><input type=\"submit\" value=\"Send\"></form>")
                    .append("<form action=\"").append(board.path).append("pixmicat.php\" method=\"post\">");
            for (Entry t : threads) {
                b.append(String.format("<div class=\"threadpost\" id=\"r%d\">", t.no));
                appendPixmicatPost(b, board, t);
                b.append(String.format(" [<a href=\"%spixmicat.php?res=%d\" class=\"qlink\">Reply</a>]</div>", board.path, t.no));
                for (Entry r : t.replies) {
                    b.append(String.format("<div class=\"reply\" id=\"r%d\">", r.no));
                    appendPixmicatPost(b, board, r);
                    b.append("</div>");
                }
            }
            b.append("</form>");
            if (prev != null) b.append("<form action=\"").append(prev).append("\"><div><input type=\"submit\" value=\"\u4e0a\u4e00\u9801\"></div></form>");
            if (next != null) b.append("<form action=\"").append(next).append("\"><div><input type=\"submit\" value=\"\u4e0b\u4e00\u9801\"></div></form>");
        }
        return b.append("</body></html>").toString();
    }

    static void appendPixmicatPost(StringBuilder b, Board board, Entry e) {
        if (e.image) {
            b.append(String.format("<a href=\"%1$ssrc/%2$d.png\"><img src=\"%1$sthumb/%2$ds.png\" class=\"img\"></a>", board.path, e.no));
        }
        b.append(String.format("<span class=\"title\">%s</span> Name <span class=\"name\">%s</span> No.%d <div class=\"quote\">%s</div>",
                html(e.subject), html(e.name), e.no, html(e.comment)));
    }

    static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void sendPage(HttpExchange exchange, String page) throws IOException {
        if (page == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
