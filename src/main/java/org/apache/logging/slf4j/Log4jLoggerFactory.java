/*
 * Acts as the SLF4J ILoggerFactory backed by Log4j. newLogger maps the SLF4J root name to the
 * Log4j root name and wraps the Log4j logger in Log4jLogger, keeping the requested name.
 * getContext chooses the LoggerContext from the class that called into SLF4J.
 */
package org.apache.logging.slf4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.AbstractLoggerAdapter;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.util.ReflectionUtil;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class Log4jLoggerFactory extends AbstractLoggerAdapter<Logger> implements ILoggerFactory {
    
    private static final String PACKAGE = "org.slf4j";
    
    private static final String FQCN = Log4jLoggerFactory.class.getName();

    /**
     * Create the SLF4J Logger Factory.
     */
    public Log4jLoggerFactory() {
    }
    
    @Override
    protected Logger newLogger(final String name, final LoggerContext context) {
        final String key = Logger.ROOT_LOGGER_NAME.equals(name) ? LogManager.ROOT_LOGGER_NAME : name;
        return new Log4jLogger(context.getLogger(key), name);
    }
    
    @Override
    protected LoggerContext getContext() {
        // Locates the caller past this factory and the org.slf4j frames. If none is found, the
        // default context is used; otherwise the context comes from that anchor's caller.
        final Class<?> anchor = ReflectionUtil.getCallerClass(FQCN, PACKAGE);
        return anchor == null ? LogManager.getContext() : getContext(ReflectionUtil.getCallerClass(anchor));
    }
}
