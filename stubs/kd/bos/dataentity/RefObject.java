// Stand-in for the platform's by-reference holder (an "out" parameter).
package kd.bos.dataentity;

public class RefObject<T> {
    public T argvalue;

    public RefObject() {
    }

    public RefObject(T argvalue) {
        this.argvalue = argvalue;
    }
}
