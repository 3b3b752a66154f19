/*
 * Stand-in replacement for the forms server (stubs/server): the device calls for registration,
 * sign-in, device state, account, passwords and items (records are in RecordApi). Paths are
 * /device/{protocol}/register and /device/{protocol}/{deviceId}/...
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DeviceApi {

    /** The signed-in caller of a device call. */
    static final class Caller {
        JsonObject mUser;
        String mName;
        Store.Device mDevice;
        Store.Session mSession;
    }

    private final Store mStore;
    private final RecordApi mRecords;

    DeviceApi(Store store) {
        mStore = store;
        mRecords = new RecordApi(store);
    }

    void handle(Req req) throws IOException {
        int size = req.mSegments.size();
        String call = req.mMethod + " " + String.join("/", req.mSegments.subList(Math.min(size, 3), size));
        if (size == 3 && "register".equals(req.segment(2)) && "POST".equals(req.mMethod)) {
            register(req);
            return;
        } else if (size < 4) {
            req.error(404, "ObjectNotFound", "Unknown call.");
            return;
        }
        String deviceId = req.segment(2);
        if (call.equals("GET auth/token")) {
            token(req, deviceId);
            return;
        } else if (call.equals("POST recover_account")) {
            recoverAccount(req);
            return;
        }
        Caller caller = authorize(req, deviceId);
        if (caller == null) {
            return;
        }
        if (call.equals("GET state")) {
            state(req, caller);
        } else if (call.equals("POST reactivate")) {
            reactivate(req, caller);
        } else if (call.equals("POST clear_actions")) {
            clearActions(req, caller);
        } else if (call.equals("GET account")) {
            account(req, caller);
        } else if (call.equals("POST account/team") || call.equals("POST account/user")) {
            updateAccount(req, caller, call.endsWith("team"));
        } else if (call.equals("POST password")) {
            password(req, caller);
        } else if (call.equals("POST generate_token")) {
            generateToken(req, caller);
        } else if (call.equals("GET items")) {
            items(req, caller);
        } else if (size == 6 && call.startsWith("GET items/")) {
            item(req, caller, req.segment(4), req.segment(5));
        } else if (!mRecords.handle(req, caller, req.segment(3), req.mSegments.subList(4, size))) {
            req.error(404, "ObjectNotFound", "Unknown call.");
        }
    }

    private void register(Req req) throws IOException {
        String deviceKey = req.field("deviceKey");
        if (deviceKey == null || deviceKey.trim().isEmpty()) {
            req.error(400, "ValidationFailed", "deviceKey is required.");
            return;
        }
        mStore.register(deviceKey);
        File support = new File(mStore.mDataDir, "support.json");
        req.json(200, Store.obj("deviceId", deviceKey, "supportInfo", support.isFile() ? Store.readJson(support) : null));
    }

    private void token(Req req, String deviceId) throws IOException {
        Store.Device device = mStore.device(deviceId);
        String[] basic = credentials(req.header("Authorization"), "Basic ");
        JsonObject user = basic == null || basic.length < 2 ? null : mStore.checkPassword(basic[0], basic[1]);
        if (device == null) {
            req.error(404, "UserDeviceNotFound", "This device is not registered.");
        } else if (user == null) {
            req.error(401, "UnauthorizedAccess", "The email or password is incorrect.");
        } else {
            req.json(200, authToken(mStore.signIn(user, device)));
        }
    }

    private static JsonObject authToken(Store.Session session) {
        return Store.obj("authToken", session.mToken, "expiryDate", Store.utc(session.mExpires), "username", session.mUser);
    }

    /**
     * Checks that the path's device is registered, then "<scheme> base64(CLIENT::user:appId:token)"
     * against that device and a live token.
     */
    private Caller authorize(Req req, String deviceId) throws IOException {
        if (mStore.device(deviceId) == null) {
            req.error(404, "UserDeviceNotFound", "This device is not registered.");
            return null;
        }
        String[] credentials = credentials(req.header("Authorization"), null);
        Store.Session session = credentials == null || credentials.length != 3 ? null : mStore.session(credentials[2]);
        if (session == null || !deviceId.equals(credentials[1]) || !deviceId.equals(session.mDevice)
                || !session.mUser.equalsIgnoreCase(credentials[0])) {
            req.error(401, "UnauthorizedAccess", "Sign in again.");
            return null;
        }
        Caller caller = new Caller();
        caller.mDevice = mStore.device(deviceId);
        caller.mUser = mStore.user(session.mUser);
        caller.mName = session.mUser;
        caller.mSession = session;
        return caller;
    }

    /**
     * The parts of a base64 header value: {user, password} for Basic, {user, appId, token} for the
     * device header (whose scheme word is not checked: its "CLIENT::" content is). Null if malformed.
     */
    static String[] credentials(String header, String scheme) {
        if (header == null || header.indexOf(' ') < 0 || (scheme != null && !header.regionMatches(true, 0, scheme, 0, scheme.length()))) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getDecoder().decode(header.substring(header.indexOf(' ') + 1).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (scheme != null) {
            return text.split(":", 2);
        }
        if (!text.startsWith("CLIENT::")) {
            return null;
        }
        text = text.substring("CLIENT::".length());
        int first = text.indexOf(':');
        int last = text.lastIndexOf(':');
        return first <= 0 || last <= first ? null
                : new String[]{text.substring(0, first), text.substring(first + 1, last), text.substring(last + 1)};
    }

    private void state(Req req, Caller caller) throws IOException {
        JsonObject user = caller.mUser;
        JsonObject body;
        synchronized (mStore) {
            Integer allowed = mStore.seatsAllowed();
            String trial = Store.str(mStore.mTeam, "trialDaysRemaining");
            body = Store.obj("deviceState", mStore.deviceState(caller.mDevice, caller.mName),
                    "deviceAllowedCount", allowed,
                    "deviceActiveCount", allowed == null ? null : mStore.activeCount(),
                    "deviceAllowedReactivate", mStore.reactivateAllowed(),
                    "userRole", Store.str(user, "role"),
                    "userVerified", !user.has("verified") || Store.flag(user, "verified"),
                    "teamState", Store.str(mStore.mTeam, "state"),
                    "teamTier", Store.str(mStore.mTeam, "tier"),
                    "teamTrialDaysRemaining", trial == null ? 0 : Integer.parseInt(trial),
                    "forcedActions", Store.strings(user.get("forcedActions")),
                    "forcedLogLevel", Store.str(user, "forcedLogLevel"),
                    "passwordExpired", Store.flag(user, "passwordExpired"),
                    "teamAlphaFeatures", Store.strings(mStore.mTeamFile.get("alphaFeatures")),
                    "requireMobilePasscodeLock", Store.flag(mStore.mTeamFile, "requireMobilePasscodeLock"),
                    "passwordPolicy", policy());
        }
        req.json(200, body);
    }

    /** The team's password policy; the app needs one in every state answer. */
    private JsonObject policy() {
        JsonObject policy = mStore.mTeamFile.has("passwordPolicy")
                ? mStore.mTeamFile.getAsJsonObject("passwordPolicy").deepCopy() : new JsonObject();
        if (!policy.has("identifier")) {
            policy.addProperty("identifier", "default");
            policy.addProperty("lastUpdatedDate", new File(mStore.mDataDir, "team.json").lastModified());
        }
        return policy;
    }

    private void reactivate(Req req, Caller caller) throws IOException {
        synchronized (mStore) {
            if (Store.PAST.equals(mStore.deviceState(caller.mDevice, caller.mName)) && !mStore.reactivateAllowed()) {
                req.error(400, "UserDeviceNotAllowed", "This device may not be reactivated.");
                return;
            }
            mStore.activate(caller.mDevice, caller.mName);
        }
        req.noContent();
    }

    private void clearActions(Req req, Caller caller) throws IOException {
        String actions = req.field("actions");
        synchronized (mStore) {
            List<String> pending = Store.strings(caller.mUser.get("forcedActions"));
            pending.removeAll(Arrays.asList((actions == null ? "" : actions).split("\\s*,\\s*")));
            caller.mUser.add("forcedActions", Store.GSON.toJsonTree(pending));
            if ("true".equals(req.field("logLevel"))) {
                caller.mUser.remove("forcedLogLevel");
            }
        }
        req.json(200, new JsonObject());
    }

    private void account(Req req, Caller caller) throws IOException {
        JsonObject body;
        synchronized (mStore) {
            JsonObject team = mStore.mTeam.deepCopy();
            JsonObject drs = team.has("drs") ? team.getAsJsonObject("drs") : new JsonObject();
            int used = mRecords.filedCount(null);
            drs.addProperty("used", String.valueOf(used));
            if (drs.has("allowed")) {
                drs.addProperty("remaining", String.valueOf(Math.max(0, drs.get("allowed").getAsInt() - used)));
            }
            team.add("drs", drs);
            JsonObject u = caller.mUser;
            JsonObject user = Store.obj("id", Store.str(u, "id"), "username", caller.mName, "role", Store.str(u, "role"),
                    "email", Store.str(u, "email"), "timeZone", Store.str(u, "timeZone"), "locale", Store.str(u, "locale"),
                    "firstName", Store.str(u, "firstName"), "lastName", Store.str(u, "lastName"),
                    "displayName", Store.str(u, "firstName") + " " + Store.str(u, "lastName"),
                    "accountVerified", String.valueOf(!u.has("verified") || Store.flag(u, "verified")),
                    "drs", String.valueOf(mRecords.filedCount(caller.mName)));
            body = Store.obj("team", team, "user", user);
        }
        req.json(200, body);
    }

    private void updateAccount(Req req, Caller caller, boolean team) throws IOException {
        if (team && !Store.flag(caller.mUser, "admin")) {
            req.error(403, "ForbiddenAccess", "Only an administrator may change the team.");
            return;
        }
        Map<String, String> form = req.form();
        String known = team ? "problemContactEmail|primaryContact\\.(email|name|phoneNumber)|locale|timeZone" : "email|locale|timeZone";
        for (Map.Entry<String, String> field : form.entrySet()) {
            boolean email = field.getKey().toLowerCase(Locale.ROOT).endsWith("email");
            if (!field.getKey().matches(known) || (email && !field.getValue().matches("[^@\\s]+@[^@\\s]+"))) {
                req.error(400, "ValidationFailed", "Can't set " + field.getKey() + " to " + field.getValue() + ".");
                return;
            }
        }
        synchronized (mStore) {
            for (Map.Entry<String, String> field : form.entrySet()) {
                JsonObject target = team ? mStore.mTeam : caller.mUser;
                String[] key = field.getKey().split("\\.");
                if (key.length == 2) {
                    if (!target.has(key[0])) {
                        target.add(key[0], new JsonObject());
                    }
                    target = target.getAsJsonObject(key[0]);
                }
                target.addProperty(key[key.length - 1], field.getValue().trim());
            }
        }
        req.noContent();
    }

    private void password(Req req, Caller caller) throws IOException {
        String password = req.field("password");
        synchronized (mStore) {
            JsonObject user = caller.mUser;
            List<String> history = Store.strings(user.get("passwordHistory"));
            history.add(0, Store.str(user, "password"));
            String problem = !history.get(0).equals(req.field("oldPassword")) ? "The current password is incorrect."
                    : password == null ? "A new password is required." : policyProblem(password, history);
            if (problem != null) {
                req.error(400, "ValidationFailed", problem);
                return;
            }
            user.add("passwordHistory", Store.GSON.toJsonTree(history));
            user.addProperty("password", password);
            user.addProperty("passwordExpired", false);
            mStore.mSessions.remove(caller.mSession.mToken);
            req.json(200, authToken(mStore.signIn(user, caller.mDevice)));
        }
    }

    /**
     * What keeps the new password from the team's policy (length, counts of digits, lower-case,
     * capital and special characters, spaces, recent use), or null.
     */
    private String policyProblem(String password, List<String> history) {
        JsonObject policy = policy();
        int length = policy.has("minPasswordLength") ? policy.get("minPasswordLength").getAsInt() : 1;
        int kept = policy.has("passwordHistorySize") ? policy.get("passwordHistorySize").getAsInt() : 0;
        String missing = null;
        String[][] counts = {{"minDigitChars", "\\d", "digit"}, {"minLowerChars", "\\p{Ll}", "lower-case letter"},
                {"minUpperChars", "\\p{Lu}", "capital letter"}, {"minSpecialChars", "[^\\p{L}\\d\\s]", "special character"}};
        for (String[] count : counts) {
            int min = policy.has(count[0]) ? policy.get(count[0]).getAsInt() : 0;
            if (missing == null && password.length() - password.replaceAll(count[1], "").length() < min) {
                missing = "Include at least " + min + " " + count[2] + (min == 1 ? "." : "s.");
            }
        }
        return password.length() < length ? "Use at least " + length + " characters."
                : missing != null ? missing
                : Store.flag(policy, "rejectWhitespace") && password.matches(".*\\s.*") ? "Spaces are not allowed."
                : history.subList(0, Math.min(history.size(), Math.max(1, kept))).contains(password) ? "Choose a password you have not used recently."
                : null;
    }

    private void recoverAccount(Req req) throws IOException {
        String email = req.field("email") == null ? "" : req.field("email").trim();
        if (email.isEmpty()) {
            req.error(400, "ValidationFailed", "Enter the email address of your account.");
            return;
        }
        // There is no mail here: the request is noted in the server's output.
        if (mStore.user(email) != null) {
            System.out.println("[forms-server] account recovery requested for " + email);
        }
        req.json(200, Store.obj("message", "If an account uses " + email + ", instructions have been sent to it."));
    }

    private void generateToken(Req req, Caller caller) throws IOException {
        String target = req.field("target");
        if (target == null || !target.matches("(?i)https?://.+")) {
            req.error(400, "ValidationFailed", "target must be an http(s) address.");
            return;
        }
        String token = mStore.randomHex(20);
        synchronized (mStore) {
            mStore.mPortalTokens.put(token, target);
        }
        req.json(200, Store.obj("token", token, "loginUrl", "http://" + req.header("Host") + "/security/portal/" + token));
    }

    private void items(Req req, Caller caller) throws IOException {
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            // Using the device once the user confirmed it takes it into use.
            mStore.activate(caller.mDevice, caller.mName);
            for (Store.Item item : mStore.items(caller.mName)) {
                list.add(Store.obj("type", "ItemReference", "itemRef", item.mRef));
            }
        }
        req.json(200, list);
    }

    private void item(Req req, Caller caller, String type, String id) throws IOException {
        Store.Item found = null;
        for (Store.Item item : mStore.items(caller.mName)) {
            found = item.type().equals(type) && item.id().equals(id) ? item : found;
        }
        if (found == null) {
            req.error(404, "ObjectNotFound", "No " + type + " " + id + ".");
        } else {
            req.send(200, found.mContentType, found.content());
        }
    }
}
