/*
 * Contract for turning a report name and parameters into PDF bytes.
 */
package com.evrarex.report.service;

import java.util.Map;

public interface PrintService {

	public byte[] print(String reportName, String whereCondition, Map<String, Object> otherParameters);

}
