/*
 * Stand-in for Fabric (see Fabric in this package): a reporting kit.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
