/*
 * Hooks through which JdbcManager reports each step of lending and taking back a connection, and
 * the depot reports each transaction. JdbcManager installs a default profiler that only counts
 * transactions; the depot profilers of the profiler service implement the same hooks.
 */
package net.rim.wica.ag.base.jdbc;

import java.sql.Connection;

/**
 * Receives the JDBC events of the connection manager.
 */
public interface JdbcProfiler
{
    /**
     * A connection has been asked for.
     */
    void createConnRequest();

    /**
     * A connection has been lent.
     *
     * @param conn the connection lent.
     */
    void createConnSuccess(Connection conn);

    /**
     * Lending a connection failed.
     *
     * @param err the failure.
     */
    void createConnError(Throwable err);

    /**
     * A connection is being given back.
     *
     * @param conn the connection given back.
     */
    void closeConnRequest(Connection conn);

    /**
     * A connection has been given back.
     */
    void closeConnSuccess();

    /**
     * A database transaction has been executed.
     */
    void executeDBTransaction();
}
