package kd.bos.entity.property;

import kd.bos.entity.CompareTypeConfig;

/**
 * A field whose filter compare types can be configured per field (see FilterField).
 */
public interface ICompareTypeConfig {

    /**
     * These are the compare types this field offers when used as a filter.
     */
    CompareTypeConfig getCompareTypeConfig();

    void setCompareTypeConfig(CompareTypeConfig compareTypeConfig);
}
