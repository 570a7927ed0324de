// Stand-in for the platform's data-entity layer: a named, typed SQL parameter value.
package kd.bos.dataentity;

public class SqlParameter {
    private String name;
    private int dbType;
    private Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(int dbType, Object value) {
        this(null, dbType, value);
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return (name == null ? "" : name + "=") + value;
    }
}
