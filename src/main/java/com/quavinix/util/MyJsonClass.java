/*
 * Empty class with no members or behaviour.
 */
package com.quavinix.util;

public class MyJsonClass {
}
