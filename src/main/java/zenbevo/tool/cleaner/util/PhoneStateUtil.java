/*
 * Declares an empty utility class with no fields or methods.
 */
package zenbevo.tool.cleaner.util;

public class PhoneStateUtil {
}
