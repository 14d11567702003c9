/*
 * Derives three nested directory paths from the classpath root and caches each one in a static
 * field the first time it is requested. The class path is the parent of the class loader's root
 * resource, the app path is its parent, and the file path is the parent of that, each ending in
 * the platform separator. getFilePath therefore triggers getAppPath and getClassPath in turn.
 */
package com.evrarex.report.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PathUtils {

	private static String classPath;

	private static String appPath;

	private static String filePath;

	public static String getClassPath() {
		if (classPath == null) {
			setClassPath();
		}
		return classPath;
	}

	public static String getAppPath() {
		if (appPath == null) {
			setAppPath();
		}
		return appPath;
	}

	public static String getFilePath() {
		if (filePath == null) {
			setFilePath();
		}
		return filePath;
	}

	private static void setClassPath() {
		Class<?> objClass = ContextUtils.getApplicationContext().getClass();
		// The file part of the root resource URL is percent-encoded, so it is decoded to turn
		// sequences like "%20" back into path characters.
		String strRealPath = objClass.getClassLoader().getResource("").getFile();
		try {
			strRealPath = URLDecoder.decode(strRealPath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File objFile = new File(strRealPath);
		classPath = objFile.getParent() + File.separator;
		if (classPath.contains("/")) {
			classPath = "/" + classPath;
		}
	}

	private static void setAppPath() {
		File file = new File(getClassPath());
		appPath = file.getParent() + File.separator;
	}

	private static void setFilePath() {
		File file = new File(getAppPath());
		filePath = file.getParent() + File.separator;
	}

}
