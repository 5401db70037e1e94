// Stand-in for the forms platform (not its real code): a logger that writes through java.util.logging.
package com.ibm.form.platform.service.logging;

import com.ibm.form.platform.service.framework.i18n.LocalizedString;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private final Logger mLogger;

	Log(String pName) {
		mLogger = Logger.getLogger(pName);
	}

	public boolean isDebugEnabled() {
		return mLogger.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return mLogger.isLoggable(Level.FINER);
	}

	public boolean isLoggable(Level pLevel) {
		return mLogger.isLoggable(pLevel);
	}

	public void trace(Object pMessage) {
		write(Level.FINER, pMessage, null);
	}

	public void trace(Object pMessage, Throwable pError) {
		write(Level.FINER, pMessage, pError);
	}

	public void trace(LocalizedString pMessage, Object[] pArgs) {
		writeFormatted(Level.FINER, pMessage, pArgs, null);
	}

	public void debug(Object pMessage) {
		write(Level.FINE, pMessage, null);
	}

	public void debug(Object pMessage, Throwable pError) {
		write(Level.FINE, pMessage, pError);
	}

	public void fine(Object pMessage) {
		write(Level.FINE, pMessage, null);
	}

	public void finest(Object pMessage) {
		write(Level.FINEST, pMessage, null);
	}

	public void info(Object pMessage) {
		write(Level.INFO, pMessage, null);
	}

	public void info(LocalizedString pMessage, Object[] pArgs) {
		writeFormatted(Level.INFO, pMessage, pArgs, null);
	}

	public void warn(Object pMessage) {
		write(Level.WARNING, pMessage, null);
	}

	public void warn(Object pMessage, Throwable pError) {
		write(Level.WARNING, pMessage, pError);
	}

	public void warning(LocalizedString pMessage, Object[] pArgs) {
		writeFormatted(Level.WARNING, pMessage, pArgs, null);
	}

	public void error(Object pMessage) {
		write(Level.SEVERE, pMessage, null);
	}

	public void error(Object pMessage, Throwable pError) {
		write(Level.SEVERE, pMessage, pError);
	}

	public void error(LocalizedString pMessage, Object[] pArgs) {
		writeFormatted(Level.SEVERE, pMessage, pArgs, null);
	}

	public void error(LocalizedString pMessage, Object[] pArgs, Throwable pError) {
		writeFormatted(Level.SEVERE, pMessage, pArgs, pError);
	}

	private void writeFormatted(Level pLevel, LocalizedString pMessage, Object[] pArgs, Throwable pError) {
		if (mLogger.isLoggable(pLevel)) {
			mLogger.log(pLevel, pMessage == null ? "null" : pMessage.format(null, pArgs), pError);
		}
	}

	private void write(Level pLevel, Object pMessage, Throwable pError) {
		if (mLogger.isLoggable(pLevel)) {
			mLogger.log(pLevel, String.valueOf(pMessage), pError);
		}
	}
}
