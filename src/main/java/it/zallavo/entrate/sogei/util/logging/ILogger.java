/*
 * Logging contract: debug messages, and errors carrying their exception.
 */
package it.zallavo.entrate.sogei.util.logging;

public interface ILogger {

	public void debug(String message);

	public void error(String message, Exception e);

}
