/* Stand-in for the Gloop runtime's SqlServiceType. */
package io.toro.gloop.service.sql;

public enum SqlServiceType {
    SELECT_SINGLE, INSERT, UPDATE, DELETE
}
