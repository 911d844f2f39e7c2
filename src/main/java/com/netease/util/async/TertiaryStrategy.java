/*
 * Empty interface; AsyncTaskHelper picks its modern or legacy implementation by SDK level.
 */
package com.netease.util.async;

public interface TertiaryStrategy {
}
