// Stand-in for the obfuscated name of the SLF4J logger (org.slf4j.Logger): a = debug, b = info,
// c = error, as SLF4J takes them (a second argument fills a "{}" in the first); hands on to the
// real slf4j-api.
package org.b;

public class b_2 {
    private final org.slf4j.Logger logger;

    b_2(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    public void a(String msg) {
        logger.debug(msg);
    }

    public void a(String format, Object arg) {
        logger.debug(format, arg);
    }

    public void a(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    public void b(String msg) {
        logger.info(msg);
    }

    public void b(String format, Object arg) {
        logger.info(format, arg);
    }

    public void c(String msg) {
        logger.error(msg);
    }

    public void c(String format, Object arg) {
        logger.error(format, arg);
    }
}
