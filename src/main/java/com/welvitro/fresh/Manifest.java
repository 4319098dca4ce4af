/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.welvitro.fresh;

/**
 * 权限设置类
 **/
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.welvitro.fresh.permission.JPUSH_MESSAGE";
    }
}
