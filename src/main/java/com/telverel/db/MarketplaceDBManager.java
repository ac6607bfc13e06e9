/*
 * Stores shop positions and an audit log in a SQLite file inside the world directory. It uses one
 * static JDBC connection that init opens and every other method shares, so init must come first.
 * Each public method runs one SQL statement through run. run binds the arguments as parameters in
 * order and turns each result row into a value with the given reader; statements that return no
 * rows pass a null reader.
 */
package com.telverel.db;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Errors surface as IllegalStateException, which the admin commands report.
public class MarketplaceDBManager {
    /**
     * Replaced by every init and shared by all calls.
     */
    private static Connection connection;

    /**
     * A shop's world id and block position, which together form the key of the shops table.
     */
    public static class ShopCoords {
        public String worldId;
        public int x, y, z;
    }

    public static class ShopRecord extends ShopCoords {
        public UUID ownerUuid;
    }

    private interface Row<T> {
        T read(ResultSet rs) throws SQLException;
    }

    public static void init(Path worldDir) {
        try {
            // A restart opens the world again.
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + worldDir.resolve("telverel_marketplace.db"));
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // The primary key allows one shop per world position.
        run("CREATE TABLE IF NOT EXISTS shops (world TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, z INTEGER NOT NULL, owner TEXT NOT NULL, PRIMARY KEY (world, x, y, z))", null);
        // The autoincrement id gives the insertion order that paging sorts on. time is filled with
        // local time when the row is inserted.
        run("CREATE TABLE IF NOT EXISTS audit_log (id INTEGER PRIMARY KEY AUTOINCREMENT, player TEXT NOT NULL, action TEXT NOT NULL, time TEXT NOT NULL DEFAULT (datetime('now', 'localtime')))", null);
    }

    public static void registerShop(String worldId, int x, int y, int z, UUID ownerUuid) {
        // INSERT OR REPLACE means registering at a position that is already taken replaces that
        // row, and with it the owner.
        run("INSERT OR REPLACE INTO shops (world, x, y, z, owner) VALUES (?, ?, ?, ?, ?)", null, worldId, x, y, z, ownerUuid.toString());
    }

    public static boolean isShopRegistered(String worldId, int x, int y, int z) {
        // The reader only needs to yield something per row, so the result is true when at least
        // one row matches.
        return !run("SELECT 1 FROM shops WHERE world = ? AND x = ? AND y = ? AND z = ?", rs -> 1, worldId, x, y, z).isEmpty();
    }

    public static void deregisterShop(String worldId, int x, int y, int z) {
        run("DELETE FROM shops WHERE world = ? AND x = ? AND y = ? AND z = ?", null, worldId, x, y, z);
    }

    // Rowid order is creation order; teleport-to-shop relies on it.
    public static List<ShopRecord> getAllShops() {
        return run("SELECT world, x, y, z, owner FROM shops ORDER BY rowid", rs -> {
            ShopRecord r = coords(rs, new ShopRecord());
            // The owner is the fifth selected column, stored as the UUID's string form.
            r.ownerUuid = UUID.fromString(rs.getString(5));
            return r;
        });
    }

    public static List<ShopCoords> getPlayerShops(UUID ownerUuid) {
        return run("SELECT world, x, y, z FROM shops WHERE owner = ? ORDER BY rowid",
                rs -> coords(rs, new ShopCoords()), ownerUuid.toString());
    }

    public static void logAudit(String actorName, String action) {
        run("INSERT INTO audit_log (player, action) VALUES (?, ?)", null, actorName, action);
    }

    /**
     * page starts at 1 and entries run newest first. Page 2 with size 10 gives OFFSET 10, the 11th
     * to 20th newest entries.
     */
    public static List<String> getPlayerAuditLogs(String playerName, int page, int pageSize) {
        return run("SELECT time, action FROM audit_log WHERE player = ? ORDER BY id DESC LIMIT ? OFFSET ?",
                rs -> "[" + rs.getString(1) + "] " + rs.getString(2), playerName, pageSize, (page - 1) * pageSize);
    }

    /**
     * Both shop queries select world, x, y and z as their first four columns, in that order.
     */
    private static <T extends ShopCoords> T coords(ResultSet rs, T c) throws SQLException {
        c.worldId = rs.getString(1);
        c.x = rs.getInt(2);
        c.y = rs.getInt(3);
        c.z = rs.getInt(4);
        return c;
    }

    // A query's rows are read with row.
    private static <T> List<T> run(String sql, Row<T> row, Object... args) {
        List<T> out = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are numbered from 1, so args[0] binds to the first "?".
                ps.setObject(i + 1, args[i]);
            }
            // execute returns true only when the statement yields a result set. For inserts,
            // deletes and creates the list stays empty and the null reader is never used.
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    while (rs.next()) {
                        out.add(row.read(rs));
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return out;
    }
}
