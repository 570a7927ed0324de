package kd.bos.entity.datamodel.events;

/**
 * Sent before one source record is imported.
 */
public class BeforeImportDataEventArgs extends ImportDataEventArgs {

    private static final long serialVersionUID = 1L;

    public BeforeImportDataEventArgs(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
