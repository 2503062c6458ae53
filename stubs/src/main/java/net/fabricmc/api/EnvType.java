// Stand-in for Fabric Loader's EnvType (the host is not served here).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
