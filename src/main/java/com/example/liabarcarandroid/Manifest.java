/*
 * Holds the app's custom permission name strings as constants, in a nested class named permission.
 */
package com.example.liabarcarandroid;

/**
 * 自定义权限
 */

public final class Manifest {
    public static final class permission {
    	/**
    	 * 唯同一个完成包名中使用（必须与报名一致，JPUSH_MESSAGE）
    	 */
        public static final String JPUSH_MESSAGE = "com.example.liabarcarandroid.permission.JPUSH_MESSAGE";
        
        public static final String SET_ANIMATION_SCALE ="android.permission.SET_ANIMATION_SCALE";        
    }
}
