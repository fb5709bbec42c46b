package com.weltador.slg01.uc;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
