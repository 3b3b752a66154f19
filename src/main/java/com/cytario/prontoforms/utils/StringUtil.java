/*
 * Static string helpers that join, split, strip, count and compare strings and string arrays
 * without throwing on null inputs where guarded. The joins put the delimiter only between
 * elements, and the scrubs rescan after each removal so adjacent matches are all removed. The
 * converter-based join lets callers render any element type, and the plain Iterable join reuses it
 * with an identity converter.
 */
package com.cytario.prontoforms.utils;

import android.text.TextUtils;

import com.cytario.prontoforms.common.utils.LangUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StringUtil {

    private static final String [] EMPTY_STRING_ARRAY = {};

    private StringUtil() { }

    /**
     * Accepts only what Integer.parseInt accepts, so "+5" and "-5" pass, while "1.5", "" and
     * values beyond the int range such as "3000000000" return false.
     */
    public static boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public static String join(Iterable<String> iterable, String delimiter) {
        return join(iterable, delimiter, item -> item);
    }

    /**
     * A null iterable yields "", and an empty one also yields "". The delimiter is added only when
     * another item follows, so ["a","b","c"] with "," gives "a,b,c" with no trailing comma. The
     * converter's result is appended as is.
     */
    public static <T> String join(Iterable<T> iterable, String delimiter, Converter<T> converter) {
        if(iterable == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for(Iterator<T> iterator = iterable.iterator(); iterator.hasNext();) {
            T item = iterator.next();
            sb.append(converter.convert(item));
            if(iterator.hasNext()) {
                sb.append(delimiter);
            }
        }

        return sb.toString();
    }

    public static String join(String [] array, String delimiter) {
        if(array == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < array.length; ++i) {
            sb.append(array[i]);
            if(i+1 < array.length) {
                sb.append(delimiter);
            }
        }

        return sb.toString();
    }

    /**
     * Removes every occurrence of ch.
     */
    public static String scrubCharacter(String input, char ch) {
		StringBuffer sb = new StringBuffer(input);

		for(int i = 0; i < sb.length(); i++){
			if(sb.charAt(i) == ch){
				sb.deleteCharAt(i);
				// Stepping back after a deletion re-checks the character that shifted into slot i,
				// so "xxa" with 'x' becomes "a" rather than "xa".
				i--;
			}
		}

		return sb.toString();
	}

    public static String scrubString(String input, String str) {
        StringBuffer sb = new StringBuffer(input);
        // Each pass searches again from the start, so a match formed by a removal is also removed:
        // "aabb" without "ab" becomes "ab", then "".
        for(int i = sb.indexOf(str); i != -1; i = sb.indexOf(str)) {
            sb.replace(i, i + str.length(), "");
        }
        return sb.toString();
    }

	/**
     * Wrapper for String.split() to be used when the input string is
     * expected to be non-empty.  The empty strings removed from the
     * resulting String[] for convenience.
     *
     * @param in The string
     * @param delim The delim
     * @return An array of split strings, sans any empty strings
     */
	public static String [] split(String in, String delim) {
        if(in.length() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        // delim is a regular expression, so characters such as "." or "|" must be escaped by the
        // caller.
        String [] tokens = in.split(delim);

        List<String> finals = new ArrayList<>();

        for(String token : tokens) {
            if(!LangUtils.isEmpty(token)) {
                finals.add(token);
            }
        }

		return finals.toArray(new String[finals.size()]);
	}

	/**
	 * Adds join only when both parts are non-empty: ("a", "b", ", ") gives "a, b", while (null,
	 * "b", ", ") gives just "b".
	 */
	public static String append(String s1, String s2, String join) {
		boolean s1IsEmpty = TextUtils.isEmpty(s1);
		boolean s2IsEmpty = TextUtils.isEmpty(s2);

		StringBuilder sb = new StringBuilder();

		if(!s1IsEmpty) {
			sb.append(s1);
		}

		if(!s1IsEmpty && !s2IsEmpty) {
			sb.append(join);
		}

		if(!s2IsEmpty) {
			sb.append(s2);
		}

		return sb.toString();
	}

    public static String ensure(String toCheck, String toAddIfEmpty) {
        return TextUtils.isEmpty(toCheck) ? toAddIfEmpty : toCheck;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
		if(a == null && b == null) {
			return true;
		} else if(a == null || b == null) {
			return false;
		} else {
			return a.equalsIgnoreCase(b);
		}
	}

    /**
     * Elements are changed in place in the caller's array. The return is true if at least one
     * element contained match. A null array returns false.
     */
    public static boolean replaceAll(String [] values, String match, String replace) {
        boolean matched = false;

        if(values != null) {
            for(int i = 0; i < values.length; ++i) {
                if(values[i].contains(match)) {
                    values[i] = values[i].replaceAll(match, replace);
                    matched = true;
                }
            }
        }

        return matched;
    }

	/**
	 * When to runs past the end of the array, the tail is left null: for a 3-element array, from 1
	 * and to 5 give [a[1], a[2], null, null].
	 */
	public static String [] copyOfRange(String [] array, int from, int to) {
		int length = to - from;
		if(length < 0) {
			throw new IllegalArgumentException(from + " > " + to);
		}

		String [] result = new String[length];
		System.arraycopy(array, from, result, 0, Math.min(array.length - from, length));
		return result;
	}

	public static boolean contains(String [] array, String token) {
		if(array != null) {
			for(String currentToken: array) {
				if(currentToken.equals(token)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean contains(CharSequence value, char token) {
		if(value != null) {
			return value.toString().contains(String.valueOf(token));
		}
		return false;
	}

	public static int count(CharSequence value, char token) {
		if(value != null) {
			String v = value.toString();
			// The count is the length lost by deleting every token: "a.b.c" with '.' gives 5 - 3 =
			// 2.
			return v.length() - v.replace(String.valueOf(token), "").length();
		}
		return 0;
	}

	public interface Converter<T> {
        String convert(T item);
    }
}
