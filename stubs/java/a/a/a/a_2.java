// Obfuscated name of the sensitive-word filter library (sensitive.word.filter.SensitiveWordFilter), handing on to it.
package a.a.a;

import java.io.IOException;
import java.io.InputStream;

import sensitive.word.filter.SensitiveWordFilter;

public class a_2 extends SensitiveWordFilter {

	/** isInitialized */
	public static boolean a() {
		return isInitialized();
	}

	/** init */
	public static void a(InputStream in) throws IOException {
		init(in);
	}

	/** filter */
	public static Result a(String text, char replacement) {
		return filter(text, replacement);
	}
}
