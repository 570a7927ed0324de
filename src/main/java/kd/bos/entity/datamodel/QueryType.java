/*
 * Enumerates two query kinds, IdQuery and SqlQuery; the enum gives them no behavior of its own.
 */
package kd.bos.entity.datamodel;

public enum QueryType {
    IdQuery,
    SqlQuery
}
