/*
 * Implements SecondaryStrategy with no members; chosen on API 4 or below.
 */
package com.netease.util.async;

class SecondaryLegacyStrategy implements SecondaryStrategy {
}
