/*
 * Stand-in replacement for the forms server (stubs/server): the web pages the app opens.
 * /security/login/saml/device/{appId} is the single sign-on page: a plain form that checks the
 * password and ends with a redirect to pronto://finish?username=...&token=..., which the app's web
 * view catches. /security/portal/{token} spends a token from generate_token and goes to its target.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class SsoPage {

    private final Store mStore;

    SsoPage(Store store) {
        mStore = store;
    }

    void handle(Req req) throws IOException {
        String target;
        if (req.mSegments.size() == 3 && "portal".equals(req.segment(1))) {
            synchronized (mStore) {
                target = mStore.mPortalTokens.remove(req.segment(2));
            }
            if (target != null) {
                req.redirect(target);
            } else {
                page(req, 404, "<p>This link was already used or is unknown.</p>");
            }
            return;
        }
        if (req.mSegments.size() != 5 || !"login".equals(req.segment(1)) || !"device".equals(req.segment(3))) {
            page(req, 404, "<p>There is no such page.</p>");
            return;
        }
        String appId = req.segment(4);
        String username = req.mQuery.get("username");
        String error = null;
        if ("POST".equals(req.mMethod)) {
            username = req.field("username");
            Store.Device device = mStore.device(appId);
            JsonObject user = mStore.checkPassword(username, req.field("password"));
            if (device != null && user != null) {
                Store.Session session = mStore.signIn(user, device);
                // The app neither decodes these values nor allows ':' in them: an email goes as it is.
                req.redirect("pronto://finish?username=" + session.mUser.replaceAll("[^A-Za-z0-9@._~+-]", "_")
                        + "&token=" + session.mToken);
                return;
            }
            error = device == null ? "This device is not registered with the server." : "The email or password is incorrect.";
        }
        page(req, 200, (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/security/login/saml/device/" + Req.htmlEscape(appId) + "\">"
                + "<label>Email<br><input type=\"email\" name=\"username\" value=\"" + Req.htmlEscape(username) + "\"></label><br>"
                + "<label>Password<br><input type=\"password\" name=\"password\"></label><br>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private static void page(Req req, int status, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title><style>body{font-family:sans-serif;margin:2em}.error{color:#b00}</style></head>"
                + "<body><h1>Sign in</h1>" + body + "</body></html>";
        req.send(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
