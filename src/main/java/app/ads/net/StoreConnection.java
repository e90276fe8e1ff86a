package app.ads.net;

/**
 * Connection to a store service. No service is wired in, so nothing returns one.
 */
public interface StoreConnection {
}
