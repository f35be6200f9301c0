/*
 * Integer ids for binding variable names, matching the id-to-name table in DataBinderMapperImpl.
 */
package com.renrovio.evterel;

public class BR {
  public static final int _all = 0;

  public static final int channel = 1;

  public static final int channelroom = 2;

  public static final int chatroom = 3;

  public static final int member = 4;
}
