/*
 * Checked exception that adds no fields or constructors of its own.
 */
package im.yixin.family.ui.third.error;

public class AuthException extends Exception {
}
