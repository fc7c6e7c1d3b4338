package generated.outline.app.util;

import java.util.List;

/**
 * Small list and string helpers the games call.
 */
public final class Outlines {
	private Outlines() {
	}

	/**
	 * The element n places from the end: 1 is the last one.
	 */
	public static Object getFromEnd(List<?> list, int n) {
		return list.get(list.size() - n);
	}

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static StringBuilder newBuilderWith(String first, String second) {
		return new StringBuilder(first).append(second);
	}
}
