/*
 * Data-binding BR ids for this package; only _all exists, with value 0.
 */
package com.raldato.plan;

public class BR {
  public static final int _all = 0;
}
