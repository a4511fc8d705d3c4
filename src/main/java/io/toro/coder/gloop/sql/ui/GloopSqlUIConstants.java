/*
 * Declares this UI plug-in's identifier as a shared constant.
 */
package io.toro.coder.gloop.sql.ui;

@SuppressWarnings("all")
public interface GloopSqlUIConstants {
  public final static String ID_PLUGIN = "io.toro.coder.gloop.sql.ui";
}
