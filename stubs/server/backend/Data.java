/*
 * Part of the stand-in for the app's backend (see BackendServer): its state, in memory. The
 * catalogue (countries, sections with their feeds, colours, publishers) comes from seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Data {

    public static final String NORMAL = "aaaaaaaa-0000-1001-0000-000000000001";
    public static final String SOCIAL = "aaaaaaaa-0000-1001-0000-000000000002";
    public static final String PIN = "aaaaaaaa-0000-1001-0000-000000000003";
    public static final String HOME = "aaaaaaaa-0000-1001-0000-000000000004";

    /** A user, answered as the app's User; transient fields stay on the server. */
    public static class Account {
        String Id = UUID.randomUUID().toString();
        String FullName;
        String CountryId;
        String UserRegionCode;
        String LastActiveSection;
        String LastActiveFeed;
        int MaxSections = 30;
        int MaxFeedsPerSection = 50;
        String ProfilePictureUrl;
        JsonArray Sections = new JsonArray();
        JsonArray SocialNetworks = new JsonArray();
        List<String> ViewHistory = new ArrayList<String>();
        boolean LightTheme_Mobile = true;
        boolean FtsDone;
        transient String password;
        /** Pinned articles by alias, in the order pinned. */
        transient LinkedHashMap<String, JsonObject> pins = new LinkedHashMap<String, JsonObject>();
        transient Map<String, String> settings = new HashMap<String, String>();
        /** Uploaded profile pictures by image id. */
        transient Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

        public String getId() {
            return Id;
        }

        public String getEmail() {
            return FullName;
        }

        public String getPassword() {
            return password;
        }

        public String getProfilePictureUrl() {
            return ProfilePictureUrl;
        }

        public boolean isFtsDone() {
            return FtsDone;
        }

        public String getCountryId() {
            return CountryId;
        }

        public String getRegionCode() {
            return UserRegionCode;
        }

        public JsonArray getSections() {
            return Sections;
        }

        public JsonArray getSocialNetworks() {
            return SocialNetworks;
        }

        public List<String> getViewHistory() {
            return ViewHistory;
        }

        public Map<String, JsonObject> getPins() {
            return pins;
        }

        public Map<String, String> getSettings() {
            return settings;
        }

        /** Sets the most sections (Home and Pinned aside) and feeds per section the user may have. */
        public void setLimits(int maxSections, int maxFeedsPerSection) {
            MaxSections = maxSections;
            MaxFeedsPerSection = maxFeedsPerSection;
        }

        /** Whether the user has as many sections as allowed, Home and Pinned not counted. */
        boolean sectionsFull() {
            int count = 0;
            for (JsonElement section : Sections) {
                String type = section.getAsJsonObject().get("SectionTypeId").getAsString();
                count += type.equals(HOME) || type.equals(PIN) ? 0 : 1;
            }
            return count >= MaxSections;
        }

        boolean feedsFull(JsonObject section) {
            return section.getAsJsonArray("Feeds").size() >= MaxFeedsPerSection;
        }

        /** Sets the user's country and the region code that follows from it. */
        public void setRegion(JsonObject country) {
            CountryId = country.get("Id").getAsString();
            // the region is the country's Google News edition, or the US one when it has none
            String edition = country.has("GoogleNewsEditionCode") && !country.get("GoogleNewsEditionCode").isJsonNull()
                    ? country.get("GoogleNewsEditionCode").getAsString().toUpperCase() : "";
            UserRegionCode = edition.isEmpty() ? "US" : edition;
            FtsDone = true;
        }
    }

    public final JsonObject seed;
    /** Accounts by lower-case e-mail. */
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Account> tokens = new HashMap<String, Account>();
    /** The password-reset mails sent, oldest first: each is the link that the mail holds. */
    public final List<String> resetLinks = new ArrayList<String>();
    final Map<String, Account> resetPayloads = new HashMap<String, Account>();
    /** The OPML download tokens issued, with the account whose sections each one exports. */
    final Map<String, Account> opmlTokens = new HashMap<String, Account>();
    /** What the feedback service was sent, oldest first: application, key, email, message, properties. */
    public final List<JsonObject> feedback = new ArrayList<JsonObject>();

    private Data(JsonObject seed) {
        this.seed = seed;
    }

    static Data load(String baseUrl) {
        try {
            String text = new String(BackendServer.readAll(Data.class.getResourceAsStream("seed.json")), "UTF-8");
            Data data = new Data(JsonParser.parseString(text.replace("{base}", String.valueOf(baseUrl))).getAsJsonObject());
            for (JsonElement section : data.seed.getAsJsonArray("Sections")) {
                for (JsonElement feed : section.getAsJsonObject().getAsJsonArray("Feeds")) {
                    JsonObject object = feed.getAsJsonObject();
                    object.addProperty("FeedUrlHash", Feeds.hash(object.get("Url").getAsString()));
                }
            }
            return data;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase());
    }

    public Account createAccount(String email, String password) {
        Account account = new Account();
        account.FullName = email.trim();
        account.password = password;
        account.Sections.add(catalogueSection(HOME));
        account.Sections.add(catalogueSection(PIN));
        accounts.put(account.FullName.toLowerCase(), account);
        return account;
    }

    public void deleteAccount(Account account) {
        accounts.values().remove(account);
        tokens.values().removeAll(java.util.Collections.singleton(account));
        resetPayloads.values().removeAll(java.util.Collections.singleton(account));
    }

    /** A new bearer token for the account. */
    public String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public JsonArray countries() {
        return seed.getAsJsonArray("Countries");
    }

    /** The country with this id, code or news edition code (e.g. "uk" for GB), or null. */
    public JsonObject country(String idOrCode) {
        for (JsonElement country : countries()) {
            JsonObject object = country.getAsJsonObject();
            if (object.get("Id").getAsString().equalsIgnoreCase(String.valueOf(idOrCode))
                    || object.get("Code").getAsString().equalsIgnoreCase(String.valueOf(idOrCode))
                    || object.get("GoogleNewsEditionCode").getAsString().equalsIgnoreCase(String.valueOf(idOrCode))) {
                return object;
            }
        }
        return null;
    }

    /** The catalogue sections offered to the given region (all of them when it has none of its own). */
    public JsonArray catalogue(String region) {
        JsonArray result = new JsonArray();
        for (JsonElement section : seed.getAsJsonArray("Sections")) {
            JsonElement regions = section.getAsJsonObject().get("Regions");
            if (region == null || regions == null || regions.toString().toUpperCase().contains("\"" + region.toUpperCase() + "\"")) {
                result.add(section.deepCopy());
            }
        }
        return result;
    }

    /** A copy of the catalogue section with the given id or section type, or null. */
    public JsonObject catalogueSection(String id) {
        for (JsonElement section : seed.getAsJsonArray("Sections")) {
            JsonObject object = section.getAsJsonObject();
            if (object.get("Id").getAsString().equalsIgnoreCase(id)) {
                return object.deepCopy();
            }
        }
        for (JsonElement section : seed.getAsJsonArray("Sections")) {
            JsonObject object = section.getAsJsonObject();
            if (object.get("SectionTypeId").getAsString().equalsIgnoreCase(id)) {
                return object.deepCopy();
            }
        }
        return null;
    }

    /** A feed with this URL hash in the catalogue or in a user's sections, or null. */
    public JsonObject feedByHash(String hash) {
        List<JsonArray> lists = new ArrayList<JsonArray>();
        lists.add(seed.getAsJsonArray("Sections"));
        for (Account account : accounts.values()) {
            lists.add(account.Sections);
        }
        for (JsonArray sections : lists) {
            for (JsonElement section : sections) {
                for (JsonElement feed : section.getAsJsonObject().getAsJsonArray("Feeds")) {
                    JsonElement url = feed.getAsJsonObject().get("Url");
                    if (url != null && !url.isJsonNull() && Feeds.hash(url.getAsString()).equals(hash)) {
                        return feed.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** The user's section with this id, or null. */
    public static JsonObject section(Account account, String id) {
        for (JsonElement section : account.Sections) {
            if (section.getAsJsonObject().get("Id").getAsString().equalsIgnoreCase(id)) {
                return section.getAsJsonObject();
            }
        }
        return null;
    }

    /** Gives the user a copy of the catalogue section (once); answers the user's section. */
    public JsonObject addCatalogueSection(Account account, String id) {
        JsonObject existing = section(account, id);
        if (existing != null) {
            return existing;
        }
        JsonObject section = catalogueSection(id);
        if (section == null) {
            return null;
        }
        section.remove("Regions");
        section.addProperty("OrderNumberMobile", account.Sections.size() + 1);
        account.Sections.add(section);
        return section;
    }
}
