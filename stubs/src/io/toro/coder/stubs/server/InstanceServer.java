/*
 * The instance stand-in server: a small replacement of a running integration server instance, for the
 * IDE's stand-ins. Plain Java: the JDK's HTTP server on the loopback address and JDBC against the pools
 * of its settings (H2). Answers under /api/coder/:
 *   GET databases                                            the pools: name, type, status
 *   GET databases/<pool>/metadata                            schemas, tables and columns of a pool
 *   GET command/<package>/gloop/getSqlIOModels/<namespace>   input and output models of a statement
 *   GET command/<package>/gloop/genGloopModelFromSQLTable/<codePath>   writes <modelName>.model of a table
 * usage: java io.toro.coder.stubs.server.InstanceServer <settings.properties> <port> <packages folder>
 */
package io.toro.coder.stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.toro.gloop.object.GloopObject;
import io.toro.gloop.object.property.GloopModel;

/**
 * main loads the settings, runs each pool's optional H2 script from the settings file's folder,
 * then serves on the loopback port. handle routes a request by its path segments to one handler,
 * and the handlers that touch a pool open a fresh JDBC connection per request through checkPool,
 * which gives 404 for an unknown pool and 409 for a stopped one. ApiException and SQLException
 * both become an ERROR body, the latter with status 400.
 */
public class InstanceServer {
    /**
     * Matches :name only when it is not preceded by a colon or a word character, so ::INT casts
     * and a:b are skipped.
     */
    private static final Pattern NAMED_PARAMETER = Pattern.compile("(?<![:\\w]):([A-Za-z_]\\w*)");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Properties settings;
    private final Path packages;

    public InstanceServer(Properties settings, Path packages) {
        this.settings = settings;
        this.packages = packages;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        Path settingsFile = Path.of(args[0]);
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        InstanceServer instance = new InstanceServer(settings, Path.of(args[2]));
        instance.runScripts(settingsFile.getParent());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/api/coder/", instance::handle);
        server.start();
        System.out.println("instance stand-in server listening on " + server.getAddress());
    }

    private List<String> pools() {
        return Arrays.asList(settings.getProperty("pools", "").split("\\s*,\\s*"));
    }

    private boolean started(String pool) {
        return Boolean.parseBoolean(settings.getProperty("pool." + pool + ".started"));
    }

    private Connection connect(String pool) throws SQLException {
        return DriverManager.getConnection(settings.getProperty("pool." + pool + ".url"));
    }

