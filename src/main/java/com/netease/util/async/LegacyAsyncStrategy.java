/*
 * Implements AsyncStrategy with no members; chosen by AsyncTaskHelper on API 4 or below.
 */
package com.netease.util.async;

class LegacyAsyncStrategy implements AsyncStrategy {
}
