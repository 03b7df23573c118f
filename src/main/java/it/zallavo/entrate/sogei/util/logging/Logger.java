package it.zallavo.entrate.sogei.util.logging;

import java.util.logging.Level;

/**
 * Logger che passa i messaggi a java.util.logging, sotto il nome della classe data.
 */
public class Logger implements ILogger {

	private final java.util.logging.Logger logger;

	private Logger(Class<?> clazz) {
		logger = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static ILogger getInstance(Class<?> clazz) {
		return new Logger(clazz);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void error(String message, Exception e) {
		logger.log(Level.SEVERE, message, e);
	}

}
