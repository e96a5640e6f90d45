/*
 * Part of the stand-in for the app's backend (see BackendServer): the signed-in user's own account,
 * as the profile screen changes it: password, e-mail, an e-mail login for a guest or social
 * account, and the profile picture (uploaded, kept, served back by URL, then chosen).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AccountRoutes implements BackendServer.Routes {

    /** Guest accounts are made by the app with e-mails in this domain. */
    static final String GUEST_DOMAIN = "@app-guests.example";

    static void register(BackendServer server) {
        AccountRoutes routes = new AccountRoutes();
        server.on("GET", "/api/auth/setnewpassword", "password", routes);
        server.on("GET", "/api/auth/setnewemail", "email", routes);
        server.on("GET", "/api/auth/createlocalaccount", "local", routes);
        server.on("POST", "/api/global/setprofileimage", "upload", routes);
        server.on("POST", "/api/global/useprofileimage/{id}", "use", routes);
        server.on("GET", "/api/global/profileimage/{id}", "image", routes);
    }

    @Override
    public void handle(String name, Call call) throws IOException {
        Data data = call.data();
        if (name.equals("image")) {
            serveImage(call, data);
            return;
        }
        Data.Account account = call.account();
        if (name.equals("password")) {
            String password = call.param("newPassword");
            if (account.password == null || !account.password.equals(call.param("oldPassword"))) {
                call.fail(400, "Bad Request", message("Incorrect password."));
            } else if (password == null || password.isEmpty()) {
                call.fail(400, "Bad Request", message("The new password is empty."));
            } else {
                account.password = password;
                call.replyString("true");
            }
        } else if (name.equals("email")) {
            String email = call.param("newEmail");
            Data.Account holder = data.account(email);
            if (account.password == null || !account.password.equals(call.param("oldPassword"))) {
                call.fail(400, "Bad Request", message("Incorrect password."));
            } else if (email == null || !email.contains("@")) {
                call.fail(400, "Bad Request", message("The e-mail address is not valid."));
            } else if (holder != null && holder != account) {
                call.fail(400, "Bad Request", message("Email " + email.trim() + " is already taken."));
            } else {
                rename(data, account, email);
                call.replyString(account.FullName);
            }
        } else if (name.equals("local")) {
            String email = call.param("email");
            String password = call.param("password");
            Data.Account holder = data.account(email);
            if (account.password != null && !account.FullName.toLowerCase().endsWith(GUEST_DOMAIN)) {
                call.fail(400, "Bad Request", message("This account already signs in with an e-mail."));
            } else if (email == null || !email.contains("@") || email.toLowerCase().endsWith(GUEST_DOMAIN)) {
                call.fail(400, "Bad Request", message("The e-mail address is not valid."));
            } else if (password == null || password.isEmpty()) {
                call.fail(400, "Bad Request", message("The password is empty."));
            } else if (holder != null && holder != account) {
                call.fail(400, "Bad Request", message("Email " + email.trim() + " is already taken."));
            } else {
                rename(data, account, email);
                account.password = password;
                call.replyString(account.FullName);
            }
        } else if (name.equals("upload")) {
            byte[] image = filePart(call);
            if (image == null || imageType(image) == null) {
                call.fail(400, "Bad Request", message("The file is not an image."));
                return;
            }
            String id = UUID.randomUUID().toString();
            account.images.put(id, image);
            JsonObject result = new JsonObject();
            result.addProperty("ImageId", id);
            result.addProperty("ImageUrl", call.server().getUrl() + "/api/global/profileimage/" + id);
            JsonArray list = new JsonArray();
            list.add(result);
            call.reply(list);
        } else if (name.equals("use")) {
            if (!account.images.containsKey(call.part(0))) {
                call.fail(404, "Not Found", message("There is no such image."));
                return;
            }
            account.ProfilePictureUrl = call.server().getUrl() + "/api/global/profileimage/" + call.part(0);
            call.replyString("true");
        }
    }

    // The uploaded images are public, as a picture URL is shown without a token.
    private static void serveImage(Call call, Data data) throws IOException {
        for (Data.Account account : data.accounts.values()) {
            byte[] image = account.images.get(call.part(0));
            if (image != null) {
                call.replyRaw(200, imageType(image), image);
                return;
            }
        }
        call.fail(404, "Not Found", message("There is no such image."));
    }

    private static void rename(Data data, Data.Account account, String email) {
        data.accounts.values().remove(account);
        account.FullName = email.trim();
        data.accounts.put(account.FullName.toLowerCase(), account);
    }

    /** The content of the multipart request's part "file", or null. */
    private static byte[] filePart(Call call) throws IOException {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so the part's bytes come back unchanged.
        String body = new String(call.bytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).toLowerCase().contains("name=\"file\"")) {
                String content = part.substring(end + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The image type that the bytes start with (PNG, JPEG or GIF), or null. */
    private static String imageType(byte[] image) {
        if (image.length > 4 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            return "image/png";
        }
        if (image.length > 3 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8) {
            return "image/jpeg";
        }
        if (image.length > 4 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F') {
            return "image/gif";
        }
        return null;
    }

    private static String message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", text);
        return body.toString();
    }
}
