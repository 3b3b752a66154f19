/*
 * Stand-in replacement for the forms server (stubs/server): what the server knows. The data folder
 * is only read; run-time state (devices, tokens, account edits, uploads, sent list) stays in memory
 * and uploaded objects go to the runtime folder.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String NEVER_USED = "NeverUsed";
    static final String ACTIVE = "Active";
    static final String PAST = "Past";
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    static final long DROPBOX_LIFETIME_MS = 3600L * 1000;

    final File mDataDir;
    final File mRuntimeDir;
    final String mRunId;
    private final SecureRandom mRandom = new SecureRandom();
    final JsonObject mTeamFile;
    final JsonObject mTeam;
    /** Users by lower-case sign-in name (their email unless "username" is given). */
    final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    final Map<String, Device> mDevices = new HashMap<>();
    final Map<String, Session> mSessions = new HashMap<>();
    final Map<String, DropBox> mDropBoxes = new HashMap<>();
    final Map<String, Record> mRecords = new LinkedHashMap<>();
    /** "user/id" of dispatched records that were submitted or declined. */
    final Set<String> mClosedDispatches = new HashSet<>();
    /** One-time portal tokens from generate_token: token -> target address. */
    final Map<String, String> mPortalTokens = new HashMap<>();
    private int mNextReference = 1001;

    /** A registered device: its state for each user who signed in on it, and its active user. */
    static final class Device {
        String mId;
        String mActiveUser;
        final Map<String, String> mStates = new HashMap<>();
    }

    static final class Session {
        String mToken;
        String mUser;
        String mDevice;
        long mExpires;
    }

    static final class DropBox {
        String mKey;
        String mSecret;
        String mToken;
        String mBucket;
        String mFolder;
        long mExpires;
    }

    /** A submitted record, one whose first upload is under way (Pending), or such an upload. */
    static final class Record {
        String mId;
        String mReference;
        String mState = "Pending";
        String mClientId;
        String mIterationId;
        String mName;
        String mOwner;
        String mProtocol;
        String mStatus;
        String mDispatchId;
        String mFolder;
        long mCreated;
        long mUploaded;
        long mLastUpdated;
        /** The user whose inbox holds the record again, after an "edit" or a "claim". */
        String mReturnedTo;
        String mReturnKind;
        /** Attachment object names with the device's file names, from the manifest. */
        final Map<String, String> mAttachments = new LinkedHashMap<>();
        List<String> mTags = new ArrayList<>();
        /** The upload under way, as upload_start described it (its mOwner is the uploader). */
        Record mUpload;
    }

    /** One downloadable item: its entry in the items list and its content. */
    static final class Item {
        JsonObject mRef;
        String mContentType;
        File mFile;
        byte[] mContent;

        String id() {
            return str(mRef, "identifier");
        }

        String type() {
            return str(mRef, "type");
        }

        byte[] content() throws IOException {
            return mContent != null ? mContent : Files.readAllBytes(mFile.toPath());
        }
    }

    Store(File dataDir, File runtimeDir) throws IOException {
        mDataDir = dataDir;
        mRuntimeDir = runtimeDir;
        mRunId = randomHex(4);
        mTeamFile = readJson(new File(dataDir, "team.json")).getAsJsonObject();
        mTeam = mTeamFile.getAsJsonObject("team");
        for (JsonElement element : readJson(new File(dataDir, "users.json")).getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (!user.has("username")) {
                user.addProperty("username", str(user, "email"));
            }
            mUsers.put(str(user, "username").toLowerCase(Locale.ROOT), user);
        }
    }

    synchronized JsonObject user(String name) {
        return name == null ? null : mUsers.get(name.toLowerCase(Locale.ROOT));
    }

    synchronized JsonObject checkPassword(String name, String password) {
        JsonObject user = user(name);
        return user != null && password != null && password.equals(str(user, "password")) ? user : null;
    }

    synchronized void register(String deviceId) {
        if (!mDevices.containsKey(deviceId)) {
            Device device = new Device();
            device.mId = deviceId;
            mDevices.put(deviceId, device);
        }
    }

    synchronized Device device(String id) {
        return mDevices.get(id);
    }

    /** Issues a token to a user on a device, and takes a seat for the device when one is free. */
    synchronized Session signIn(JsonObject user, Device device) {
        String name = str(user, "username");
        if (!ACTIVE.equals(device.mStates.get(name))) {
            releaseDevice(device, name);
            Integer allowed = seatsAllowed();
            if (allowed == null || activeCount() < allowed) {
                activate(device, name);
            }
        }
        Session session = new Session();
        session.mToken = randomHex(20);
        session.mUser = name;
        session.mDevice = device.mId;
        session.mExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        mSessions.put(session.mToken, session);
        return session;
    }

    /** The device's other user, if any, becomes a past user of it. */
    private void releaseDevice(Device device, String name) {
        if (device.mActiveUser != null && !device.mActiveUser.equals(name)) {
            device.mStates.put(device.mActiveUser, PAST);
            device.mActiveUser = null;
        }
    }

    synchronized void activate(Device device, String name) {
        releaseDevice(device, name);
        device.mStates.put(name, ACTIVE);
        device.mActiveUser = name;
    }

    synchronized String deviceState(Device device, String name) {
        String state = device.mStates.get(name);
        return state == null ? NEVER_USED : state;
    }

    synchronized int activeCount() {
        int count = 0;
        for (Device device : mDevices.values()) {
            count += device.mStates.values().stream().filter(ACTIVE::equals).count();
        }
        return count;
    }

    Integer seatsAllowed() {
        JsonObject devices = mTeamFile.getAsJsonObject("devices");
        return devices != null && devices.has("allowed") ? devices.get("allowed").getAsInt() : null;
    }

    boolean reactivateAllowed() {
        JsonObject devices = mTeamFile.getAsJsonObject("devices");
        return devices != null && flag(devices, "allowReactivate");
    }

    synchronized Session session(String token) {
        Session session = token == null ? null : mSessions.get(token);
        if (session != null && session.mExpires < System.currentTimeMillis()) {
            mSessions.remove(token);
            return null;
        }
        return session;
    }

    synchronized DropBox newDropBox(String bucket, String folder) {
        DropBox box = new DropBox();
        box.mKey = "SK" + randomHex(9).toUpperCase(Locale.ROOT);
        box.mSecret = randomHex(20);
        box.mToken = randomHex(32);
        box.mBucket = bucket;
        box.mFolder = folder;
        box.mExpires = System.currentTimeMillis() + DROPBOX_LIFETIME_MS;
        mDropBoxes.put(box.mKey, box);
        return box;
    }

    synchronized DropBox dropBox(String key) {
        DropBox box = key == null ? null : mDropBoxes.get(key);
        return box != null && box.mExpires >= System.currentTimeMillis() ? box : null;
    }

    String recordBucket() {
        return "records-" + mRunId;
    }

    File objectFile(String bucket, String key) {
        return new File(new File(new File(mRuntimeDir, "s3"), bucket), key);
    }

    File recordFile(Record record, String name) {
        return objectFile(recordBucket(), record.mFolder + name);
    }

    synchronized String nextReference() {
        return String.valueOf(mNextReference++);
    }

    synchronized List<Item> items(String userName) throws IOException {
        List<Item> items = new ArrayList<>();
        for (File file : files("forms", ".json")) {
            JsonObject form = readJson(file).getAsJsonObject();
            Set<String> sources = new HashSet<>();
            findSharedSources(form, sources);
            items.add(item(file, null, "FormDefinition", str(form, "identifier"), str(form, "name"), file.lastModified(),
                    true, new ArrayList<>(sources), strings(form.get("tags"))));
        }
        for (File file : files("sources", ".json")) {
            JsonObject source = readJson(file).getAsJsonObject();
            items.add(item(file, null, "Source", baseName(file), source.has("name") ? str(source, "name") : baseName(file),
                    file.lastModified(), flag(source, "topLevel"), null, null));
        }
        for (File file : files("dispatch/" + userName, ".json")) {
            JsonObject record = readJson(file).getAsJsonObject();
            String id = record.has("serverDataRecordId") ? str(record, "serverDataRecordId") : baseName(file);
            if (!mClosedDispatches.contains(userName + "/" + id)) {
                JsonElement dispatch = record.remove("dispatchMetadata");
                record.addProperty("serverDataRecordId", id);
                Item item = item(null, record, "DataRecord", id, str(record, "name"), file.lastModified(), true,
                        Arrays.asList(str(record, "iterationId")), null);
                item.mRef.add("dataRecordStatus", GSON.toJsonTree("Dispatched"));
                item.mRef.add("dispatchMetadata", dispatch);
                items.add(item);
            }
        }
        for (Record record : mRecords.values()) {
            if (userName.equals(record.mReturnedTo)) {
                JsonObject content = readJson(recordFile(record, "data-record.json")).getAsJsonObject();
                content.addProperty("serverDataRecordId", record.mId);
                boolean edit = "edit".equals(record.mReturnKind);
                Item item = item(null, content, "DataRecord", record.mId, record.mName, record.mLastUpdated, true,
                        Arrays.asList(record.mIterationId), record.mTags);
                item.mRef.addProperty("edit", edit);
                item.mRef.addProperty("dataRecordStatus", record.mStatus);
                item.mRef.addProperty("submittedProtocolVersion", record.mProtocol);
                item.mRef.add("dispatchMetadata", obj("status", edit ? "EditRequested" : "Incomplete"));
                items.add(item);
            }
        }
        for (File file : files("resources", "")) {
            items.add(item(file, null, "Resource", file.getName(), file.getName(), file.lastModified(), false, null, null));
        }
        String[] singles = {"Branding", "branding.json", "BrandingLogo", "branding-logo.png",
                "SupportInfo", "support.json", "Configuration", "configuration.json"};
        for (int i = 0; i < singles.length; i += 2) {
            File file = new File(mDataDir, singles[i + 1]);
            if (file.isFile()) {
                JsonElement id = file.getName().endsWith(".json") ? readJson(file).getAsJsonObject().get("identifier") : null;
                items.add(item(file, null, singles[i], id == null ? baseName(file) : id.getAsString(), singles[i],
                        file.lastModified(), false, null, null));
            }
        }
        return items;
    }

    private static Item item(File file, JsonObject content, String type, String id, String name, long lastUpdated,
            boolean topLevel, List<String> dependencies, List<String> tags) {
        Item item = new Item();
        item.mFile = file;
        item.mContent = content == null ? null : GSON.toJson(content).getBytes(StandardCharsets.UTF_8);
        item.mContentType = file == null ? Req.JSON_TYPE : contentType(file.getName());
        item.mRef = obj("identifier", id, "type", type, "name", name, "lastUpdated", lastUpdated, "topLevel", topLevel,
                "dependencies", dependencies == null ? new ArrayList<>() : dependencies, "tags", tags == null ? new ArrayList<>() : tags);
        return item;
    }

    /** Ids of the data sources that a form's lookup questions read ("Shared" select data). */
    static void findSharedSources(JsonElement element, Set<String> ids) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if ("Shared".equalsIgnoreCase(str(object, "selectDataType")) && object.has("sourceId")) {
                ids.add(str(object, "sourceId"));
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                findSharedSources(entry.getValue(), ids);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                findSharedSources(child, ids);
            }
        }
    }

    synchronized JsonObject form(String iterationId) throws IOException {
        for (File file : files("forms", ".json")) {
            JsonObject form = readJson(file).getAsJsonObject();
            if (iterationId != null && iterationId.equals(str(form, "identifier"))) {
                return form;
            }
        }
        return null;
    }

    synchronized boolean isDispatchedTo(String userName, String id) throws IOException {
        for (Item item : items(userName)) {
            if ("DataRecord".equals(item.type()) && id.equals(item.id()) && !item.mRef.has("edit")) {
                return true;
            }
        }
        return false;
    }

    private List<File> files(String folder, String suffix) {
        File[] files = new File(mDataDir, folder).listFiles((dir, name) -> name.endsWith(suffix) && !name.startsWith("."));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.removeIf(f -> !f.isFile());
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        mRandom.nextBytes(buffer);
        return ObjectStore.hex(buffer);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                object.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
            }
        }
        return object;
    }

    static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array != null && array.isJsonArray() ? array.getAsJsonArray() : new JsonArray()) {
            list.add(element.getAsString());
        }
        return list;
    }

    static String baseName(File file) {
        String name = file.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String contentType(String name) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (extension) {
            case "json": return Req.JSON_TYPE;
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }
}
