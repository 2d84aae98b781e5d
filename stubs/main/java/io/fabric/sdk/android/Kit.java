package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: the base type of the crash reporting kits handed to Fabric.with.
 */
public abstract class Kit {
}
