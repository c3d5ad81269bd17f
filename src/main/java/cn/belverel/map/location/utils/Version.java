/*
 * Exposes one public integer constant as the version code.
 */
package cn.belverel.map.location.utils;

public class Version {
	public static final int VERSION_CODE = 1;
}
