/*
 * Declares an empty public class with no members.
 */
package com.lanmerix.fortress;

public class adamoApk {
}
