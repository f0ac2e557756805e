package com.solrovia.nsaba.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the photographer's server, which can't be had: the app's calls on the JDK's HttpServer,
 * answered from stubs/data.json and the photos in stubs/photos (each with a small version in a
 * "small" folder beside it), keeping each client's favourites, product and quick album selections,
 * cart entries and share reports in memory. Its Facebook part is a plain stand-in too: a login page
 * that alerts a token it gives out, and an upload that accepts only such tokens.
 */
public class PhotographerServer {

    /** What the server keeps of one client. */
    public static class Client {
        /** Photo names, without folder and extension, as the app sends them. */
        public final List<String> favourites = new ArrayList<>();
        /** Per product id, the photos' paths below the photos folder. */
        public final Map<Long, List<String>> products = new HashMap<>();
        public final List<String> quickAlbum = new ArrayList<>();
        /** The entries as the app sent them. */
        public final List<JSONObject> cart = new ArrayList<>();
        /** The apps the client shared a photo with, then each Facebook upload's file. */
        public final List<String> shares = new ArrayList<>();
        public String facebookAlbumKey = "";
    }

    /** Per client id. */
    public final Map<String, Client> clients = new HashMap<>();

    private final Set<String> facebookTokens = new HashSet<>();
    private final File root;
    private final JSONObject data;
    private final HttpServer server;

    /** Serves the app's calls on port (0: a free one), from root, the stubs folder. */
    public PhotographerServer(File root, int port) throws IOException, JSONException {
        this.root = root;
        data = new JSONObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("/photos/")) {
                type = "image/jpeg";
                answer = Files.readAllBytes(new File(root, path).toPath());
            } else if (path.equals("/facebook/login")) {
                type = "text/html";
                answer = facebookLoginPage().getBytes(StandardCharsets.UTF_8);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = answer(path, new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException | JSONException e) {
            status = 404;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String facebookLoginPage() {
        String token = UUID.randomUUID().toString();
        facebookTokens.add(token);
        return "<html><body><script>alert('{\"result\":\"success\",\"accessToken\":\"" + token
                + "\"}');</script></body></html>";
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws JSONException {
        if (path.equals("/login")) {
            return login(body.getString("code"));
        }
        if (path.equals("/properties")) {
            return new JSONObject(data.getJSONObject("prices").getJSONObject(body.getString("productId")).toString());
        }
        Client client = clients.get(body.optString("uguid"));
        if (client == null) {
            return failure("Unknown client");
        }
        switch (path) {
            case "/cart":
                client.cart.add(body);
                return success();
            case "/favorite":
                select(client.favourites, body.getString("file"), body.getBoolean("add"));
                return success();
            case "/product":
                List<String> photos = body.getBoolean("quickAlbum") ? client.quickAlbum
                        : client.products.computeIfAbsent(body.getLong("productId"), id -> new ArrayList<>());
                select(photos, body.getString("file"), body.getBoolean("add"));
                return success().put("quickAlbumCount", client.quickAlbum.size());
            case "/share":
                client.shares.add(body.getString("app"));
                return success();
            case "/facebook/upload":
                if (!facebookTokens.contains(body.getString("token"))) {
                    return failure("Your Facebook login has expired");
                }
                if (body.getString("albumKey").equals("0")) {
                    client.facebookAlbumKey = "album-" + UUID.randomUUID();
                }
                client.shares.add("Facebook " + body.getString("file"));
                return success().put("facebookAlbumKey", client.facebookAlbumKey);
            default:
                throw new JSONException("No call " + path);
        }
    }

    private static void select(List<String> list, String item, boolean add) {
        if (!add) {
            list.remove(item);
        } else if (!list.contains(item)) {
            list.add(item);
        }
    }

    private JSONObject login(String code) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(code);
        if (user == null) {
            return failure("Unknown gallery code");
        }
        user = new JSONObject(user.toString());
        Client client = clients.computeIfAbsent(user.getString("GUID"), guid -> new Client());
        // Each photo's path below the photos folder, with its [folder, file] pair, in gallery order.
        Map<String, JSONArray> pairs = new LinkedHashMap<>();
        user.put("baseUrl", url() + "photos/");
        user.put("images", folders(user.getJSONArray("folders"), pairs));
        JSONArray products = user.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            setImages(products.getJSONObject(i), client, pairs);
        }
        setImages(user.getJSONObject("proofingProduct"), client, pairs);
        user.put("favouriteImages", chosen(pairs, path -> client.favourites.contains(name(path))));
        user.put("filesInQuickAlbum", new JSONArray(client.quickAlbum));
        user.put("numberOfImagesQuickAlbum", client.quickAlbum.size());
        user.put("facebookAlbumKey", client.facebookAlbumKey);
        JSONObject photographer = new JSONObject(data.getJSONObject("photographer").toString());
        photographer.put("images", folders(photographer.getJSONArray("folders"), new HashMap<>()));
        return success().put("user", user).put("photographer", photographer);
    }

    private void setImages(JSONObject product, Client client, Map<String, JSONArray> pairs) throws JSONException {
        List<String> photos = client.products.getOrDefault(product.getLong("id"), new ArrayList<>());
        product.put("images", chosen(pairs, photos::contains));
    }

    /** [{"files": [address, ...]}, ...] for the named folders, noting each photo's pair. */
    private JSONArray folders(JSONArray names, Map<String, JSONArray> pairs) throws JSONException {
        JSONArray folders = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String[] files = new File(root, "photos/" + names.getString(i)).list((dir, name) -> name.contains("."));
            Arrays.sort(files);
            JSONArray addresses = new JSONArray();
            for (int j = 0; j < files.length; j++) {
                String path = names.getString(i) + "/" + files[j];
                pairs.put(path, new JSONArray().put(i).put(j));
                addresses.put(url() + "photos/" + path.replace(" ", "%20"));
            }
            folders.put(new JSONObject().put("files", addresses));
        }
        return folders;
    }

    private static JSONArray chosen(Map<String, JSONArray> pairs, Predicate<String> isChosen) {
        JSONArray chosen = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : pairs.entrySet()) {
            if (isChosen.test(entry.getKey())) {
                chosen.put(entry.getValue());
            }
        }
        return chosen;
    }

    /** The photo's name as the app sends it for a favourite: no folder, no extension. */
    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("result", "failure").put("message", message);
    }
}
