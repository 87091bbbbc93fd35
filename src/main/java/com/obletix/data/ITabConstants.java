package com.obletix.data;

/**
 * Integer tab codes: -1 for none, 0 to 4 for listed tabs, 99 for search.
 */
public interface ITabConstants {
    int TAB_NOT_SELECTED = -1;
    int TAB_ALL = 0;
    int TAB_NEW = 1;
    int TAB_POPULAR = 2;
    int TAB_CUSTOM = 3;
    int TAB_FAVORITES = 4;
    int TAB_SEARCH = 99;
}
