// Stand-in (test host side): part of the backend stand-in that replaces the app's server and the analytics SDK's servers.
package com.draterio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics SDK's servers (event beacon, IP lookup, performance upload, visual
 * tagging config), served by {@link Backend} on the same port: what they receive is kept and
 * listed at /stub/beacons, /stub/perf and /stub/visual.
 */
final class Analytics {
    private static final JsonArray beacons = new JsonArray();
    private static final JsonArray perf = new JsonArray();
    private static final JsonArray visual = new JsonArray();
    private static int nextVisualId = 1;

    static boolean handle(Backend.Call c) throws IOException {
        switch (c.path) {
            case "/sdk_app.gif":
                beacons.add(parse(c.p("data")));
                c.send(200, "image/gif", new byte[0]);
                return true;
            case "/get_ip_info.php":
                // The client address comes from the connection, but province and city are fixed
                // text, whereas a real IP lookup service derives them from the address.
                c.send(200, "text/javascript; charset=utf-8", ("var x = {\"cip\":\"" + c.ex.getRemoteAddress().getAddress()
                        .getHostAddress() + "\",\"province\":\"P\",\"city\":\"C\"};").getBytes(StandardCharsets.UTF_8));
                return true;
            case "/manager/appparameter":
                perf.add(parse(gunzip(c.body)));
                c.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return true;
            case "/manager/queryVisualConf": {
                JsonObject q = parse(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject found = new JsonObject();
                found.addProperty("id", "-1");
                for (JsonElement e : visual) {
                    if (same(e, q, "app_key") && same(e, q, "page_class_name") && same(e, q, "view_path")) {
                        found = e.getAsJsonObject();
                    }
                }
                c.json(Backend.envelope(0, "", found));
                return true;
            }
            case "/manager/appvisualconf": {
                JsonObject conf = parse(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!conf.has("id") || "-1".equals(conf.get("id").getAsString())) {
                    conf.addProperty("id", String.valueOf(nextVisualId++));
                }
                for (int i = visual.size() - 1; i >= 0; i--) {
                    if (same(visual.get(i), conf, "id")) visual.remove(i);
                }
                visual.add(conf);
                c.json(Backend.envelope(0, "保存成功", conf));
                return true;
            }
            case "/stub/beacons":
                c.json(beacons);
                return true;
            case "/stub/perf":
                c.json(perf);
                return true;
            case "/stub/visual":
                c.json(visual);
                return true;
            default:
                return false;
        }
    }

    private static boolean same(JsonElement a, JsonObject b, String key) {
        JsonElement x = a.getAsJsonObject().get(key), y = b.get(key);
        return x == null ? y == null : x.equals(y);
    }

    /** JSON when it parses, else the text itself. */
    private static JsonElement parse(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject() || e.isJsonArray()) return e;
        } catch (RuntimeException ignored) {
        }
        return new JsonPrimitive(text);
    }

    private static String gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
