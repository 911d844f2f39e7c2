/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.navigation;

public final class NavigationStub {
}
