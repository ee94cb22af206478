// Stand-in for SLF4J's Logger under the obfuscated package org.b: the same logger as b_2, also
// under SLF4J's own names debug, info and error.
package org.b;

public class Logger extends b_2 {

    Logger(org.slf4j.Logger logger) {
        super(logger);
    }

    public void debug(String msg) {
        a(msg);
    }

    public void debug(String format, Object arg) {
        a(format, arg);
    }

    public void info(String msg) {
        b(msg);
    }

    public void error(String msg) {
        c(msg);
    }
}
