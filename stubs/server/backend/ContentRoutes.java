/*
 * Part of the stand-in for the app's backend (see BackendServer): finding content to add (search,
 * suggestions, popular and local publishers, feeds by URL, Google News, Twitter tags), adding
 * Twitter feeds, and OPML import and export. Discovery covers the seed catalogue and every feed
 * that users have added; Google News and Twitter answer from the seed data, as they can't be
 * reached from here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentRoutes implements BackendServer.Routes {

    private static final String CHROME = "aaaaaaaa-0000-1001-0000-000000000005";
    /** The Google News feed URLs handed out here and by the app: a topic, a place (geo) or a search term. */
    private static final Pattern GOOGLE_NEWS_FEED = Pattern.compile(
            "https://news\\.google\\.com/news/rss/(?:headlines/section/(topic|geo)|search/section/q)/([^?/]+)\\?.*");

    static void register(BackendServer server) {
        ContentRoutes routes = new ContentRoutes();
        server.on("GET", "/api/feeds/suggestions", "suggestions", routes);
        server.on("GET", "/api/feeds/search", "search", routes);
        server.on("GET", "/api/feeds/GetByFeedUrl", "byurl", routes);
        server.on("GET", "/api/apirss/FeedsFromUrl", "fromurl", routes);
        server.on("GET", "/api/feeds/getpopular", "popular", routes);
        server.on("GET", "/api/feeds/GetPublisherByRegion", "local", routes);
        server.on("GET", "/api/global/get/usstates", "usstates", routes);
        server.on("GET", "/api/global/get/googlenewscategories", "gncategories", routes);
        server.on("GET", "/api/global/get/googlenewsfeeds", "gnfeeds", routes);
        server.on("GET", "/api/global/get/checkgooglenewslocation", "gnlocation", routes);
        server.on("GET", "/api/twitter/get/getsearchtags/{tag}", "searchtags", routes);
        server.on("POST", "/api/{social}/post/specialfeed/{tagType}/{sectionId}/{name}", "specialfeed", routes);
        server.on("POST", "/api/global/uploadOpmlFile", "upload", routes);
        server.on("DELETE", "/api/global/discard", "discard", routes);
        server.on("POST", "/api/global/GenerateOpmlFileToken", "opmltoken", routes);
        server.on("GET", "/api/global/downloadOpmlFile", "download", routes);
    }

    /** A feed that can be found, with the section names it sits under and who has it. */
    private static class Found {
        JsonObject feed;
        Set<String> topics = new LinkedHashSet<String>();
        Set<Data.Account> subscribers = new LinkedHashSet<Data.Account>();
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        if (name.equals("suggestions")) {
            call.reply(suggestions(call, data, String.valueOf(call.param("query")).trim()));
        } else if (name.equals("search")) {
            search(call, data);
        } else if (name.equals("byurl")) {
            JsonObject feed = byUrl(call, data, String.valueOf(call.param("feedUrl")).trim());
            JsonArray feeds = new JsonArray();
            if (feed != null) {
                feeds.add(feed);
            }
            JsonObject result = new JsonObject();
            result.addProperty("TotalResults", feeds.size());
            result.add("Feeds", feeds);
            call.reply(result);
        } else if (name.equals("fromurl")) {
            JsonArray result = new JsonArray();
            call.account();
            JsonObject feed = byUrl(call, data, String.valueOf(call.header("Url")).trim());
            if (feed != null) {
                JsonObject rss = new JsonObject();
                rss.addProperty("Id", SectionRoutes.string(feed, "FeedId"));
                rss.addProperty("Url", SectionRoutes.string(feed, "FeedUrl"));
                rss.addProperty("Name", SectionRoutes.string(feed, "Title"));
                rss.addProperty("Title", SectionRoutes.string(feed, "Title"));
                rss.addProperty("SiteUrl", SectionRoutes.string(feed, "Domain"));
                rss.addProperty("Description", SectionRoutes.string(feed, "Description"));
                rss.addProperty("IconUrl", SectionRoutes.string(feed, "IconUrl"));
                result.add(rss);
            }
            call.reply(result);
        } else if (name.equals("popular")) {
            call.reply(popular(data));
        } else if (name.equals("local")) {
            JsonArray result = new JsonArray();
            for (JsonObject publisher : publishers(data)) {
                if (publisher.get("Regions").toString().toUpperCase().contains("\"" + String.valueOf(call.param("region")).toUpperCase() + "\"")) {
                    result.add(searchItem(publisher, feedsOf(data, publisher).size()));
                }
            }
            call.reply(result);
        } else if (name.equals("usstates")) {
            call.account();
            JsonObject result = new JsonObject();
            result.add("States", data.seed.get("UsStates"));
            call.reply(result);
        } else if (name.equals("gncategories")) {
            call.account();
            JsonArray result = new JsonArray();
            JsonArray categories = googleNews(data).getAsJsonArray("Categories");
            int skip = intParam(call, "skipRecords", 0);
            for (int i = skip; i < Math.min(categories.size(), skip + intParam(call, "takeRecords", 100)); i++) {
                JsonObject category = categories.get(i).getAsJsonObject();
                JsonObject item = googleItem(category.get("Id").getAsString(), category.get("Title").getAsString(),
                        topicUrl(category, edition(call)), null);
                item.addProperty("Query", category.get("Query").getAsString());
                item.addProperty("ArtichleType", "topic");
                item.remove("Channel");
                result.add(item);
            }
            call.reply(result);
        } else if (name.equals("gnfeeds")) {
            call.account();
            call.reply(googleNewsFeeds(data, String.valueOf(call.param("query")).trim(), edition(call)));
        } else if (name.equals("gnlocation")) {
            call.account();
            call.replyString(String.valueOf(location(data, String.valueOf(call.param("location")).trim()) != null));
        } else if (name.equals("searchtags")) {
            call.account();
            call.reply(searchTags(data, call.part(0).replace("#", "").replace("@", "").trim()));
        } else if (name.equals("specialfeed")) {
            specialFeed(call, call.account());
        } else if (name.equals("upload")) {
            upload(call, data, call.account());
        } else if (name.equals("discard")) {
            Data.Account account = call.account();
            for (JsonElement element : call.json().getAsJsonObject().getAsJsonArray("SectionsAndFeedsToDiscard")) {
                JsonObject discard = element.getAsJsonObject();
                JsonObject section = Data.section(account, SectionRoutes.string(discard, "SectionId"));
                if (section != null && discard.has("DiscardThisSection") && discard.get("DiscardThisSection").getAsBoolean()) {
                    account.Sections.remove(section);
                } else if (section != null && discard.has("FeedsToDiscard")) {
                    for (JsonElement id : discard.getAsJsonArray("FeedsToDiscard")) {
                        section.getAsJsonArray("Feeds").remove(SectionRoutes.feed(section, id.getAsString()));
                    }
                }
            }
            call.replyString("true");
        } else if (name.equals("opmltoken")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            data.opmlTokens.put(token, call.account());
            call.replyString(token);
        } else if (name.equals("download")) {
            Data.Account account = data.opmlTokens.get(String.valueOf(call.param("opmlToken")));
            if (account == null || !data.accounts.containsValue(account)) {
                call.fail(404, "Not Found", "{\"Message\":\"There is no OPML file for this token.\"}");
                return;
            }
            call.addHeader("Content-Disposition", "attachment; filename=\"feeds.opml\"");
            call.replyRaw(200, "text/x-opml; charset=utf-8", opml(account).getBytes("UTF-8"));
        }
    }

    /** Every feed that can be found, by URL: the catalogue's, the seed's other feeds, then the users'. */
    private static Map<String, Found> discoverable(Data data) {
        Map<String, Found> found = new LinkedHashMap<String, Found>();
        for (JsonElement section : data.seed.getAsJsonArray("Sections")) {
            for (JsonElement feed : section.getAsJsonObject().getAsJsonArray("Feeds")) {
                found(found, feed.getAsJsonObject()).topics.add(section.getAsJsonObject().get("Name").getAsString());
            }
        }
        for (JsonElement feed : data.seed.getAsJsonArray("DiscoveryFeeds")) {
            found(found, feed.getAsJsonObject()).topics.add(feed.getAsJsonObject().get("Topic").getAsString());
        }
        for (Data.Account account : data.accounts.values()) {
            for (JsonElement section : account.Sections) {
                if (section.getAsJsonObject().get("SectionTypeId").getAsString().equals(Data.SOCIAL)) {
                    continue;
                }
                for (JsonElement feed : section.getAsJsonObject().getAsJsonArray("Feeds")) {
                    Found entry = found(found, feed.getAsJsonObject());
                    entry.topics.add(section.getAsJsonObject().get("Name").getAsString());
                    entry.subscribers.add(account);
                }
            }
        }
        return found;
    }

    private static Found found(Map<String, Found> found, JsonObject feed) {
        String url = SectionRoutes.string(feed, "Url");
        if (!found.containsKey(url)) {
            Found entry = new Found();
            entry.feed = new JsonObject();
            entry.feed.addProperty("Title", SectionRoutes.string(feed, "Name"));
            entry.feed.addProperty("FeedId", SectionRoutes.string(feed, "Id"));
            entry.feed.addProperty("Domain", SectionRoutes.string(feed, "SiteUrl"));
            entry.feed.addProperty("FeedUrl", url);
            entry.feed.addProperty("IconUrl", SectionRoutes.string(feed, "IconUrl"));
            entry.feed.addProperty("Color", SectionRoutes.string(feed, "Color"));
            entry.feed.addProperty("Description", SectionRoutes.string(feed, "Description"));
            entry.feed.addProperty("IconUrlHeight", 0);
            found.put(url, entry);
        }
        return found.get(url);
    }

    /** The found feeds as the app's FeedResponse, those with most subscribers first. */
    private static List<JsonObject> ranked(List<Found> found) {
        Collections.sort(found, new Comparator<Found>() {
            @Override
            public int compare(Found a, Found b) {
                int order = b.subscribers.size() - a.subscribers.size();
                return order != 0 ? order : a.feed.get("Title").getAsString().compareToIgnoreCase(b.feed.get("Title").getAsString());
            }
        });
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (Found entry : found) {
            JsonObject feed = entry.feed.deepCopy();
            feed.addProperty("TotalSubscribers", entry.subscribers.size());
            result.add(feed);
        }
        return result;
    }

    /** The seed's publishers, national and local. */
    private static List<JsonObject> publishers(Data data) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (String key : new String[]{"Publishers", "LocalPublishers"}) {
            for (JsonElement publisher : data.seed.getAsJsonArray(key)) {
                result.add(publisher.getAsJsonObject());
            }
        }
        return result;
    }

    private static List<Found> feedsOf(Data data, JsonObject publisher) {
        List<Found> result = new ArrayList<Found>();
        for (Found entry : discoverable(data).values()) {
            for (JsonElement id : publisher.getAsJsonArray("Feeds")) {
                if (id.getAsString().equals(entry.feed.get("FeedId").getAsString())) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /** A publisher as the app's SearchResponse. */
    private static JsonObject searchItem(JsonObject publisher, int feeds) {
        JsonObject item = publisher.deepCopy();
        item.remove("Regions");
        item.remove("Feeds");
        item.addProperty("NumberOfFeeds", String.valueOf(feeds));
        return item;
    }

    /** Topics, publishers and sites whose names hold the query; a typed URL suggests its feed. */
    private static JsonArray suggestions(Call call, Data data, String query) {
        JsonArray result = new JsonArray();
        if (query.startsWith("http://") || query.startsWith("https://") || query.startsWith("www.")) {
            JsonObject feed = byUrl(call, data, query);
            if (feed != null) {
                result.add(site(feed, query));
            }
            return result;
        }
        String lower = query.toLowerCase();
        Map<String, Found> found = discoverable(data);
        Map<String, Integer> topics = new LinkedHashMap<String, Integer>();
        for (Found entry : found.values()) {
            for (String topic : entry.topics) {
                topics.put(topic, topics.containsKey(topic) ? topics.get(topic) + 1 : 1);
            }
        }
        for (Map.Entry<String, Integer> topic : topics.entrySet()) {
            if (!lower.isEmpty() && topic.getKey().toLowerCase().contains(lower)) {
                JsonObject item = new JsonObject();
                item.addProperty("Name", topic.getKey());
                item.addProperty("PublisherName", topic.getKey());
                item.addProperty("Domain", "");
                item.addProperty("NumberOfFeeds", String.valueOf(topic.getValue()));
                item.addProperty("Color", "");
                item.addProperty("IconUrl", "");
                item.addProperty("Type", "TOPIC");
                result.add(item);
            }
        }
        for (JsonObject publisher : publishers(data)) {
            if (!lower.isEmpty() && publisher.get("Name").getAsString().toLowerCase().contains(lower)) {
                result.add(searchItem(publisher, feedsOf(data, publisher).size()));
            }
        }
        for (JsonObject feed : ranked(new ArrayList<Found>(found.values()))) {
            if (!lower.isEmpty() && feed.get("Title").getAsString().toLowerCase().contains(lower) && result.size() < 10) {
                result.add(site(feed, feed.get("Title").getAsString()));
            }
        }
        return result;
    }

    private static JsonObject site(JsonObject feed, String publisherName) {
        JsonObject item = new JsonObject();
        item.addProperty("Name", feed.get("Title").getAsString());
        item.addProperty("PublisherName", publisherName);
        item.addProperty("Domain", feed.get("Domain").getAsString());
        item.addProperty("NumberOfFeeds", "1");
        item.addProperty("Color", feed.get("Color").getAsString());
        item.addProperty("IconUrl", feed.get("IconUrl").getAsString());
        item.addProperty("Type", "SITE");
        return item;
    }

    /** Feeds by topic (1), by site name or address (2) or by publisher (3), a page at a time. */
    private static void search(Call call, Data data) throws IOException {
        String query = String.valueOf(call.param("query")).trim();
        String type = String.valueOf(call.param("searchType"));
        List<Found> matches = new ArrayList<Found>();
        JsonObject publisher = null;
        for (JsonObject candidate : publishers(data)) {
            if (candidate.get("Name").getAsString().equalsIgnoreCase(query)) {
                publisher = candidate;
            }
        }
        if (type.equals("3") && publisher != null) {
            matches = feedsOf(data, publisher);
        } else {
            for (Found entry : discoverable(data).values()) {
                boolean topic = false;
                for (String name : entry.topics) {
                    topic = topic || name.equalsIgnoreCase(query);
                }
                String title = entry.feed.get("Title").getAsString().toLowerCase();
                String site = entry.feed.get("Domain").getAsString().toLowerCase();
                if (type.equals("1") ? topic : (title.contains(query.toLowerCase())
                        || type.equals("2") && site.contains(query.toLowerCase()))) {
                    matches.add(entry);
                }
            }
        }
        List<JsonObject> ranked = ranked(matches);
        JsonArray page = new JsonArray();
        int skip = intParam(call, "skipRecords", 0);
        for (int i = skip; i < Math.min(ranked.size(), skip + intParam(call, "takeRecords", 10)); i++) {
            page.add(ranked.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("TotalResults", ranked.size());
        result.add("Feeds", page);
        call.reply(result);
    }

    /** The feed at this URL: a known one, else one read from the URL (or the page's feed link). */
    private static JsonObject byUrl(Call call, Data data, String url) {
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        Found known = discoverable(data).get(url);
        if (known != null) {
            return ranked(new ArrayList<Found>(Collections.singletonList(known))).get(0);
        }
        JsonObject described = call.server().feeds.describe(url);
        if (described == null) {
            Document page = call.server().feeds.fetch(url, false);
            Element link = page == null ? null : page.selectFirst("link[rel=alternate][type~=(rss|atom)][href]");
            String feedUrl = link == null ? "" : link.absUrl("href");
            return feedUrl.isEmpty() || call.server().feeds.describe(feedUrl) == null ? null : byUrl(call, data, feedUrl);
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("Title", described.get("Title").getAsString());
        feed.addProperty("FeedId", UUID.nameUUIDFromBytes(url.getBytes()).toString());
        feed.addProperty("Domain", described.get("SiteUrl").getAsString());
        feed.addProperty("FeedUrl", url);
        feed.addProperty("IconUrl", described.get("IconUrl").getAsString());
        feed.addProperty("Color", "");
        feed.addProperty("Description", described.get("Description").getAsString());
        feed.addProperty("TotalSubscribers", 0);
        feed.addProperty("IconUrlHeight", 0);
        return feed;
    }

    /** Google News first, then publishers and topics, those whose feeds most users have first. */
    private static JsonArray popular(Data data) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        final Map<JsonObject, Integer> counts = new LinkedHashMap<JsonObject, Integer>();
        for (JsonElement element : data.seed.getAsJsonArray("Publishers")) {
            List<Found> feeds = feedsOf(data, element.getAsJsonObject());
            JsonObject item = searchItem(element.getAsJsonObject(), feeds.size());
            item.addProperty("Type", "SITE");
            counts.put(item, subscribers(feeds));
            items.add(item);
        }
        for (JsonElement section : data.seed.getAsJsonArray("Sections")) {
            String type = section.getAsJsonObject().get("SectionTypeId").getAsString();
            String topic = section.getAsJsonObject().get("Name").getAsString();
            if (type.equals(Data.NORMAL) || type.equals(CHROME)) {
                List<Found> feeds = new ArrayList<Found>();
                for (Found entry : discoverable(data).values()) {
                    if (entry.topics.contains(topic)) {
                        feeds.add(entry);
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("Name", topic);
                item.addProperty("PublisherName", topic);
                item.addProperty("NumberOfFeeds", String.valueOf(feeds.size()));
                item.addProperty("IconUrl", "");
                item.addProperty("Type", "TOPIC");
                counts.put(item, subscribers(feeds));
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray result = new JsonArray();
        result.add(googleNews(data).get("Publisher"));
        for (JsonObject item : items) {
            result.add(item);
        }
        return result;
    }

    private static int subscribers(List<Found> feeds) {
        Set<Data.Account> accounts = new LinkedHashSet<Data.Account>();
        for (Found entry : feeds) {
            accounts.addAll(entry.subscribers);
        }
        return accounts.size();
    }

    private static JsonObject googleNews(Data data) {
        return data.seed.getAsJsonObject("GoogleNews");
    }

    private static String edition(Call call) {
        return String.valueOf(call.param("edition") == null ? "US" : call.param("edition")).toLowerCase();
    }

    private static String topicUrl(JsonObject category, String edition) {
        return "https://news.google.com/news/rss/headlines/section/topic/" + category.get("Query").getAsString()
                + "?ned=" + edition + "&num=10";
    }

    /** A Google News feed as the app reads it; headlines null for none. */
    private static JsonObject googleItem(String id, String title, String rssUrl, JsonArray headlines) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", id);
        item.addProperty("Title", title);
        item.addProperty("SiteUrl", "news.google.com");
        item.addProperty("RssUrl", rssUrl);
        JsonArray items = new JsonArray();
        if (headlines != null) {
            for (JsonElement headline : headlines) {
                JsonObject entry = new JsonObject();
                entry.add("Title", headline);
                items.add(entry);
            }
        }
        JsonObject channel = new JsonObject();
        channel.add("Items", items);
        item.add("Channel", channel);
        return item;
    }

    /** The Google News topic, keyword and location feeds for a query. */
    private static JsonObject googleNewsFeeds(Data data, String query, String edition) {
        JsonObject topics = googleItem(null, "", "", null);
        for (JsonElement element : googleNews(data).getAsJsonArray("Categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("Title").getAsString().equalsIgnoreCase(query)) {
                topics = googleItem(category.get("Id").getAsString(), category.get("Title").getAsString() + " - Google News",
                        topicUrl(category, edition), category.getAsJsonArray("Headlines"));
            }
        }
        String encoded = query.replace(" ", "%20");
        JsonObject keywords = googleItem(UUID.nameUUIDFromBytes(("q:" + edition + ":" + query.toLowerCase()).getBytes()).toString(),
                query.isEmpty() ? "" : query + " - Google News",
                "https://news.google.com/news/rss/search/section/q/" + encoded + "?ned=" + edition + "&num=30", null);
        JsonObject place = location(data, query);
        JsonObject locations = place == null ? googleItem(null, "", "", null)
                : googleItem(UUID.nameUUIDFromBytes(("geo:" + edition + ":" + query.toLowerCase()).getBytes()).toString(),
                place.get("Name").getAsString() + " - Google News",
                "https://news.google.com/news/rss/headlines/section/geo/" + encoded + "?ned=" + edition + "&num=30",
                place.getAsJsonArray("Headlines"));
        JsonObject result = new JsonObject();
        result.add("Locations", locations);
        result.add("Keywords", keywords);
        result.add("Topics", topics);
        return result;
    }

    /** The seed headlines of the Google News feed at the URL; null when it is not such a feed. */
    static List<String> headlines(Data data, String url) {
        Matcher matcher = GOOGLE_NEWS_FEED.matcher(String.valueOf(url));
        return matcher.matches() ? headlines(data, matcher.group(1), matcher.group(2).replace("%20", " ").trim()) : null;
    }

    /** The headlines of the topic (by its query) or the place (geo), or else every headline holding the term. */
    static List<String> headlines(Data data, String kind, String name) {
        String key = "topic".equals(kind) ? "Query" : "geo".equals(kind) ? "Name" : null;
        List<String> result = new ArrayList<String>();
        for (String list : new String[]{"Categories", "Locations"}) {
            for (JsonElement element : googleNews(data).getAsJsonArray(list)) {
                JsonObject entry = element.getAsJsonObject();
                for (JsonElement headline : entry.getAsJsonArray("Headlines")) {
                    if (key == null ? headline.getAsString().toLowerCase().contains(name.toLowerCase())
                            : entry.has(key) && entry.get(key).getAsString().equalsIgnoreCase(name)) {
                        result.add(headline.getAsString());
                    }
                }
            }
        }
        return result;
    }

    private static JsonObject location(Data data, String name) {
        for (JsonElement element : googleNews(data).getAsJsonArray("Locations")) {
            if (element.getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seed's Twitter users and hashtags that hold the text, and the text itself as a hashtag. */
    private static JsonArray searchTags(Data data, String tag) {
        JsonArray result = new JsonArray();
        JsonObject twitter = data.seed.getAsJsonObject("Twitter");
        String lower = tag.toLowerCase();
        for (JsonElement user : twitter.getAsJsonArray("Users")) {
            if (!lower.isEmpty() && (SectionRoutes.string(user.getAsJsonObject(), "Username").toLowerCase().contains(lower)
                    || SectionRoutes.string(user.getAsJsonObject(), "FullName").toLowerCase().contains(lower))) {
                result.add(user);
            }
        }
        Set<String> hashtags = new LinkedHashSet<String>();
        if (tag.matches("\\w+")) {
            hashtags.add(tag);
        }
        for (JsonElement hashtag : twitter.getAsJsonArray("Hashtags")) {
            if (!lower.isEmpty() && hashtag.getAsString().toLowerCase().contains(lower)) {
                hashtags.add(hashtag.getAsString());
            }
        }
        for (String hashtag : hashtags) {
            JsonObject item = new JsonObject();
            item.addProperty("Username", hashtag);
            item.addProperty("FullName", "#" + hashtag);
            item.addProperty("ProfilePictureUrl", "#" + hashtag);
            result.add(item);
        }
        return result;
    }

    /** Adds a Twitter user's (usertag) or hashtag's tweets to the user's connected social section. */
    private static void specialFeed(Call call, Data.Account account) throws IOException {
        String social = call.part(0).toLowerCase();
        String tagType = call.part(1).toLowerCase();
        String tag = call.part(3).replace("#", "").replace("@", "");
        JsonObject section = Data.section(account, call.part(2));
        boolean connected = false;
        for (JsonElement network : account.SocialNetworks) {
            connected = connected || social.equals("twitter") && network.getAsJsonObject().get("SourceId").getAsInt() == 2;
        }
        if (section == null || !section.get("SectionTypeId").getAsString().equals(Data.SOCIAL)) {
            call.fail(404, "Not Found", "{\"Message\":\"There is no such section.\"}");
            return;
        }
        if (!connected || !(tagType.equals("usertag") || tagType.equals("hashtag")) || !tag.matches("\\w+")) {
            call.fail(400, "Bad Request", "{\"Message\":\"This feed can't be added.\"}");
            return;
        }
        String title = (tagType.equals("hashtag") ? "#" : "@") + tag;
        JsonObject existing = null;
        for (JsonElement feed : section.getAsJsonArray("Feeds")) {
            if (SectionRoutes.string(feed.getAsJsonObject(), "Name").equalsIgnoreCase(title)) {
                existing = feed.getAsJsonObject();
            }
        }
        String url = "https://twitter.com/" + (tagType.equals("hashtag") ? "hashtag/" : "") + tag;
        SectionRoutes.store(call, account, section, existing, newFeed(call, url, title, "https://twitter.com/", "", section));
    }

    /** A feed for a user's section, with the id that discovery gives its URL. */
    private static JsonObject newFeed(Call call, String url, String name, String site, String icon, JsonObject section) {
        Found known = discoverable(call.data()).get(url);
        return SectionRoutes.newFeed(call, known != null ? known.feed.get("FeedId").getAsString()
                : UUID.nameUUIDFromBytes(url.getBytes()).toString(), url, name, site, icon, section);
    }

    /**
     * Reads the uploaded OPML: each outline group becomes a section (the user's one of that name,
     * else a new one) and each outline with an xmlUrl a feed in it; feeds outside a group go to a
     * section named after the file's title. Answers the sections that changed, with only the feeds
     * that were added; what the user's limits leave no room for is not added.
     */
    private static void upload(Call call, Data data, Data.Account account) throws IOException {
        Document opml = Jsoup.parse(multipartPart(call, "UploadedOpml"), "", Parser.xmlParser());
        Element body = opml.selectFirst("opml > body");
        if (body == null) {
            call.fail(400, "Bad Request", "{\"Message\":\"The file is not an OPML file.\"}");
            return;
        }
        Map<String, JsonArray> added = new LinkedHashMap<String, JsonArray>();
        String title = opml.selectFirst("opml > head > title") != null ? opml.selectFirst("opml > head > title").text().trim() : "";
        for (Element outline : body.children()) {
            if (!outline.hasAttr("xmlUrl")) {
                String name = outline.hasAttr("title") ? outline.attr("title") : outline.attr("text");
                for (Element feed : outline.select("outline[xmlUrl]")) {
                    importFeed(call, data, account, name, feed, added);
                }
            } else {
                importFeed(call, data, account, title.isEmpty() ? "Imported" : title, outline, added);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : added.entrySet()) {
            JsonObject section = Data.section(account, entry.getKey()).deepCopy();
            section.add("Feeds", entry.getValue());
            result.add(section);
        }
        call.reply(result);
    }

    private static void importFeed(Call call, Data data, Data.Account account, String sectionName, Element outline,
                                   Map<String, JsonArray> added) {
        sectionName = sectionName.trim();
        JsonObject section = null;
        for (JsonElement existing : account.Sections) {
            if (SectionRoutes.string(existing.getAsJsonObject(), "Name").equalsIgnoreCase(sectionName)) {
                section = existing.getAsJsonObject();
            }
        }
        if (section == null) {
            if (sectionName.length() < 2 || account.sectionsFull()) {
                return;
            }
            JsonArray colors = data.seed.getAsJsonArray("Colors");
            section = new JsonObject();
            section.addProperty("Id", UUID.randomUUID().toString());
            section.addProperty("Name", sectionName.length() > 29 ? sectionName.substring(0, 29) : sectionName);
            section.addProperty("Color", colors.get(account.Sections.size() % colors.size()).getAsString());
            section.addProperty("ClassName", "custom");
            section.addProperty("SectionTypeId", Data.NORMAL);
            section.addProperty("OrderNumberMobile", account.Sections.size());
            section.addProperty("Layout", "layout-list");
            section.add("Feeds", new JsonArray());
            account.Sections.add(section);
        }
        String url = outline.attr("xmlUrl").trim();
        for (JsonElement existing : section.getAsJsonArray("Feeds")) {
            if (SectionRoutes.string(existing.getAsJsonObject(), "Url").equalsIgnoreCase(url)) {
                return;
            }
        }
        if (url.isEmpty() || account.feedsFull(section)) {
            return;
        }
        String name = outline.hasAttr("title") ? outline.attr("title") : outline.attr("text");
        JsonObject feed = newFeed(call, url, name.isEmpty() ? url : name, outline.attr("htmlUrl"), "", section);
        section.getAsJsonArray("Feeds").add(feed);
        String id = section.get("Id").getAsString();
        if (!added.containsKey(id)) {
            added.put(id, new JsonArray());
        }
        added.get(id).add(feed.deepCopy());
    }

    /** The content of the multipart part with this name, as text. */
    private static String multipartPart(Call call, String name) throws IOException {
        String type = String.valueOf(call.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return "";
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = new String(call.bytes(), "ISO-8859-1");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + name + "\"")) {
                String content = part.substring(end + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                return new String(content.getBytes("ISO-8859-1"), "UTF-8");
            }
        }
        return "";
    }

    /** The user's sections and their RSS feeds as an OPML 2.0 file. */
    private static String opml(Data.Account account) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"2.0\">\n<head>\n");
        out.append("<title>Feeds of ").append(escape(account.FullName)).append("</title>\n");
        out.append("<ownerEmail>").append(escape(account.FullName)).append("</ownerEmail>\n</head>\n<body>\n");
        for (JsonElement element : account.Sections) {
            JsonObject section = element.getAsJsonObject();
            String type = section.get("SectionTypeId").getAsString();
            if (type.equals(Data.HOME) || type.equals(Data.PIN) || type.equals(Data.SOCIAL)) {
                continue;
            }
            String name = escape(SectionRoutes.string(section, "Name"));
            out.append("<outline text=\"").append(name).append("\" title=\"").append(name).append("\">\n");
            for (JsonElement feed : section.getAsJsonArray("Feeds")) {
                String title = escape(SectionRoutes.string(feed.getAsJsonObject(), "Name"));
                out.append("<outline type=\"rss\" text=\"").append(title).append("\" title=\"").append(title)
                        .append("\" xmlUrl=\"").append(escape(SectionRoutes.string(feed.getAsJsonObject(), "Url")))
                        .append("\" htmlUrl=\"").append(escape(SectionRoutes.string(feed.getAsJsonObject(), "SiteUrl"))).append("\"/>\n");
            }
            out.append("</outline>\n");
        }
        return out.append("</body>\n</opml>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
