/*
 * Empty package-private class that declares no fields or methods.
 */
package com.netease.navigation.module.info.detailpage;

class DetailPlaceholder {
}
