/*
 * Empty class in the filter package, with no fields or methods.
 */
package zenbevo.tool.cleaner.filter;

public class NotifyService {

}
