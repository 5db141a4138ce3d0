/*
 * Declares an empty Utils class with no fields or methods.
 */
package cn.bravetor.sljt;

public class Utils {
}
