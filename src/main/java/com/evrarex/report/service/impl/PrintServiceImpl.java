/*
 * Builds PDF bytes for a named JasperReports template kept in the report directory. It checks that
 * the .jrxml source exists under that directory, and compiles it to a .jasper file when none
 * exists or the source is newer. It then merges the directory path, the where condition and the
 * caller's parameters into one map, and fills and exports the report using a connection from the
 * Spring "dataSource" bean. Empty names, missing templates, and compile, SQL or Jasper errors
 * yield null rather than an exception.
 */
package com.evrarex.report.service.impl;

import com.evrarex.report.service.PrintService;
import com.evrarex.report.util.ContextUtils;
import com.evrarex.report.util.ReportConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class PrintServiceImpl implements PrintService {

	@Override
	public byte[] print(String reportName, String whereCondition, Map<String, Object> otherParameters) {
		byte[] results = null;
		if (StringUtils.isEmpty(reportName)) {
			return results;
		}
		// reportName is joined into the path unchanged, so a name like "sub/Purchase" resolves to
		// a template in a subfolder.
		File jrxmlFile = new File(ReportConstants.REPORT_DIR + reportName + ".jrxml");
		// normalize() collapses ".." segments before the prefix check, so a name that resolves
		// outside REPORT_DIR is refused like a missing file.
		if (!jrxmlFile.exists() || !jrxmlFile.toPath().normalize().startsWith(new File(ReportConstants.REPORT_DIR).toPath())) {
			System.out.println(jrxmlFile.getPath() + " not found!");
			return results;
		}

		String jasperFilePath = ReportConstants.REPORT_DIR + reportName + ".jasper";
		File jasperFile = new File(jasperFilePath);
		try {
			// The compiled output is cached beside the source, and it is recompiled only when the
			// .jrxml timestamp is newer, which avoids compiling on every request.
			if (!jasperFile.exists()) {
				JasperDesign jasperDesign = JRXmlLoader.load(jrxmlFile);
				JasperCompileManager.compileReportToFile(jasperDesign, jasperFilePath);
			} else {
				if (jrxmlFile.lastModified() > jasperFile.lastModified()) {
					System.out.println("重新编译报表模板...");
					JasperDesign jasperDesign = JRXmlLoader.load(jrxmlFile);
					JasperCompileManager.compileReportToFile(jasperDesign, jasperFilePath);
				}
			}
		} catch (JRException e) {
			e.printStackTrace();
			return results;
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(ReportConstants.PARAMETER_REPORT_DIR, ReportConstants.REPORT_DIR);
		if (!StringUtils.isEmpty(whereCondition)) {
			parameters.put(ReportConstants.PARAMETER_WHERE_CONDITION, whereCondition);
		}
		// Caller parameters are added last, so a key equal to REPORT_DIR or WHERE_CONDITION
		// overrides the value set above.
		if (!CollectionUtils.isEmpty(otherParameters)) {
			parameters.putAll(otherParameters);
		}

		// try-with-resources closes the connection after filling, and this also happens when the
		// fill throws.
		try (Connection connection = getDataSource().getConnection()) {
			results = JasperRunManager.runReportToPdf(jasperFilePath, parameters, connection);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JRException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * The pool is looked up from the application context on each call rather than injected.
	 */
	private BasicDataSource getDataSource() {
		return ContextUtils.getApplicationContext().getBean("dataSource", BasicDataSource.class);
	}

}
