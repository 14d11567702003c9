/*
 * Serves the /print endpoint, which passes a report name, an optional where condition and all
 * request parameters to PrintService, then streams the returned bytes back as a PDF. Both handlers
 * follow the same path: reject an empty name, ask the service for bytes, write them to the
 * response when there are any, and otherwise return a failure message string. The /test handler
 * runs that path with fixed values instead of request input.
 */
package com.evrarex.report.controller;

import com.evrarex.report.service.PrintService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/print")
public class PrintController {

	@Autowired
	private PrintService printService;

	@RequestMapping("")
	@ResponseBody
	public String print(String reportName, String whereCondition, @RequestParam Map<String, Object> otherParameters,
			HttpServletResponse response) {
		String message = "";
		if (StringUtils.isEmpty(reportName)) {
			message = "报表名称无效！";
			System.out.println(message);
			return message;
		}
		System.out.println("\n开始打印报表： " + reportName + "...");
		// A null or empty array from the service means the report could not be produced, and only
		// that case returns the failure message.
		byte[] results = printService.print(reportName, whereCondition, otherParameters);
		if (results != null && results.length >= 1) {
			OutputStream outputStream = null;
			try {
				response.setContentType("application/pdf");
				outputStream = response.getOutputStream();
				outputStream.write(results);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				System.out.println("连接被关闭！");
			}
			message = "报表 " + reportName + " 打印完成！";
			System.out.println(message);
			return message;
		}
		message = "报表 " + reportName + " 打印失败！";
		return message;
	}

	@RequestMapping("/test")
	@ResponseBody
	public String testPrint(HttpServletResponse response) {
		// These fixed report name, condition and extra parameter values exercise the same flow as
		// print without any request input.
		String reportName = "Purchase";
		String whereCondition = "where pu_code = 'MP160800017'";
		Map<String, Object> otherParameters = new HashMap<String, Object>();
		otherParameters.put("OTHER_PARAMETER_1", "天气真好！");
		String message = "";
		if (StringUtils.isEmpty(reportName)) {
			message = "报表名称无效！";
			System.out.println(message);
			return message;
		}
		System.out.println("\n开始打印报表： " + reportName + "...");
		byte[] results = printService.print(reportName, whereCondition, otherParameters);
		if (results != null && results.length >= 1) {
			OutputStream outputStream = null;
			try {
				response.setContentType("application/pdf");
				outputStream = response.getOutputStream();
				outputStream.write(results);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				System.out.println("连接被关闭！");
			}
			message = "报表 " + reportName + " 打印完成！";
			System.out.println(message);
			return message;
		}
		message = "报表 " + reportName + " 打印失败！";
		return message;
	}

}
