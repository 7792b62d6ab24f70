package com.melrovo.ldmap;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
