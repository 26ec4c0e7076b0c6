/*
 * Holds one permission name string as a constant.
 */
package com.raldeto.ufs;

public final class Manifest {
  public static final class permission {
        public static final String ufs="getui.permission.GetuiService.com.unilever.ufs";
    }
}
