/*
 * An empty final class; it declares no members and no behavior.
 */
package com.netease.navigation.module.feedback;

public final class FeedBackContract {
}
