/*
 * Part of the stand-in for the app's backend (see BackendServer): sign-in, sign-up, social
 * accounts, password reset and account deletion.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

public class AuthRoutes implements BackendServer.Routes {

    static void register(BackendServer server) {
        AuthRoutes routes = new AuthRoutes();
        server.on("POST", "/token", "token", routes);
        server.on("GET", "/api/auth/register", "register", routes);
        server.on("GET", "/api/auth/forgotpassword", "forgot", routes);
        server.on("GET", "/api/auth/changepassword", "change", routes);
        server.on("GET", "/api/auth/addemail", "addemail", routes);
        server.on("GET", "/api/auth/exchangetoken", "exchange", routes);
        server.on("DELETE", "/api/global/delete/user", "delete", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        if (name.equals("token")) {
            Data.Account account = data.account(call.param("username"));
            if (!"password".equals(call.param("grant_type"))) {
                call.fail(400, "Bad Request", "{\"error\":\"unsupported_grant_type\"}");
                return;
            }
            if (account == null || account.password == null || !account.password.equals(String.valueOf(call.param("password")))) {
                call.fail(400, "Bad Request", "{\"error\":\"invalid_grant\",\"error_description\":\"The user name or password is incorrect.\"}");
                return;
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", data.issueToken(account));
            token.addProperty("token_type", "bearer");
            token.addProperty("userName", account.FullName);
            call.reply(token);
        } else if (name.equals("register")) {
            String email = call.param("Email");
            String password = call.param("Password");
            Data.Account existing = data.account(email);
            if (email == null || email.trim().isEmpty() || !email.contains("@")) {
                call.fail(400, "Bad Request", modelState("Email", "The Email field is not a valid e-mail address."));
            } else if (password == null || password.isEmpty()) {
                call.fail(400, "Bad Request", modelState("Password", "The Password field is required."));
            } else if (!password.equals(call.param("ConfirmPassword"))) {
                call.fail(400, "Bad Request", modelState("Password", "The password and confirmation password do not match."));
            } else if (existing != null && existing.password == null) {
                call.fail(400, "Bad Request", modelState("RegisteredViaSocialAccount",
                        "This e-mail is registered with a social account. Sign in with it."));
            } else if (existing != null) {
                call.fail(400, "Bad Request", modelState("Error1", "Name " + email + " is already taken."));
            } else {
                data.createAccount(email, password);
                call.reply(new JsonObject());
            }
        } else if (name.equals("forgot")) {
            Data.Account account = data.account(call.param("email"));
            JsonObject result = new JsonObject();
            if (account == null) {
                result.addProperty("EmailSent", false);
                result.addProperty("ErrorMessage", "There is no account with this e-mail.");
            } else {
                String payload = UUID.randomUUID().toString().replace("-", "");
                data.resetPayloads.put(payload, account);
                data.resetLinks.add("http://www.site.example/Account/ChangePassword?payload=" + payload);
                result.addProperty("EmailSent", true);
                result.addProperty("ErrorMessage", "");
            }
            call.reply(result);
        } else if (name.equals("change")) {
            Data.Account account = data.resetPayloads.get(String.valueOf(call.param("payload")));
            String password = call.param("newPassword");
            JsonObject result = new JsonObject();
            result.addProperty("PasswordChanged", account != null && password != null && !password.isEmpty());
            if (account != null && password != null && !password.isEmpty()) {
                data.resetPayloads.remove(call.param("payload"));
                account.password = password;
                result.addProperty("ErrorMessage", "");
                result.addProperty("RedirectSignInUrl", "");
            } else {
                result.addProperty("ErrorMessage", account == null ? "This reset link is not valid any more."
                        : "The new password must not be empty.");
            }
            call.reply(result);
        } else if (name.equals("addemail")) {
            Data.Account account = data.account(call.param("oldEmail"));
            String email = call.param("emailAddress");
            if (account == null || email == null || !email.contains("@") || data.account(email) != null) {
                call.fail(400, "Bad Request", "{\"Message\":\"The e-mail could not be added.\"}");
                return;
            }
            data.accounts.values().remove(account);
            account.FullName = email.trim();
            data.accounts.put(account.FullName.toLowerCase(), account);
            call.reply(new JsonObject());
        } else if (name.equals("exchange")) {
            exchangeToken(call, data);
        } else if (name.equals("delete")) {
            data.deleteAccount(call.account());
            call.reply(new JsonObject());
        }
    }

    /** Signs in with a social account: finds it (or the caller's account) or creates it. */
    private void exchangeToken(Call call, Data data) throws IOException {
        String provider = call.param("providerId");
        String externalId = call.param("externalUserId");
        if (call.param("externalAccessToken") == null || call.param("externalAccessToken").isEmpty() || externalId == null) {
            call.fail(400, "Bad Request", "{\"Message\":\"The external access token is not valid.\"}");
            return;
        }
        String key = provider + ":" + externalId;
        Data.Account account = null;
        for (Data.Account candidate : data.accounts.values()) {
            if (key.equals(candidate.settings.get("social:" + provider))) {
                account = candidate;
            }
        }
        if (account == null) {
            account = call.user() != null ? call.user() : data.account(call.param("email"));
        }
        boolean generated = "true".equalsIgnoreCase(call.param("emailGenerated"));
        if (account == null) {
            String email = call.param("email");
            if (email == null || email.isEmpty()) {
                email = externalId + "@" + (provider.equals("3") ? "facebook.com" : "social.example");
                generated = true;
            }
            account = data.createAccount(email, null);
            account.ProfilePictureUrl = call.param("profileImage");
        }
        account.settings.put("social:" + provider, key);
        account.settings.put("emailGenerated", String.valueOf(generated && account.password == null
                && account.FullName.endsWith("@facebook.com")));
        if ("2".equals(provider)) {
            JsonObject network = new JsonObject();
            network.addProperty("SourceId", 2);
            network.addProperty("Username", call.param("username"));
            network.addProperty("ProfilePictureUrl", call.param("profileImage"));
            account.SocialNetworks = new com.google.gson.JsonArray();
            account.SocialNetworks.add(network);
        }
        JsonObject result = new JsonObject();
        result.addProperty("EmailAvailable", !"true".equals(account.settings.get("emailGenerated")));
        result.addProperty("Token", data.issueToken(account));
        call.reply(result);
    }

    static String modelState(String key, String message) {
        JsonObject errors = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(message);
        errors.add(key, list);
        JsonObject body = new JsonObject();
        body.addProperty("Message", "The request is invalid.");
        body.add("ModelState", errors);
        return body.toString();
    }
}
