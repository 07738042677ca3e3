/*
 * Name of this package's custom JPush message permission.
 */
package com.galbelia.mm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.galbelia.mm.permission.JPUSH_MESSAGE";
    }
}
