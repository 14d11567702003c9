/*
 * Holds the report directory, a "jrxml" folder under PathUtils' file path, and the parameter keys
 * the templates receive.
 */
package com.evrarex.report.util;

import java.io.File;

public class ReportConstants {

	public static final String REPORT_DIR = PathUtils.getFilePath() + "jrxml" + File.separator;

	public static final String PARAMETER_WHERE_CONDITION = "WHERE_CONDITION";

	public static final String PARAMETER_REPORT_DIR = "REPORT_DIR";

}
