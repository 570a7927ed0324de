// Stand-in for the platform's data-entity layer: a text held per language.
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue<String> {
}
