/*
 * Builds relative paths between resource files.
 */
package com.vellaza.activity.util;

/**
 * 资源路径工具
 */
public class ResourceUtils {

	/**
	 * 目标路径相对于基准路径(所在目录)的相对路径, 如 base "a/b/c.html", target "a/d/e.html" 得到 "../d/e.html"
	 */
	public static String getRelativePath(String targetPath, String basePath, String pathSeparator) {
		// quote makes the separator match literally rather than as a regex, and the -1 limit keeps
		// empty trailing segments.
		String[] base = basePath.split(java.util.regex.Pattern.quote(pathSeparator), -1);
		String[] target = targetPath.split(java.util.regex.Pattern.quote(pathSeparator), -1);
		// 基准路径的最后一段是文件名, 只比较目录部分
		int baseDirs = base.length - 1;
		int common = 0;
		// The target's last segment is never compared. Tracing base "a/b/c.html" against target
		// "a/d/e.html": "a" matches, then "b" and "d" differ, so common is 1.
		while (common < baseDirs && common < target.length - 1 && base[common].equals(target[common])) {
			common++;
		}
		if (common == 0) {
			// Paths that share no leading directory cannot be expressed relative to each other.
			throw new IllegalArgumentException("No common path element found for '" + targetPath + "' and '" + basePath + "'");
		}
		StringBuilder relative = new StringBuilder();
		// Adds one "../" for each base directory below the common part. In the trace above that is
		// i = 1 only, and the loop that follows appends "d/e.html".
		for (int i = common; i < baseDirs; i++) {
			relative.append("..").append(pathSeparator);
		}
		for (int i = common; i < target.length; i++) {
			relative.append(target[i]);
			if (i < target.length - 1) {
				relative.append(pathSeparator);
			}
		}
		return relative.toString();
	}
}
