/*
 * Single-method callback for reporting that a container has closed.
 */
package com.netease.navigation.module.navigation;

public interface ContainerCallback {

    void onClose();

}
