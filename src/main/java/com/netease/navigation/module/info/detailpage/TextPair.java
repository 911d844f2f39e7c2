/*
 * Package-private pair of label and value strings that start empty rather than null.
 */
package com.netease.navigation.module.info.detailpage;

class TextPair {
    String label;
    String value;

    TextPair() {
        label = "";
        value = "";
    }
}
