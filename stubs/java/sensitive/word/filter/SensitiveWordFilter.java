// Stand-in for the sensitive-word filter library: a word list (UTF-8, one word per line) and matching of its words in a text.
package sensitive.word.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SensitiveWordFilter {

	private static Set<String> words;
	private static int maxLength;

	public static synchronized boolean isInitialized() {
		return words != null;
	}

	public static synchronized void init(InputStream in) throws IOException {
		Set<String> set = new HashSet<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					set.add(line);
					maxLength = Math.max(maxLength, line.length());
				}
			}
		} finally {
			reader.close();
		}
		words = set;
	}

	/** Finds the listed words in text, longest first at each position (callers read only the matched words). */
	public static synchronized Result filter(String text, char replacement) {
		Set<String> matched = new LinkedHashSet<String>();
		if (words != null && text != null) {
			for (int i = 0; i < text.length(); i++) {
				for (int len = Math.min(maxLength, text.length() - i); len > 0; len--) {
					String word = text.substring(i, i + len);
					if (words.contains(word)) {
						matched.add(word);
						i += len - 1;
						break;
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String word : matched) {
			sb.append(sb.length() > 0 ? "," : "").append(word);
		}
		return new Result(sb.toString());
	}

	public static class Result {

		private final String matchedWords;

		Result(String matchedWords) {
			this.matchedWords = matchedWords;
		}

		/** The matched words, comma separated; empty when none. */
		public String getMatchedWords() {
			return matchedWords;
		}
	}
}
