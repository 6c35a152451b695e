/*
 * Constant strings naming the app's two custom permissions, C2D_MESSAGE and LAYER_PUSH.
 */
package com.dalbevik;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "io.networkd.permission.C2D_MESSAGE";
    public static final String LAYER_PUSH = "io.networkd.permission.LAYER_PUSH";
  }
}
