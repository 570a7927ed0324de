/*
 * Radio option group property that takes all its behaviour from ComboProp.
 */
package kd.bos.entity.property;

public class RadioOptGroupProp extends ComboProp {

}
