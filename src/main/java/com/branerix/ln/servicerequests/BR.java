/*
 * Integer ids for data binding variables, matching the names in DataBinderMapperImpl's BR lookup
 * so that, for example, id 5 maps back to "server".
 */
package com.branerix.ln.servicerequests;

/**
 * Ids of the data binding variables.
 */
public class BR {
    public static final int _all = 0;

    public static final int addButtonListener = 1;

    public static final int contextMenuClickListener = 2;

    public static final int dragged = 3;

    public static final int editModeActivated = 4;

    public static final int server = 5;

    public static final int serverClickListener = 6;

    public static final int serverLongClickListener = 7;

    public static final int viewModel = 8;
}
