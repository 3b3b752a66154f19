/*
 * Holds integer ids for bindable properties, numbered from zero, that identify which property of a
 * bound object changed.
 */
package com.cytario.prontoforms.camera;

public class BR {
  public static final int _all = 0;

  public static final int empty = 1;

  public static final int emptyText = 2;

  public static final int lastUpdated = 3;

  public static final int name = 4;

  public static final int referenceNumber = 5;

  public static final int state = 6;
}
