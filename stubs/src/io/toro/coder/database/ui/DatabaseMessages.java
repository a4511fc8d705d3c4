/* Stand-in for the database plug-in's messages. */
package io.toro.coder.database.ui;

public final class DatabaseMessages {
    private DatabaseMessages() {
    }

    public static String noAvailableConnections() {
        return "There are no available connections";
    }
}
