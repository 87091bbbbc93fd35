package com.obletix.data;

/**
 * Integer codes for permission-related actions: -1 for none, the others 0 to 4.
 */
public interface IPermissionConstants {
    int NO_PERMISSIONS = -1;
    int ADD_SOUND = 0;
    int SYSTEM_SET_AS = 1;
    int SHARE_LAST_LONPRESSED = 2;
    int SHARE_LAST_PLAYED = 3;
    int SAVE_LONPRESSED = 4;
}
