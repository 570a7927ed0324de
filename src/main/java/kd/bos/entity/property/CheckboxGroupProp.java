/*
 * Multi-select combo property type that adds nothing to MulComboProp.
 */
package kd.bos.entity.property;

public class CheckboxGroupProp extends MulComboProp
{
}
