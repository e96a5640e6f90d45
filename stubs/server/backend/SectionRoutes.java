/*
 * Part of the stand-in for the app's backend (see BackendServer): the user's sections and feeds,
 * pinned articles, read marks and the last active section and feed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SectionRoutes implements BackendServer.Routes {

    static void register(BackendServer server) {
        SectionRoutes routes = new SectionRoutes();
        server.on("GET", "/api/global/get/colors", "colors", routes);
        server.on("GET", "/api/global/get/pinned/{size}/{a}/{b}", "pinned", routes);
        server.on("POST", "/api/global/post/pin/{id}", "pin", routes);
        server.on("DELETE", "/api/global/delete/pin/{alias}", "unpin", routes);
        server.on("POST", "/api/global/post/read/{alias}/{feedId}", "read", routes);
        server.on("DELETE", "/api/global/delete/read/{alias}", "unread", routes);
        server.on("POST", "/api/global/post/lastactivesection/{id}", "lastsection", routes);
        server.on("POST", "/api/global/post/lastactivefeed/{sectionId}/{feedId}", "lastfeed", routes);
        server.on("POST", "/api/global/post/sections/order", "order", routes);
        server.on("POST", "/api/apirss/AddFeedToSection", "addfeed", routes);
        server.on("POST", "/api/apirss/RemoveFeedFromSection", "removefeed", routes);
        server.on("POST", "/api/global/post/section", "newsection", routes);
        server.on("POST", "/api/global/post/section/{id}", "addsection", routes);
        server.on("DELETE", "/api/global/delete/section/{id}", "removesection", routes);
        server.on("GET", "/api/global/post/section/{id}/{name}/{color}", "editsection", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        Data.Account account = call.account();
        if (name.equals("colors")) {
            call.reply(data.seed.get("Colors"));
        } else if (name.equals("pinned")) {
            List<JsonObject> pins = new ArrayList<JsonObject>(account.pins.values());
            Collections.reverse(pins);
            JsonObject result = new JsonObject();
            result.add("Items", BackendServer.GSON.toJsonTree(pins));
            result.addProperty("MoreArticlesAvailable", false);
            call.reply(result);
        } else if (name.equals("pin")) {
            JsonObject article = call.json().getAsJsonObject();
            String alias = string(article, "Alias");
            if (alias.isEmpty()) {
                alias = string(article, "Id");
            }
            if (alias.isEmpty()) {
                call.replyString("false");
                return;
            }
            article.addProperty("IsPinned", true);
            account.pins.remove(alias);
            account.pins.put(alias, article);
            call.replyString("true");
        } else if (name.equals("unpin")) {
            call.replyString(String.valueOf(account.pins.remove(call.part(0)) != null));
        } else if (name.equals("read")) {
            if (!account.ViewHistory.contains(call.part(0))) {
                account.ViewHistory.add(call.part(0));
            }
            call.replyString("true");
        } else if (name.equals("unread")) {
            call.replyString(String.valueOf(account.ViewHistory.remove(call.part(0))));
        } else if (name.equals("lastsection")) {
            account.LastActiveSection = call.part(0);
            call.replyString("true");
        } else if (name.equals("lastfeed")) {
            account.LastActiveSection = call.part(0);
            account.LastActiveFeed = call.part(1);
            JsonObject section = Data.section(account, call.part(0));
            if (section != null) {
                section.addProperty("SelectedFeed", call.part(1));
            }
            call.reply(new JsonObject());
        } else if (name.equals("order")) {
            JsonArray items = call.json().getAsJsonObject().getAsJsonArray("items");
            JsonArray ordered = new JsonArray();
            for (JsonElement id : items) {
                JsonObject section = Data.section(account, id.getAsString());
                if (section != null && !ordered.contains(section)) {
                    ordered.add(section);
                }
            }
            for (JsonElement section : account.Sections) {
                if (!ordered.contains(section)) {
                    ordered.add(section);
                }
            }
            for (int i = 0; i < ordered.size(); i++) {
                ordered.get(i).getAsJsonObject().addProperty("OrderNumberMobile", i);
            }
            account.Sections = ordered;
            call.reply(true);
        } else if (name.equals("addfeed")) {
            addFeed(call, data, account);
        } else if (name.equals("removefeed")) {
            JsonObject section = Data.section(account, String.valueOf(call.header("SectionId")));
            JsonObject feed = section == null ? null : feed(section, call.header("FeedId"));
            if (feed != null) {
                section.getAsJsonArray("Feeds").remove(feed);
            }
            call.replyString(String.valueOf(feed != null));
        } else if (name.equals("newsection")) {
            JsonObject posted = call.json().getAsJsonObject();
            String title = string(posted, "Name").trim();
            for (JsonElement existing : account.Sections) {
                if (string(existing.getAsJsonObject(), "Name").equalsIgnoreCase(title)) {
                    JsonObject taken = new JsonObject();
                    taken.addProperty("Id", "00000000-0000-0000-0000-000000000000");
                    taken.addProperty("Name", title);
                    taken.addProperty("Message", "A section with this name already exists.");
                    call.reply(taken);
                    return;
                }
            }
            if (account.sectionsFull()) {
                JsonObject full = new JsonObject();
                full.addProperty("Id", "00000000-0000-0000-0000-000000000000");
                full.addProperty("Name", title);
                full.addProperty("Message", "You can have at most " + account.MaxSections + " sections.");
                call.reply(full);
                return;
            }
            JsonObject section = new JsonObject();
            section.addProperty("Id", UUID.randomUUID().toString());
            section.addProperty("Name", title);
            section.addProperty("Color", string(posted, "Color"));
            section.addProperty("ClassName", "custom");
            section.addProperty("SectionTypeId", Data.NORMAL);
            section.addProperty("OrderNumberMobile", account.Sections.size());
            section.addProperty("Layout", "layout-list");
            section.add("Feeds", new JsonArray());
            account.Sections.add(section);
            call.reply(section);
        } else if (name.equals("addsection")) {
            if (Data.section(account, call.part(0)) == null && account.sectionsFull()) {
                call.fail(400, "Bad Request", "{\"Message\":\"You can have at most " + account.MaxSections + " sections.\"}");
                return;
            }
            JsonObject section = data.addCatalogueSection(account, call.part(0));
            if (section == null) {
                call.fail(404, "Not Found", "{\"Message\":\"There is no such section.\"}");
            } else {
                call.reply(section);
            }
        } else if (name.equals("removesection")) {
            JsonObject section = Data.section(account, call.part(0));
            if (section == null) {
                call.fail(404, "Not Found", "{\"Message\":\"There is no such section.\"}");
                return;
            }
            account.Sections.remove(section);
            call.reply(section);
        } else if (name.equals("editsection")) {
            JsonObject section = Data.section(account, call.part(0));
            if (section == null) {
                call.fail(404, "Not Found", "{\"Message\":\"There is no such section.\"}");
                return;
            }
            section.addProperty("Name", call.part(1));
            section.addProperty("Color", "#" + call.part(2).replace("#", ""));
            call.reply(section);
        }
    }

    /** Adds a feed (from the request's headers) to the user's section; a duplicate is not added. */
    private static void addFeed(Call call, Data data, Data.Account account) throws IOException {
        JsonObject section = Data.section(account, String.valueOf(call.header("SectionId")));
        if (section == null) {
            call.fail(404, "Not Found", "{\"Message\":\"There is no such section.\"}");
            return;
        }
        String url = header(call, "RssUrl");
        JsonObject feed = feed(section, header(call, "FeedId"));
        for (JsonElement existing : section.getAsJsonArray("Feeds")) {
            if (string(existing.getAsJsonObject(), "Url").equalsIgnoreCase(url)) {
                feed = existing.getAsJsonObject();
            }
        }
        String id = header(call, "FeedId");
        store(call, account, section, feed, newFeed(call, id.isEmpty() ? UUID.randomUUID().toString() : id, url,
                header(call, "Name"), header(call, "SiteUrl"), header(call, "IconUrl"), section));
    }

    /** Adds the new feed to the section and answers it, unless the section has it already or is full. */
    static void store(Call call, Data.Account account, JsonObject section, JsonObject existing, JsonObject feed)
            throws IOException {
        if (existing != null) {
            JsonObject duplicate = existing.deepCopy();
            duplicate.addProperty("Message", "Feed is already in section.");
            call.reply(duplicate);
            return;
        }
        if (account.feedsFull(section)) {
            call.fail(400, "Bad Request", "{\"Message\":\"A section can hold at most " + account.MaxFeedsPerSection + " feeds.\"}");
            return;
        }
        section.getAsJsonArray("Feeds").add(feed);
        JsonObject added = feed.deepCopy();
        added.addProperty("Message", "Feed added.");
        call.reply(added);
    }

    /** A feed for a user's section. */
    static JsonObject newFeed(Call call, String id, String url, String name, String site, String icon, JsonObject section) {
        JsonObject feed = new JsonObject();
        feed.addProperty("Id", id);
        feed.addProperty("Name", name);
        feed.addProperty("Url", url);
        feed.addProperty("SiteUrl", site);
        feed.addProperty("IconUrl", icon);
        feed.addProperty("FeedUrlHash", call.server().feeds.urlHash(url));
        feed.addProperty("Color", string(section, "Color"));
        feed.addProperty("OrderNumberMobile", section.getAsJsonArray("Feeds").size() + 1);
        feed.addProperty("Layout", "layout-list");
        return feed;
    }

    /** A request header, URL-decoded when the app encoded it. */
    private static String header(Call call, String name) {
        String value = call.header(name);
        if (value == null) {
            return "";
        }
        return value.contains("%") || name.equals("Name") ? Call.decode(value) : value;
    }

    static JsonObject feed(JsonObject section, String id) {
        for (JsonElement feed : section.getAsJsonArray("Feeds")) {
            if (string(feed.getAsJsonObject(), "Id").equalsIgnoreCase(String.valueOf(id))) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
