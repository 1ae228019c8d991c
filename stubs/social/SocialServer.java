package social;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform's social server, which is not rebuilt: it serves app.ui's Game, on
 * this machine only, the players, best scores, friends and achievements of a plain data file read
 * at start, ranking and paging them itself. Answers are lines of '|'-separated fields:
 *
 * <pre>
 * /achievements?player=P                title|description|progress|points|unlocked (1 or 0)
 * /friendscores?player=P                id|name|score, P and P's friends, highest score first
 * /ranks?player=P&amp;page=N&amp;size=M         selfRank|total, then P's own record when ranked, then
 * /friendranks?player=P&amp;page=N&amp;size=M   a page of the others: id|name|score|best score|rank
 * </pre>
 *
 * A score is the points of the player's unlocked achievements. Run: java social.SocialServer FILE [PORT]
 */
public final class SocialServer {

    private final Map<String, String[]> players = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, List<String>> achievements = new HashMap<>();
    private final HttpServer http;

    public SocialServer(String dataFile, int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = line.split("\\|", 3);
                if (f[0].equals("player")) {
                    players.put(f[1], f[2].split("\\|"));
                } else if (f[0].equals("friend")) {
                    String other = f[2];
                    friends.computeIfAbsent(f[1], k -> new HashSet<>()).add(other);
                    friends.computeIfAbsent(other, k -> new HashSet<>()).add(f[1]);
                } else if (f[0].equals("achievement")) {
                    achievements.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private int score(String id) {
        int points = 0;
        for (String a : achievements.getOrDefault(id, new ArrayList<>())) {
            String[] f = a.split("\\|");
            if (f[4].equals("1")) points += Integer.parseInt(f[3]);
        }
        return points;
    }

    private String record(String id) {
        return id + "|" + players.get(id)[0] + "|" + score(id);
    }

    private String rankLine(List<String> ranked, String id) {
        return record(id) + "|" + players.get(id)[1] + "|" + (ranked.indexOf(id) + 1) + "\n";
    }

    /** The player and friends, or everyone, best score first. */
    private List<String> circle(String id, boolean everyone) {
        List<String> ids = new ArrayList<>();
        for (String p : players.keySet()) {
            if (everyone || p.equals(id) || friends.getOrDefault(id, new HashSet<>()).contains(p)) ids.add(p);
        }
        ids.sort((a, b) -> Integer.parseInt(players.get(b)[1]) - Integer.parseInt(players.get(a)[1]));
        return ids;
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(uri.getQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String player = q.get("player");
        StringBuilder out = new StringBuilder();
        int status = 200;
        String path = uri.getPath();
        if (player == null || !players.containsKey(player)) {
            status = 404;
        } else if (path.equals("/achievements")) {
            for (String a : achievements.getOrDefault(player, new ArrayList<>())) out.append(a).append('\n');
        } else if (path.equals("/friendscores")) {
            List<String> ids = circle(player, false);
            ids.sort((a, b) -> score(b) - score(a));
            for (String id : ids) out.append(record(id)).append('\n');
        } else if (path.equals("/ranks") || path.equals("/friendranks")) {
            List<String> ids = circle(player, path.equals("/ranks"));
            List<String> others = new ArrayList<>(ids);
            others.remove(player);
            int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
            int pages = Math.max(1, (others.size() + size - 1) / size);
            int page = Math.min(pages, Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))));
            out.append(ids.indexOf(player) + 1).append('|').append(ids.size()).append('\n');
            if (ids.contains(player)) out.append(rankLine(ids, player));
            for (String id : others.subList((page - 1) * size, Math.min(others.size(), page * size))) out.append(rankLine(ids, id));
        } else {
            status = 404;
        }
        byte[] body = out.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SocialServer server = new SocialServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("social stand-in on http://127.0.0.1:" + server.port());
    }
}
