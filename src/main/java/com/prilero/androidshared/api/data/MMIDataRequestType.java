package com.prilero.androidshared.api.data;

/**
 * Marker for the request enums of the builders.
 */
public interface MMIDataRequestType {
}
