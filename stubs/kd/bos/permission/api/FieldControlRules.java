// Stand-in for the field-permission rules of a list (a carrier the list context holds; no field is restricted).
package kd.bos.permission.api;

public class FieldControlRules {
}
