/* Stand-in for the server runtime's Database: a connection pool of an instance. */
package io.toro.martini.database;

public interface Database<T> {
    enum Type {
        JDBC
    }

    enum Status {
        STARTED, STOPPED
    }

    String name();

    Type type();

    Status status();
}
