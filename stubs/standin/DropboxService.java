package standin;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Dropbox service (not reachable from here), behind the real Dropbox SDK: an
 * HttpRequestor that serves the endpoints the app calls, users/get_current_account,
 * files/list_folder, files/list_revisions and files/download, from a local folder that is the
 * account's root (its files, no subfolders), in the JSON the SDK's own deserializers read (built
 * by the SDK's classes). A path that is not there answers 409 path/not_found, a token other than
 * the served one 401 invalid_access_token. DropboxClientHolder.requestor selects it.
 */
public final class DropboxService extends HttpRequestor {
    private static final String NOT_FOUND = "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";
    private static final String INVALID_TOKEN = "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}";
    private static File folder;
    private static String token;

    /** Serves the files of a local folder to the holder of a token (the "access-token" the app stores). */
    public static synchronized void serve(File root, String accessToken) {
        folder = root;
        token = accessToken;
    }

    /**
     * The SDK's own requestors send GET and PUT over HTTP; here both fail at once with an
     * IOException, and every served route comes in by POST.
     */
    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("not served: GET " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("not served: PUT " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        return new Uploader() {
            private final ByteArrayOutputStream body = new ByteArrayOutputStream();

            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return answer(url.substring(url.indexOf("/2/") + 3), headers, body.toString("UTF-8"));
            }
        };
    }

    private static synchronized Response answer(String route, Iterable<Header> headers, String body) throws IOException {
        String arg = body;
        boolean authorized = false;
        for (Header header : headers) {
            authorized |= header.getKey().equals("Authorization") && header.getValue().equals("Bearer " + token);
            arg = header.getKey().equals("Dropbox-API-Arg") ? header.getValue() : arg;
        }
        if (!authorized) {
            return response(401, INVALID_TOKEN, null, null);
        }
        if (route.equals("users/get_current_account")) {
            Name name = new Name("Stand-in", "User", "Stand-in", "Stand-in User", "SU");
            // Any request with the served token gets this one fixed account, where Dropbox answers
            // with the account that owns the token.
            return response(200, new FullAccount("dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc", name, "user@standin.example",
                    true, false, "en", "https://www.dropbox.com/referrals/standin", false, AccountType.BASIC,
                    new UserRootInfo("1", "1")).toString(), null, null);
        }
        String path = path(arg);
        if (route.equals("files/list_folder")) {
            File[] files = find(path).listFiles();
            if (files == null) {
                return response(409, NOT_FOUND, null, null);
            }
            List<Metadata> entries = new ArrayList<>();
            for (File file : files) {
                if (file.isFile()) {
                    entries.add(metadata(file));
                }
            }
            // One page with a fixed cursor and has_more false, where Dropbox splits long listings
            // into pages that a cursor continues.
            return response(200, new ListFolderResult(entries, "standin-cursor", false).toString(), null, null);
        }
        File file = find(path);
        if (!file.isFile()) {
            return response(409, NOT_FOUND, null, null);
        }
        if (route.equals("files/list_revisions")) {
            // Only the file's current state is listed as its history, where Dropbox lists its
            // earlier revisions too.
            return response(200, new ListRevisionsResult(false, Collections.singletonList(metadata(file))).toString(), null, null);
        }
        if (route.equals("files/download")) {
            return response(200, null, Files.readAllBytes(file.toPath()), metadata(file).toString());
        }
        throw new IOException("not served: " + route);
    }

    /** The "path" of a request's JSON argument. */
    private static String path(String json) throws IOException {
        try (JsonParser parser = new JsonFactory().createParser(json)) {
            for (JsonToken token = parser.nextToken(); token != null; token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME && parser.getCurrentName().equals("path")) {
                    parser.nextToken();
                    return parser.getText();
                }
            }
        }
        return "";
    }

    /** The file or folder at a path of the root folder; Dropbox paths ignore case. */
    private static File find(String path) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (("/" + file.getName()).equalsIgnoreCase(path)) {
                return file;
            }
        }
        return path.isEmpty() ? folder : new File(folder, path);
    }

    private static FileMetadata metadata(File file) {
        String path = "/" + file.getName();
        Date modified = new Date(file.lastModified() / 1000 * 1000);
        // Every file gets the same rev and an id built from its name, where Dropbox gives each
        // revision its own rev.
        return FileMetadata.newBuilder(file.getName(), "id:" + file.getName(), modified, modified, "0123456789abcdef", file.length())
                .withPathLower(path.toLowerCase()).withPathDisplay(path).build();
    }

    private static Response response(int status, String json, byte[] content, String result) {
        Map<String, List<String>> headers = new HashMap<>();
        if (result != null) {
            headers.put("dropbox-api-result", Collections.singletonList(result));
        }
        byte[] body = json != null ? json.getBytes(StandardCharsets.UTF_8) : content;
        return new Response(status, new ByteArrayInputStream(body), headers);
    }
}
