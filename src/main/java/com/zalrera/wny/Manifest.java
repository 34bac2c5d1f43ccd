package com.zalrera.wny;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The name is the application id with a permission suffix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zalrera.wny.permission.C2D_MESSAGE";
  }
}
