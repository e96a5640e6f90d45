/*
 * Part of the stand-in for the app's backend (see BackendServer): a user's initial data and the
 * first-time setup.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class GlobalRoutes implements BackendServer.Routes {

    static void register(BackendServer server) {
        GlobalRoutes routes = new GlobalRoutes();
        server.on("GET", "/api/global/get/initialdata", "initialdata", routes);
        server.on("POST", "/api/global/post/initialdata", "setup", routes);
        server.on("POST", "/api/global/post/extensioninitialdata/{extId}", "extension", routes);
        server.on("GET", "/api/global/get/sectionsbyregion/{region}/{flag}", "byregion", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        Data.Account account = call.account();
        if (name.equals("initialdata")) {
            JsonObject result = new JsonObject();
            result.add("Countries", data.countries());
            result.add("User", BackendServer.GSON.toJsonTree(account));
            JsonArray catalogue = data.catalogue(account.UserRegionCode);
            for (JsonElement section : catalogue) {
                JsonObject object = section.getAsJsonObject();
                object.addProperty("Connected", Data.section(account, object.get("Id").getAsString()) != null);
            }
            result.add("Sections", catalogue);
            call.reply(result);
        } else if (name.equals("setup") || name.equals("extension")) {
            JsonObject posted = call.json().getAsJsonObject();
            JsonObject country = data.country(posted.has("CountryCode") && !posted.get("CountryCode").isJsonNull()
                    ? posted.get("CountryCode").getAsString() : null);
            if (country != null) {
                account.setRegion(country);
            }
            if (posted.has("Sections") && posted.get("Sections").isJsonArray()) {
                // only the sections that the catalogue offers to the user's region
                JsonArray offered = data.catalogue(account.UserRegionCode);
                for (JsonElement id : posted.getAsJsonArray("Sections")) {
                    for (JsonElement section : offered) {
                        if (section.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(id.getAsString())) {
                            data.addCatalogueSection(account, id.getAsString());
                        }
                    }
                }
            }
            if (name.equals("extension")) {
                JsonObject extensions = data.seed.getAsJsonObject("Extensions");
                String ext = call.part(0);
                if (extensions != null && extensions.has(ext)) {
                    data.addCatalogueSection(account, extensions.get(ext).getAsString());
                }
            }
            account.FtsDone = true;
            call.reply(new JsonObject());
        } else if (name.equals("byregion")) {
            JsonArray result = new JsonArray();
            JsonObject country = data.country(call.part(0));
            for (JsonElement section : data.catalogue(country != null ? country.get("Code").getAsString() : call.part(0))) {
                String type = section.getAsJsonObject().get("SectionTypeId").getAsString();
                if (!type.equals(Data.HOME) && !type.equals(Data.PIN) && !type.equals(Data.SOCIAL)) {
                    result.add(section);
                }
            }
            call.reply(result);
        }
    }
}
