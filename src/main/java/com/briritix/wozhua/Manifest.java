/*
 * String constants for custom permission names, reached as Manifest.permission.NAME. Neither the
 * outer nor the nested class holds state, and their public constructors do nothing.
 */
package com.briritix.wozhua;

public final class Manifest {
    public Manifest() {
    }

    /**
     * Custom permission names, each prefixed with this app's package name com.briritix.wozhua.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.briritix.wozhua.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.briritix.wozhua.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.briritix.wozhua.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.briritix.wozhua.permission.PUSH_WRITE_PROVIDER";
        public static final String RECEIVE_MSG = "com.briritix.wozhua.permission.RECEIVE_MSG";

        public permission() {
        }
    }
}
