/*
 * Returns true for any non-null object, without looking at its content.
 */
package com.jalvarel.common.util;

/**
 * 字符串/对象判断
 */
public class StringUtils {

	/**
	 * 对象的非空判断：对象不为null时返回true(可继续使用)，FileHelper据此操作文件
	 */
	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
