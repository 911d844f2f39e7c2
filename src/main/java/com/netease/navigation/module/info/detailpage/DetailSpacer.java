/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.netease.navigation.module.info.detailpage;

class DetailSpacer {
}
