/*
 * Makes the Spring application context reachable from static code: Spring calls the setter when it
 * creates this component.
 */
package com.evrarex.report.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ContextUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	/**
	 * Returns null until Spring has called setApplicationContext.
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

}
