/*
 * Numbers each data-binding variable name; the item binding's setVariable dispatches on these ids,
 * and the mapper's name table must use the same numbers.
 */
package com.branerix.android.commonui.serversettings;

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
