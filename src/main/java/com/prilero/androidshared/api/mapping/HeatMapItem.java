/*
 * A point of interest that also supplies a colour and a float radius.
 */
package com.prilero.androidshared.api.mapping;

public interface HeatMapItem extends IPointOfInterest {
    int getColor();

    float getRadius();
}
