package com.pelvorix.android.qwas;

public class CharConstants {

  public static final Character[] EMPTY_CHARS = {};
}
