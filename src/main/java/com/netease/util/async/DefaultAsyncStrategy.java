/*
 * Implements AsyncStrategy with no members; chosen by AsyncTaskHelper above API 4.
 */
package com.netease.util.async;

class DefaultAsyncStrategy implements AsyncStrategy {
}
