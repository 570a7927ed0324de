package kd.bos.entity.report;

import kd.sdk.annotation.SdkPublic;

/**
 * 报表日期范围过滤项. FilterInfo.addDateEnumFilterItem stores getValue() as an "=" filter value,
 * which the report's query then turns into the date range.
 */
@SdkPublic
public enum DateEnum {
    TODAY("today"),
    THISWEEK("thisweek"), LASTWEEK("lastweek"), NEXTWEEK("nextweek"),
    THISMONTH("thismonth"), LASTMONTH("lastmonth"), NEXTMONTH("nextmonth"),
    THISQUARTER("thisquarter"), LASTQUARTER("lastquarter"), NEXTQUARTER("nextquarter"),
    THISYEAR("thisyear"), LASTYEAR("lastyear"), NEXTYEAR("nextyear");

    /**
     * The lower-case value, not the constant name, is what filters store and the query reads.
     */
    private final String value;

    DateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
