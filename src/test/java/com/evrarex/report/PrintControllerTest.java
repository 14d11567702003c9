/*
 * Integration tests that drive the print endpoints through MockMvc against the context loaded from
 * the web application's Spring XML configuration. They check the refusal and failure messages, the
 * PDF output's text, row filtering by a where condition, and recompilation of a changed template.
 * PDF bodies are turned into plain text with PDFBox so assertions can search for strings. One test
 * writes rows through the injected DataSource and removes them afterwards.
 */
package com.evrarex.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.evrarex.report.util.ReportConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.DataSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-mvc.xml")
public class PrintControllerTest {

	@Autowired
	private WebApplicationContext context;

	@Autowired
	private DataSource dataSource;

	private MockMvc mockMvc;

	@Before
	public void setUp() {
		// Rebuilt before each test so every test gets a fresh MockMvc over the same shared
		// context.
		mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@Test
	public void emptyReportNameIsRefused() throws Exception {
		// With no reportName parameter, the body must be exactly the fixed invalid-name message.
		mockMvc.perform(get("/print")).andExpect(content().string("报表名称无效！"));
	}

	@Test
	public void unknownReportFails() throws Exception {
		mockMvc.perform(get("/print").param("reportName", "Nope")).andExpect(content().string("报表 Nope 打印失败！"));
		String outside = "../../jrxml/Purchase";
		// A name that climbs out of the report directory must also end in the print-failure
		// message rather than produce a report.
		mockMvc.perform(get("/print").param("reportName", outside)).andExpect(content().string("报表 " + outside + " 打印失败！"));
	}

	@Test
	public void printSelectsRowsAndPassesOtherParameters() throws Exception {
		String delete = "DELETE FROM purchase WHERE pu_code IN (?, ?)";
		// Clears leftovers from an earlier run first, so the insert does not meet rows already
		// present.
		update(delete);
		update("INSERT INTO purchase (pu_code) VALUES (?), (?)");
		try {
			String text = pdfText(get("/print").param("reportName", "Purchase")
					.param("whereCondition", "where pu_code = 'TEST-A'").param("OTHER_PARAMETER_1", "hello"));
			// Passing the text as the message shows the whole extracted PDF when the check fails.
			assertTrue(text, text.contains("TEST-A") && text.contains("hello"));
			assertFalse(text, text.contains("TEST-B"));
		} finally {
			// Runs even when an assertion fails, so the test rows never stay in the table.
			update(delete);
		}
	}

	@Test
	public void testPrintShowsPurchaseAndChineseText() throws Exception {
		String text = pdfText(get("/print/test"));
		assertTrue(text, text.contains("MP160800017") && text.contains("天气真好！"));
	}

	@Test
	public void newerTemplateIsCompiledAgain() throws Exception {
		// The first print makes sure a compiled Purchase.jasper exists before its timestamp is
		// changed.
		pdfText(get("/print").param("reportName", "Purchase"));
		File jrxml = new File(ReportConstants.REPORT_DIR + "Purchase.jrxml");
		File jasper = new File(ReportConstants.REPORT_DIR + "Purchase.jasper");
		long now = System.currentTimeMillis();
		// The compiled file is set 20 seconds back and the template 10 seconds back, so the
		// template looks newer; the next print must recompile and leave the compiled file newer
		// again.
		jasper.setLastModified(now - 20000);
		jrxml.setLastModified(now - 10000);
		pdfText(get("/print").param("reportName", "Purchase"));
		assertTrue(jasper.lastModified() > jrxml.lastModified());
	}

	/**
	 * Both statements given here have exactly two placeholders, bound to TEST-A and TEST-B.
	 */
	private void update(String sql) throws Exception {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, "TEST-A");
			statement.setString(2, "TEST-B");
			statement.executeUpdate();
		}
	}

	private String pdfText(MockHttpServletRequestBuilder request) throws Exception {
		// Also asserts the PDF content type before the bytes are read.
		byte[] pdf = mockMvc.perform(request).andExpect(content().contentType("application/pdf")).andReturn()
				.getResponse().getContentAsByteArray();
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

}
