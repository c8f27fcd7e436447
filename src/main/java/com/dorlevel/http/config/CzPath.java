/*
 * Holds one constant URL string for an admin extension-info endpoint.
 */
package com.dorlevel.http.config;

public class CzPath {
	public static final String kuai_jie_qu_xian = "http://admin.example/admin/packconfig/extension/info";
}
