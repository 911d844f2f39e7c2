/*
 * Empty interface; AsyncTaskHelper picks one of its two implementations by SDK level.
 */
package com.netease.util.async;

public interface AsyncStrategy {

}
