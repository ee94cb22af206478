// Stand-in for the obfuscated name of a Timber-style logging library: a(tree) = plant, a_3 =
// DebugTree, a_3.a(element) = createStackElementTag. The app only plants a tree; nothing logs
// through it.
package e.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static final List<a_3> trees = new ArrayList<a_3>();

    public static void a(a_3 tree) {
        trees.add(tree);
    }

    public static class a_3 {

        /**
         * The tag for a log call: the simple name of the calling class, without anonymous-class
         * suffixes.
         */
        protected String a(StackTraceElement element) {
            String tag = element.getClassName().replaceAll("(\\$\\d+)+$", "");
            return tag.substring(tag.lastIndexOf('.') + 1);
        }
    }
}