    private void runScripts(Path folder) throws SQLException, IOException {
        for (String pool : pools()) {
            String script = settings.getProperty("pool." + pool + ".script");
            if (script != null) {
                try (Connection connection = connect(pool); Reader reader = Files.newBufferedReader(folder.resolve(script))) {
                    org.h2.tools.RunScript.execute(connection, reader);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Raw segments after the prefix, e.g. databases/main/metadata gives [databases, main,
        // metadata]; only the pool and code-path segments get URL-decoded.
        List<String> path = Arrays.asList(exchange.getRequestURI().getRawPath().substring("/api/coder/".length()).split("/"));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Object body;
        int status = 200;
        try {
            if (path.equals(List.of("databases"))) {
                List<Map<String, String>> result = new ArrayList<>();
                for (String pool : pools()) {
                    result.add(Map.of("name", pool, "type", "JDBC", "status", started(pool) ? "STARTED" : "STOPPED"));
                }
                body = result;
            } else if (path.size() == 3 && path.get(0).equals("databases") && path.get(2).equals("metadata")) {
                body = metadata(decode(path.get(1)));
            } else if (path.size() > 4 && path.get(0).equals("command") && path.get(2).equals("gloop") && path.get(3).equals("getSqlIOModels")) {
                body = ioModels(query);
            } else if (path.size() > 4 && path.get(0).equals("command") && path.get(2).equals("gloop") && path.get(3).equals("genGloopModelFromSQLTable")) {
                Path folder = packages.resolve(decode(path.get(1)));
                for (String segment : path.subList(4, path.size())) {
                    folder = folder.resolve(decode(segment));
                }
                body = genModel(folder, query);
            } else {
                throw new ApiException(404, "No such command: " + exchange.getRequestURI().getPath());
            }
        } catch (ApiException e) {
            status = e.status;
            body = Map.of("result", "ERROR", "message", e.getMessage());
        } catch (SQLException e) {
            status = 400;
            body = Map.of("result", "ERROR", "message", e.getMessage());
        }
        // ioModels returns already marshalled text, which is sent as is; maps and lists go through
        // Jackson.
        byte[] bytes = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String checkPool(String pool) throws ApiException {
        if (pool == null || !pools().contains(pool)) {
            throw new ApiException(404, "Database pool '" + pool + "' does not exist");
        } else if (!started(pool)) {
            throw new ApiException(409, "Database pool '" + pool + "' is stopped");
        }
        return pool;
    }

    private List<Map<String, Object>> metadata(String pool) throws ApiException, SQLException {
        Map<String, Map<String, Object>> schemas = new LinkedHashMap<>();
        try (Connection connection = connect(checkPool(pool))) {
            DatabaseMetaData meta = connection.getMetaData();
            try (ResultSet tables = meta.getTables(null, null, "%", new String[] { "TABLE" })) {
                while (tables.next()) {
                    String catalog = tables.getString("TABLE_CAT");
                    String schema = tables.getString("TABLE_SCHEM");
                    String table = tables.getString("TABLE_NAME");
                    if ("INFORMATION_SCHEMA".equals(schema)) {
                        continue;
                    }
                    List<Map<String, String>> columns = new ArrayList<>();
                    try (ResultSet rs = meta.getColumns(catalog, schema, table, "%")) {
                        while (rs.next()) {
                            columns.add(Map.of("name", rs.getString("COLUMN_NAME"), "type", rs.getString("TYPE_NAME")));
                        }
                    }
                    @SuppressWarnings("unchecked")
                    List<Object> schemaTables = (List<Object>) schemas.computeIfAbsent(schema, s -> new LinkedHashMap<>(Map.of("name", s, "tables", new ArrayList<>()))).get("tables");
                    schemaTables.add(Map.of("name", table, "schema", schema, "catalog", catalog, "columns", columns));
                }
            }
        }
        return new ArrayList<>(schemas.values());
    }

    /** Input: one property per named parameter; output: one per result column, or the update count. */
    private String ioModels(Map<String, String> query) throws ApiException, SQLException {
        String statement = query.getOrDefault("sqlStatement", "");
        Set<String> parameters = new LinkedHashSet<>();
        Matcher matcher = NAMED_PARAMETER.matcher(statement);
        while (matcher.find()) {
            parameters.add(matcher.group(1));
        }
        GloopModel input = new GloopModel("input");
        GloopModel output = new GloopModel("output");
        try (Connection connection = connect(checkPool(query.get("connection")));
                PreparedStatement prepared = connection.prepareStatement(matcher.replaceAll("?"))) {
            ParameterMetaData parameterTypes = prepared.getParameterMetaData();
            int index = 1;
            for (String parameter : parameters) {
                input.getGloopProperties().add(new GloopObject(parameter, javaType(parameterTypes.getParameterType(index++))));
            }
            ResultSetMetaData columns = prepared.getMetaData();
            // Null for statements without a result set, such as an UPDATE, so output then gets one
            // updateCount property.
            if (columns == null) {
                output.getGloopProperties().add(new GloopObject("updateCount", Integer.class.getName()));
            } else {
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    output.getGloopProperties().add(new GloopObject(columns.getColumnLabel(i).toLowerCase(), javaType(columns.getColumnType(i))));
                }
            }
        }
        GloopModel models = new GloopModel(query.get("name"));
        models.getGloopProperties().addAll(List.of(input, output));
        return models.marshall();
    }

    private Map<String, String> genModel(Path folder, Map<String, String> query) throws ApiException, SQLException, IOException {
        GloopModel model = new GloopModel(query.get("modelName"));
        try (Connection connection = connect(checkPool(query.get("dataSourceName")));
                ResultSet rs = connection.getMetaData().getColumns(query.get("catalog"), query.get("schema"), query.get("table"), "%")) {
            while (rs.next()) {
                model.getGloopProperties().add(new GloopObject(rs.getString("COLUMN_NAME").toLowerCase(), javaType(rs.getInt("DATA_TYPE"))));
            }
        }
        // No columns means no such table, so no file is written.
        if (model.getGloopProperties().isEmpty()) {
            throw new ApiException(404, "Table '" + query.get("table") + "' not found in '" + query.get("dataSourceName") + "'");
        }
        Files.createDirectories(folder);
        Files.writeString(folder.resolve(query.get("modelName") + ".model"), model.marshall());
        return Map.of("result", "OK", "message", "Model " + query.get("modelName") + " created");
    }

    /**
     * Any type code not listed, such as BLOB, maps to java.lang.Object.
     */
    static String javaType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB:
                return String.class.getName();
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.DECIMAL: case Types.NUMERIC:
                return java.math.BigDecimal.class.getName();
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return Double.class.getName();
            case Types.BOOLEAN: case Types.BIT:
                return Boolean.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            default:
                return Object.class.getName();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' gets an empty value; a repeated key keeps its last value.
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static final class ApiException extends Exception {
        private final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
