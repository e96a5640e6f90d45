/*
 * Part of the stand-in for the app's backend (see BackendServer): the dashboard's feed renames
 * and Twitter tag feeds, the social account connection and its lists, the user's settings,
 * region and layouts, the extension sections, and the feedback service's submit path.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class DashboardRoutes implements BackendServer.Routes {

    static void register(BackendServer server) {
        DashboardRoutes routes = new DashboardRoutes();
        server.on("POST", "/api/apirss/RenameFeed", "renamefeed", routes);
        server.on("DELETE", "/api/global/delete/specialfeed/{sectionId}/{feedId}", "removespecial", routes);
        server.on("POST", "/api/{account}/disconnect", "disconnect", routes);
        server.on("GET", "/api/twitter/get/mylists/{id}", "twitterlists", routes);
        server.on("POST", "/api/ApiGlobal/SaveUserSettings", "settings", routes);
        server.on("POST", "/api/ApiGlobal/SaveUserRegion", "region", routes);
        server.on("GET", "/api/global/get/sectionbyextensionid/{ext}", "extensionsection", routes);
        server.on("POST", "/api/global/post/layout", "layout", routes);
        server.on("POST", "/applications/{id}/submit", "feedback", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        if (name.equals("feedback")) {
            if (empty(call.param("key")) || empty(call.param("email")) || empty(call.param("message"))) {
                call.fail(400, "Bad Request", "{\"Message\":\"The key, e-mail and message are required.\"}");
                return;
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("Application", call.part(0));
            for (String key : new String[] {"key", "email", "message", "properties"}) {
                feedback.addProperty(key, call.param(key));
            }
            data.feedback.add(feedback);
            call.replyString("Feedback sent");
            return;
        }
        Data.Account account = call.account();
        if (name.equals("renamefeed")) {
            JsonObject section = Data.section(account, String.valueOf(call.param("sectionId")));
            JsonObject feed = section == null ? null : SectionRoutes.feed(section, call.param("feedId"));
            boolean renamed = feed != null && !empty(call.param("name"));
            if (renamed) {
                feed.addProperty("Name", call.param("name").trim());
            }
            JsonObject result = new JsonObject();
            result.addProperty("Success", renamed);
            call.reply(result);
        } else if (name.equals("removespecial")) {
            JsonObject section = Data.section(account, call.part(0));
            JsonObject feed = section == null ? null : SectionRoutes.feed(section, call.part(1));
            if (feed != null) {
                section.getAsJsonArray("Feeds").remove(feed);
            }
            call.replyString(String.valueOf(feed != null));
        } else if (name.equals("disconnect")) {
            int source = call.part(0).equalsIgnoreCase("twitter") ? 2 : 1;
            JsonElement network = network(account, source);
            if (network == null) {
                call.fail(400, "Bad Request", "{\"Message\":\"No " + call.part(0) + " account is connected.\"}");
                return;
            }
            account.SocialNetworks.remove(network);
            account.settings.remove("social:" + source);
            call.replyString("true");
        } else if (name.equals("twitterlists")) {
            JsonObject section = Data.section(account, call.part(0));
            JsonElement network = network(account, 2);
            if (section == null || network == null) {
                call.fail(400, "Bad Request", "{\"Message\":\"No Twitter account is connected to this section.\"}");
                return;
            }
            // the lists every account has: its home timeline and its own tweets
            JsonArray lists = new JsonArray();
            for (String list : new String[] {"Timeline", "My tweets"}) {
                JsonObject feed = new JsonObject();
                feed.addProperty("Id", call.part(0) + "-" + list.replace(" ", "").toLowerCase());
                feed.addProperty("Name", list);
                feed.addProperty("Url", "");
                feed.addProperty("SiteUrl", "https://twitter.com/" + SectionRoutes.string(network.getAsJsonObject(), "Username"));
                feed.addProperty("Color", SectionRoutes.string(section, "Color"));
                feed.addProperty("Layout", "layout-list");
                lists.add(feed);
            }
            call.reply(lists);
        } else if (name.equals("settings")) {
            String setting = call.param("setting");
            if (empty(setting) || call.param("value") == null || !account.Id.equals(call.param("userId"))) {
                call.fail(400, "Bad Request", "{\"Message\":\"The user, setting and value are required.\"}");
                return;
            }
            if (setting.equals("LightTheme_Mobile")) {
                account.LightTheme_Mobile = Boolean.parseBoolean(call.param("value"));
            }
            account.settings.put(setting, call.param("value"));
            JsonObject result = new JsonObject();
            result.addProperty(setting, call.param("value"));
            call.reply(result);
        } else if (name.equals("region")) {
            String id = String.valueOf(call.param("countryId"));
            JsonObject country = data.country(id);
            if (country == null || !country.get("Id").getAsString().equalsIgnoreCase(id)) {
                call.fail(400, "Bad Request", "{\"Message\":\"There is no country with the id " + id + ".\"}");
                return;
            }
            account.setRegion(country);
            call.replyString(account.UserRegionCode);
        } else if (name.equals("extensionsection")) {
            JsonObject extensions = data.seed.getAsJsonObject("Extensions");
            JsonObject section = extensions == null || !extensions.has(call.part(0)) ? null
                    : data.catalogueSection(extensions.get(call.part(0)).getAsString());
            if (section == null) {
                call.fail(404, "Not Found", "{\"Message\":\"No section belongs to this extension.\"}");
                return;
            }
            section.remove("Regions");
            call.reply(section);
        } else if (name.equals("layout")) {
            layout(call, account);
        }
    }

    /** Keeps a layout for all sections (scope 0), a section and its feeds (1) or a feed (2). */
    private static void layout(Call call, Data.Account account) throws IOException {
        String layout = call.header("Layout");
        String scope = String.valueOf(call.header("Scope"));
        JsonObject section = Data.section(account, String.valueOf(call.header("SectionId")));
        JsonObject feed = section == null ? null : SectionRoutes.feed(section, call.header("FeedId"));
        if (empty(layout) || !scope.matches("[012]") || (!scope.equals("0") && section == null)
                || (scope.equals("2") && feed == null)) {
            call.fail(400, "Bad Request", "{\"Message\":\"The layout, its scope and its section or feed are required.\"}");
            return;
        }
        int changed = 0;
        for (JsonElement each : account.Sections) {
            if (scope.equals("0") || each == section) {
                JsonObject object = each.getAsJsonObject();
                for (JsonElement eachFeed : object.getAsJsonArray("Feeds")) {
                    if (!scope.equals("2") || eachFeed == feed) {
                        eachFeed.getAsJsonObject().addProperty("Layout", layout);
                        changed++;
                    }
                }
                if (!scope.equals("2")) {
                    object.addProperty("Layout", layout);
                    changed++;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("Layout", layout);
        result.addProperty("Changed", changed);
        call.reply(result);
    }

    /** The user's connected social network with this source id (1 Instagram, 2 Twitter), or null. */
    static JsonElement network(Data.Account account, int source) {
        for (JsonElement network : account.SocialNetworks) {
            if (network.getAsJsonObject().get("SourceId").getAsInt() == source) {
                return network;
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
