/*
 * A checked exception with no message, cause or fields; only its type tells it apart.
 */
package jp.lanmezo.android.prcm.exception;

public class AnonymousDataException extends Exception {
	
}
