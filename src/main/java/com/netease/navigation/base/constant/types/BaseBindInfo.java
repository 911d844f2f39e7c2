/*
 * Shared parent for the bind reply types; it adds nothing to BaseInfo.
 */
package com.netease.navigation.base.constant.types;

public class BaseBindInfo extends BaseInfo {
    public BaseBindInfo() {
    }
}
