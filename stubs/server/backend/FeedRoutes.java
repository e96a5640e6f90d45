/*
 * Part of the stand-in for the app's backend (see BackendServer): the feed API (Retrofit 2,
 * under /api/feed/), the new-stories poll, the pages of the Google News headlines, and the
 * Twitter section's feed reads (Twitter can't be reached from here: they select the seed's
 * tweets). Feeds are read from their URLs on each call.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FeedRoutes implements BackendServer.Routes {

    static void register(BackendServer server) {
        FeedRoutes routes = new FeedRoutes();
        server.on("GET", "/api/feed/readsinglefeed", "single", routes);
        server.on("GET", "/api/feed/readmultiplefeeds", "multiple", routes);
        server.on("GET", "/api/feed/gettrendings", "trendings", routes);
        server.on("GET", "/api/feed/readfullarticle", "full", routes);
        server.on("GET", "/api/feed/updatefeeds", "update", routes);
        server.on("GET", "/googlenews/{hash}", "googlenews", routes);
        // The Twitter routes send no request to Twitter. They page through the seed's Tweets list,
        // 20 at a time after the given tweet id, and only when the account has a connected Twitter
        // entry.
        server.on("GET", "/api/twitter/get/{path}/20", "twitter", routes);
        server.on("GET", "/api/twitter/get/{path}/20/X/{id}", "twitterpage", routes);
        server.on("GET", "/api/twitter/get/{tagType}/20/X/{id}/{path}", "twittertag", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Feeds feeds = call.server().feeds;
        if (name.equals("single")) {
            String url = call.param("feedUrl");
            List<JsonObject> articles = feeds.read(call.param("feedId"), url);
            served(feeds, feeds.urlHash(String.valueOf(url)), articles);
            page(call, articles, intParam(call, "currentPage", 1), intParam(call, "pageSize", 20));
        } else if (name.equals("multiple") || name.equals("trendings")) {
            List<JsonObject> articles = new ArrayList<JsonObject>();
            for (String hash : hashes(call)) {
                List<JsonObject> read = feeds.read(feedId(call.data(), hash, feeds), feeds.urlOf(hash));
                served(feeds, hash, read);
                articles.addAll(read);
            }
            Feeds.sortNewestFirst(articles);
            if (name.equals("multiple")) {
                page(call, articles, intParam(call, "currentPage", 1), intParam(call, "pageSize", 20));
            } else {
                page(call, trending(call.data(), articles), 1, intParam(call, "size", 20));
            }
        } else if (name.equals("full")) {
            if (call.param("articleUrl") == null || call.param("articleUrl").trim().isEmpty()) {
                call.fail(400, "Bad Request", "{\"Message\":\"An article URL is needed.\"}");
                return;
            }
            call.reply(feeds.fullArticle(call.param("articleUrl")));
        } else if (name.equals("update")) {
            JsonArray results = new JsonArray();
            for (String hash : hashes(call)) {
                int newer = 0;
                String newest = feeds.newestServed.get(hash);
                for (JsonObject article : feeds.read(feedId(call.data(), hash, feeds), feeds.urlOf(hash))) {
                    if (newest != null && article.get("PubDate").getAsString().compareTo(newest) > 0) {
                        newer++;
                    }
                }
                if (newer > 0) {
                    JsonObject result = new JsonObject();
                    result.addProperty("FeedId", feedId(call.data(), hash, feeds));
                    result.addProperty("NewArticlesCount", newer);
                    result.addProperty("FeedHash", hash);
                    results.add(result);
                }
            }
            JsonObject body = new JsonObject();
            body.add("Results", results);
            // The app reads this answer's headers by position (8 to 10), as the real one had more.
            call.addHeader("Cache-Control", "no-cache");
            call.addHeader("Pragma", "no-cache");
            call.addHeader("Expires", "-1");
            call.addHeader("X-Powered-By", "backend stand-in");
            call.addHeader("X-Content-Type-Options", "nosniff");
            call.addHeader("Vary", "Accept-Encoding");
            call.reply(body);
        } else if (name.equals("googlenews")) {
            for (String headline : ContentRoutes.headlines(call.data(), null, "")) {
                if (Feeds.hash(headline).equals(call.part(0))) {
                    Document page = Document.createShell(call.server().getUrl());
                    page.title(headline);
                    page.body().appendElement("article").appendElement("p").text(headline);
                    call.replyRaw(200, "text/html; charset=utf-8", page.outerHtml().getBytes("UTF-8"));
                    return;
                }
            }
            call.fail(404, "Not Found", "{\"Message\":\"There is no such article.\"}");
        } else if (name.startsWith("twitter")) {
            call.reply(tweets(call.data(), call.account(), call.part(0).toLowerCase(),
                    name.equals("twittertag") ? call.part(2) : "", name.equals("twitter") ? "X" : call.part(1)));
        }
    }

    /**
     * The seed tweets that a read of the connected Twitter user selects, newest first, 20 after the
     * tweet with the id given ("X" for the first page): the timeline has the seed users' tweets,
     * "my tweets" the user's own, a usertag feed the user's and a hashtag feed those with the tag.
     */
    private static JsonObject tweets(Data data, Data.Account account, String type, String tag, String after) {
        JsonObject twitter = data.seed.getAsJsonObject("Twitter");
        JsonElement me = DashboardRoutes.network(account, 2);
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (JsonElement element : twitter.getAsJsonArray("Tweets")) {
            JsonObject tweet = element.getAsJsonObject();
            String author = tweet.get("Username").getAsString();
            if (me != null && (type.equals("timelinefeed") || type.equals("usertagfeed") && author.equalsIgnoreCase(tag)
                    || type.equals("mytweetsfeed") && author.equalsIgnoreCase(SectionRoutes.string(me.getAsJsonObject(), "Username"))
                    || type.equals("hashtagfeed") && tweet.get("Text").getAsString().matches("(?is).*#" + Pattern.quote(tag) + "\\b.*"))) {
                selected.add(tweet(twitter, tweet));
            }
        }
        Feeds.sortNewestFirst(selected);
        int from = after.equals("X") ? 0 : selected.size();
        for (int i = 0; i < selected.size(); i++) {
            from = selected.get(i).get("Id").getAsString().equals(after) ? i + 1 : from;
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(selected.size(), from + 20); i++) {
            items.add(selected.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("Items", items);
        body.addProperty("MoreArticlesAvailable", selected.size() > from + 20);
        return body;
    }

    /** A seed tweet with the fields that the app's Twitter list binds. */
    private static JsonObject tweet(JsonObject twitter, JsonObject tweet) {
        JsonObject item = new JsonObject();
        item.add("Id", tweet.get("Id"));
        item.add("Alias", tweet.get("Id"));
        item.add("Title", tweet.get("Text"));
        item.addProperty("Url", "https://twitter.com/" + tweet.get("Username").getAsString() + "/status/" + tweet.get("Id").getAsString());
        item.add("PubDate", tweet.get("Time"));
        item.addProperty("FullHtmlParsed", true);
        if (tweet.has("ImageUrl")) {
            item.add("CardThumbnailFullArticle", tweet.get("ImageUrl"));
        }
        for (JsonElement user : twitter.getAsJsonArray("Users")) {
            if (user.getAsJsonObject().get("Username").equals(tweet.get("Username"))) {
                item.add("Author", user);
            }
        }
        return item;
    }

    /** Trending: the articles read most often by all users first (Rsr), the rest newest first. */
    private static List<JsonObject> trending(final Data data, List<JsonObject> articles) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(articles);
        for (JsonObject article : sorted) {
            article.addProperty("Rsr", readCount(data, article));
        }
        java.util.Collections.sort(sorted, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("Rsr").getAsInt() - a.get("Rsr").getAsInt();
            }
        });
        return sorted;
    }

    private static int readCount(Data data, JsonObject article) {
        int count = 0;
        for (Data.Account account : data.accounts.values()) {
            if (account.ViewHistory.contains(article.get("Alias").getAsString())) {
                count++;
            }
        }
        return count;
    }

    private static void served(Feeds feeds, String hash, List<JsonObject> articles) {
        if (!articles.isEmpty()) {
            feeds.newestServed.put(hash, articles.get(0).get("PubDate").getAsString());
        }
    }

    private static List<String> hashes(Call call) {
        List<String> hashes = new ArrayList<String>();
        String param = call.param("feedUrlHashes");
        if (param != null) {
            for (String hash : param.split(",")) {
                if (!hash.trim().isEmpty()) {
                    hashes.add(hash.trim());
                }
            }
        }
        return hashes;
    }

    /** The id of a feed with this URL hash in the catalogue or a user's sections. */
    static String feedId(Data data, String hash, Feeds feeds) {
        JsonObject feed = data.feedByHash(hash);
        return feed == null ? hash : feed.get("Id").getAsString();
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Answers one page of the articles, grouped into runs of the same feed, in order. */
    private static void page(Call call, List<JsonObject> articles, int page, int size) throws IOException {
        JsonArray result = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        JsonObject group = null;
        for (int i = from; i < Math.min(articles.size(), from + size); i++) {
            JsonObject article = articles.get(i);
            String feedId = article.get("FeedId").isJsonNull() ? "" : article.get("FeedId").getAsString();
            if (group == null || !group.get("FeedId").getAsString().equals(feedId)) {
                group = new JsonObject();
                group.addProperty("FeedId", feedId);
                group.add("FeedArticles", new JsonArray());
                group.addProperty("RequiredFullArticleParsing", false);
                result.add(group);
            }
            group.getAsJsonArray("FeedArticles").add(article);
        }
        JsonObject body = new JsonObject();
        body.add("Result", result);
        body.addProperty("MoreArticlesAvailable", articles.size() > from + size);
        call.reply(body);
    }

}
