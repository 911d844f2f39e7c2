/*
 * Implements TertiaryStrategy with no members; chosen on API 11 or later.
 */
package com.netease.util.async;

class TertiaryModernStrategy implements TertiaryStrategy {
}
