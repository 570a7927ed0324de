// Stand-in for the platform's resource sub-system groups (used as resource group of localized texts).
package kd.bos.dataentity.resource;

public enum SubSystemType {
    BOS
}
