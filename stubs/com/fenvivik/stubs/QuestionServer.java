// Stand-in for the game's question server (not served): a small HTTP server on 127.0.0.1 that answers
// GET <any path>?language=XX with the JSON array SplashActivity parses, built from questions.tsv beside
// this class. A language the file does not hold gets the EN questions.
package com.fenvivik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class QuestionServer {
    private final int port;
    private final List<String[]> rows = new ArrayList<>();
    private HttpServer server;

    /** Port 0 takes a free one; see getUrl. */
    public QuestionServer(int port) throws IOException {
        this.port = port;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                QuestionServer.class.getResourceAsStream("questions.tsv"), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            // language, categoryId, categoryName, questionType, question
            rows.add(line.split("\t", 5));
        }
        reader.close();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestMethod().equals("GET")) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                byte[] body = toJson(language(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address to store as the questions_url setting (the app adds ?language=XX). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/questions";
    }

    private String language(String query) throws IOException {
        String language = "EN";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("language=")) language = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        for (String[] row : rows) {
            if (row[0].equals(language)) return language;
        }
        return "EN";
    }

    private String toJson(String language) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (!row[0].equals(language)) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"id\":").append(quote(String.valueOf(i + 1)))
                    .append(",\"question\":").append(quote(row[4]))
                    .append(",\"questionType\":").append(quote(row[3]))
                    .append(",\"categoryName\":").append(quote(row[2]))
                    .append(",\"categoryId\":").append(quote(row[1])).append('}');
        }
        return json.append(']').toString();
    }

    /** A JSON string; everything outside printable ASCII is sent as \\uXXXX, so any reader charset works. */
    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    /** Runs the server on the given port (default: a free one) until the process ends. */
    public static void main(String[] args) throws IOException {
        QuestionServer questionServer = new QuestionServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        questionServer.start();
        System.out.println(questionServer.getUrl());
    }
}
