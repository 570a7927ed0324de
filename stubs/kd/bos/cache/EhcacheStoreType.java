// Stand-in for the platform's local-cache store kinds; the stand-in keeps every kind in memory.
package kd.bos.cache;

public enum EhcacheStoreType {
    Disk
}
