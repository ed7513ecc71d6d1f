// Stands in for the S3 storage the media uploads go to (AWS S3 cannot be reached here): a PUT of an
// object under /s3/{bucket}/{key}, signed (AWS Signature V4) with an access key that
// data-job/media-upload handed out for that bucket, is stored on the upload it was issued for
// (stored_key, stored_bytes, stored_md5) and answered with the ETag S3 gives (the MD5 of the body).
// The AWS SDK's streaming "aws-chunked" bodies are decoded. The signature itself is not checked.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class S3Api {
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    private S3Api() {}

    static void serve(HttpExchange ex, State state) {
        int status;
        String body = "";
        String etag = null;
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/s3/+", "");
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : URLDecoder.decode(path.substring(slash + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            byte[] data = ex.getRequestBody().readAllBytes();
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked")))
                data = unchunk(data);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Matcher m = CREDENTIAL.matcher(auth == null ? "" : auth);
            String keyId = m.find() ? m.group(1) : null;
            if (!"PUT".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                body = error("MethodNotAllowed", "Only PUT is served here");
            } else if (key.isEmpty()) {
                status = 400;
                body = error("InvalidRequest", "An object key is required");
            } else {
                synchronized (state) {
                    JsonObject upload = null;
                    for (State.Account a : state.users.values())
                        for (JsonObject up : a.uploads.values())
                            if (keyId != null && keyId.equals(BackendServer.str(up, "aws_key_id")) && bucket.equals(BackendServer.str(up, "aws_bucket")))
                                upload = up;
                    if (upload == null) {
                        status = 403;
                        body = error("InvalidAccessKeyId", "The access key is not one handed out for bucket " + bucket);
                    } else {
                        String md5 = md5(data);
                        upload.addProperty("stored_key", key);
                        upload.addProperty("stored_bytes", data.length);
                        upload.addProperty("stored_md5", md5);
                        status = 200;
                        etag = "\"" + md5 + "\"";
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            body = error("InternalError", String.valueOf(e));
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (etag != null) ex.getResponseHeaders().set("ETag", etag);
            if (bytes.length > 0) ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The payload of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n", the last of size 0. */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>";
    }
}
