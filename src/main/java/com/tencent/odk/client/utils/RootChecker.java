/*
 * Reports whether an su binary exists in any of a fixed list of directories. The answer is cached
 * in rootFlag, so the file checks run at most once per process. An exception during the checks
 * counts as not rooted.
 */
package com.tencent.odk.client.utils;

import java.io.File;

public class RootChecker {
	
	private static int rootFlag = -1;
	
	// -1:未检测  0:非Root; 1:Root
	
	public static boolean isDeviceRooted() {
		if (rootFlag == 1) { // 已检测出是Root，直接返回true
			return true;
		} else if (rootFlag == 0) {
			return false;
		} else { // 未检测，需要检测
			String path[] = { "/bin", "/system/bin/", "/system/xbin/",
					"/system/sbin/", "/sbin/", "/vendor/bin/" };
			try {
				for (int i = 0; i < path.length; i++) {
					if (new File(path[i] + "su").exists() == true) {
						rootFlag = 1; // 是Root
						return true;
					}
				}
			} catch (Exception e) {
				
			}
			rootFlag = 0; // 非Root
			return false;
		}
	}
}
