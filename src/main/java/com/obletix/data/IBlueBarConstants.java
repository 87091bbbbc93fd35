/*
 * Integer codes for blue bar layouts, with -1 meaning none selected.
 */
package com.obletix.data;

public interface IBlueBarConstants {
    int LAYOUT_NOT_SELECTED = -1;
    int LAYOUT_LONGPRESS = 0;
    int LAYOUT_LAST_PLAYED = 1;
    int LAYOUT_NO_ADS = 2;
}
