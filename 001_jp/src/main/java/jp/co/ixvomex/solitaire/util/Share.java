/*
 * Declares an empty public class that has no members.
 */
package jp.co.ixvomex.solitaire.util;

public class Share {
}
