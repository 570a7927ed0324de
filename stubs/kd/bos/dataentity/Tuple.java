// Stand-in for the platform's immutable pair; the module only names it as a type argument.
package kd.bos.dataentity;

public class Tuple<T1, T2> {
}
