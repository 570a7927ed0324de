// Stand-in for the flow service API: the kind of value a flow parameter carries.
package kd.bos.kflow.api.enums;

public enum ValueType {
    View, Custom, Long, String
}
