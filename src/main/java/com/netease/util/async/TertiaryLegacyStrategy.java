/*
 * Implements TertiaryStrategy with no members; chosen on API 10 or below.
 */
package com.netease.util.async;

class TertiaryLegacyStrategy implements TertiaryStrategy {
}
