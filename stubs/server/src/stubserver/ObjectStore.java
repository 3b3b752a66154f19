/*
 * Stand-in replacement for the forms server (stubs/server): the object store behind the drop boxes.
 * The app's S3 client, pointed here with path-style addressing, PUTs /<bucket>/<key>: only keys
 * and session tokens this server issued may write, only inside their drop box folder; bodies come
 * plain or in aws-chunked framing. Objects are kept as <runtime>/s3/<bucket>/<key>.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ObjectStore {

    private final Store mStore;

    ObjectStore(Store store) {
        mStore = store;
    }

    void handle(Req req) throws IOException {
        String bucket = req.segment(0);
        String key = String.join("/", req.mSegments.subList(1, Math.max(1, req.mSegments.size())));
        String path = "/" + key + "/";
        // Only the access key is taken from Authorization; the signature is never verified, unlike
        // S3, which rejects a request whose signature does not match.
        Store.DropBox box = mStore.dropBox(accessKey(req.header("Authorization")));
        // Only PUT is served, unlike S3, which also answers GET, HEAD and DELETE on object paths.
        if (!"PUT".equals(req.mMethod)) {
            error(req, 405, "MethodNotAllowed", "Only object PUTs are served.");
        } else if (box == null) {
            error(req, 403, "InvalidAccessKeyId", "The access key is unknown or expired.");
        } else if (!box.mToken.equals(req.header("x-amz-security-token"))) {
            error(req, 403, "InvalidToken", "The session token does not match the access key.");
        } else if (!box.mBucket.equals(bucket) || !key.startsWith(box.mFolder) || key.endsWith("/")
                || path.contains("/../") || path.contains("/./")) {
            error(req, 403, "AccessDenied", "The key is outside the drop box.");
        } else {
            store(req, mStore.objectFile(bucket, key));
        }
    }

    private void store(Req req, File file) throws IOException {
        byte[] data = Req.readBody(req.mExchange.getRequestBody());
        // The payload hash only selects chunk decoding and is never compared with the body, unlike
        // S3, which rejects a mismatch.
        String hash = req.header("x-amz-content-sha256");
        String encoding = req.header("Content-Encoding");
        if ((hash != null && hash.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            data = decodeChunks(data);
        }
        String length = req.header("x-amz-decoded-content-length");
        if (data == null || (length != null && !length.trim().equals(String.valueOf(data.length)))) {
            error(req, 400, "IncompleteBody", "The body is cut off or longer than announced.");
        } else {
            file.getParentFile().mkdirs();
            File temp = new File(file.getParentFile(), "." + file.getName() + "." + mStore.randomHex(4));
            Files.write(temp.toPath(), data);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The S3 client checks the ETag against the MD5 it computed while sending.
            req.mExchange.getResponseHeaders().set("ETag", "\"" + hex(digest("MD5", data)) + "\"");
            // The encryption header is only echoed back and the file is written as sent, while S3
            // encrypts the stored object.
            if (req.header("x-amz-server-side-encryption") != null) {
                req.mExchange.getResponseHeaders().set("x-amz-server-side-encryption", req.header("x-amz-server-side-encryption"));
            }
            req.send(200, null, new byte[0]);
        }
    }

    /** The access key of a signature v4 ("...Credential=KEY/...") or v2 ("AWS KEY:signature") header. */
    static String accessKey(String authorization) {
        int at = authorization == null ? -1 : authorization.indexOf("Credential=");
        if (at >= 0 && authorization.indexOf('/', at) > 0) {
            return authorization.substring(at + "Credential=".length(), authorization.indexOf('/', at)).trim();
        }
        return authorization != null && authorization.matches("AWS [^:]+:.*") ? authorization.substring(4, authorization.indexOf(':')) : null;
    }

    /** The data of "<hex size>;chunk-signature=...\r\n<data>\r\n" chunks up to the empty one; null if cut off. */
    static byte[] decodeChunks(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int position = 0;
        while (true) {
            int lineEnd = position;
            while (lineEnd + 1 < raw.length && !(raw[lineEnd] == '\r' && raw[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            // Chunk signatures are dropped unchecked, while S3 verifies each one.
            String line = new String(raw, position, Math.max(0, lineEnd - position), StandardCharsets.US_ASCII).split(";")[0].trim();
            if (lineEnd + 1 >= raw.length || !line.matches("[0-9a-fA-F]{1,8}")) {
                return null;
            }
            int size = Integer.parseInt(line, 16);
            position = lineEnd + 2;
            if (size == 0) {
                return out.toByteArray();
            } else if (position + size > raw.length) {
                return null;
            }
            out.write(raw, position, size);
            position += size + 2;
        }
    }

    private static void error(Req req, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Resource>" + Req.htmlEscape(req.mExchange.getRequestURI().getRawPath()) + "</Resource></Error>";
        req.send(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
