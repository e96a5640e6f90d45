/*
 * Part of the stand-in for the app's backend (see BackendServer): reads RSS and Atom feeds and
 * article pages, as the real backend's crawler would. Only URLs on this machine are fetched;
 * the Google News feeds read the seed's headlines (ContentRoutes.headlines), each linking to its
 * page on this server; any other URL reads as an empty feed.
 */
package backend;

import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Feeds {

    private final BackendServer server;
    /** Feed URLs by their hash, for every feed that a user or the catalogue has. */
    private final Map<String, String> urls = new HashMap<String, String>();
    /** Every article read so far, by alias. */
    final Map<String, JsonObject> articles = new HashMap<String, JsonObject>();
    /** The newest PubDate handed out per feed hash. */
    final Map<String, String> newestServed = new HashMap<String, String>();
    /** When this state began: Google News headlines are dated an hour apart back from it. */
    private final long started = System.currentTimeMillis();

    Feeds(BackendServer server) {
        this.server = server;
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The hash that the app sends for this feed URL; remembers the URL under it. */
    public String urlHash(String url) {
        String hash = hash(url);
        urls.put(hash, url);
        return hash;
    }

    /** The URL of a feed with this hash: one read before, or one in the catalogue or a user's sections. */
    public String urlOf(String hash) {
        JsonObject feed = server.data.feedByHash(hash);
        return urls.containsKey(hash) || feed == null ? urls.get(hash) : feed.get("Url").getAsString();
    }

    static boolean isLocal(String url) {
        try {
            String host = new URL(url).getHost();
            return host.equals("127.0.0.1") || host.equals("localhost");
        } catch (IOException e) {
            return false;
        }
    }

    /** The page at the URL when it is on this machine, else null. */
    Document fetch(String url, boolean xml) {
        if (url == null || !isLocal(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            String text = new String(BackendServer.readAll(in), "UTF-8");
            return xml ? Jsoup.parse(text, url, Parser.xmlParser()) : Jsoup.parse(text, url);
        } catch (IOException e) {
            return null;
        }
    }

    /** The feed's title, site and description, or null when the URL holds no RSS or Atom feed. */
    public JsonObject describe(String url) {
        Document doc = fetch(url, true);
        if (doc == null || (doc.selectFirst("rss > channel") == null && doc.selectFirst("feed") == null)) {
            return null;
        }
        Element channel = doc.selectFirst("rss > channel");
        if (channel == null) {
            channel = doc.selectFirst("feed");
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("Url", url);
        feed.addProperty("Title", text(channel, "> title"));
        feed.addProperty("Description", text(channel, "> description, > subtitle"));
        String site = text(channel, "> link");
        Element link = first(channel, "> link[href]");
        feed.addProperty("SiteUrl", link != null ? link.attr("href") : site);
        Element image = first(channel, "> image > url, > icon, > logo");
        feed.addProperty("IconUrl", image != null ? image.text() : "");
        return feed;
    }

    /** The feed's articles, newest first, with the feed id given; empty when it can't be read. */
    public List<JsonObject> read(String feedId, String url) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        List<String> headlines = ContentRoutes.headlines(server.data, url);
        Document doc = headlines != null ? googleNews(headlines) : fetch(url, true);
        if (doc == null) {
            return result;
        }
        for (Element item : doc.select("item, entry")) {
            Element linkElement = item.selectFirst("> link[href]");
            String link = linkElement != null ? linkElement.attr("href") : text(item, "> link");
            String html = text(item, "> description, > summary");
            String content = text(item, "> content|encoded, > content");
            JsonObject article = new JsonObject();
            String alias = hash(link.isEmpty() ? url + text(item, "> title") : link);
            article.addProperty("Id", alias);
            article.addProperty("Alias", alias);
            article.addProperty("Url", link);
            article.addProperty("Title", text(item, "> title"));
            article.addProperty("HtmlTitle", text(item, "> title"));
            article.addProperty("HtmlSummary", html);
            article.addProperty("Summary", Jsoup.parse(html).text());
            article.addProperty("Text", content.isEmpty() ? html : content);
            String image = image(item, html + content);
            article.addProperty("CardThumbnailRss", image);
            article.addProperty("CardThumbnailFullArticle", image);
            article.addProperty("ImageUrl", image);
            article.addProperty("Thumbnail", image);
            String date = isoDate(text(item, "> pubDate, > published, > updated, > date"));
            article.addProperty("PubDate", date);
            article.addProperty("DateCreated", date);
            article.addProperty("FeedId", feedId);
            article.addProperty("feedUrl", url);
            article.addProperty("FullHtmlParsed", !content.isEmpty());
            JsonObject author = new JsonObject();
            author.addProperty("FullName", text(item, "> author > name, > author, > dc|creator"));
            article.add("Author", author);
            articles.put(alias, article);
            result.add(article);
        }
        sortNewestFirst(result);
        return result;
    }

    /** The headlines as a feed's items, newest first, each linking to its page (see FeedRoutes). */
    private Document googleNews(List<String> headlines) {
        Document doc = new Document(server.getUrl());
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (int i = 0; i < headlines.size(); i++) {
            Element item = doc.appendElement("item");
            item.appendElement("title").text(headlines.get(i));
            item.appendElement("link").text(server.getUrl() + "/googlenews/" + hash(headlines.get(i)));
            item.appendElement("pubDate").text(date.format(new Date(started - (i + 1) * 3600000L)));
        }
        return doc;
    }

    static void sortNewestFirst(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("PubDate").getAsString().compareTo(a.get("PubDate").getAsString());
            }
        });
    }

    /** The article page's body text and first image, merged into the known article (or a new one). */
    public JsonObject fullArticle(String articleUrl) {
        JsonObject article = null;
        for (JsonObject known : articles.values()) {
            if (known.get("Url").getAsString().equals(articleUrl)) {
                article = known.deepCopy();
            }
        }
        if (article == null) {
            article = new JsonObject();
            article.addProperty("Id", hash(articleUrl));
            article.addProperty("Alias", hash(articleUrl));
            article.addProperty("Url", articleUrl);
            try {
                article.addProperty("AuthorUsername", new URL(articleUrl).getHost());
            } catch (IOException e) {
                article.addProperty("AuthorUsername", "");
            }
        }
        Document page = fetch(articleUrl, false);
        if (page != null) {
            Element body = page.selectFirst("article");
            if (body == null) {
                body = page.body();
            }
            article.addProperty("Text", body.html());
            article.addProperty("HtmlTitle", page.title());
            if (!article.has("Title")) {
                article.addProperty("Title", page.title());
            }
            Element img = body.selectFirst("img[src]");
            if (img != null) {
                article.addProperty("CardThumbnailFullArticle", img.absUrl("src"));
                article.addProperty("ImageUrl", img.absUrl("src"));
                article.addProperty("Thumbnail", img.absUrl("src"));
            }
        }
        article.addProperty("FullHtmlParsed", true);
        return article;
    }

    /** The first child matching one of the comma-separated selectors, tried in order. */
    private static Element first(Element parent, String query) {
        for (String part : query.split(",")) {
            Element element = parent.selectFirst(part.trim());
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    private static String text(Element parent, String query) {
        Element element = first(parent, query);
        return element == null ? "" : element.text().trim();
    }

    private static String image(Element item, String html) {
        Element media = first(item, "> enclosure[url], > media|thumbnail[url], > media|content[url]");
        if (media != null) {
            return media.attr("url");
        }
        Element img = Jsoup.parse(html).selectFirst("img[src]");
        return img != null ? img.attr("src") : "";
    }

    static String isoDate(String date) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String format : new String[]{"EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            try {
                return iso.format(new SimpleDateFormat(format, Locale.US).parse(date));
            } catch (ParseException e) {
                // next format
            }
        }
        return iso.format(new Date(0));
    }
}
