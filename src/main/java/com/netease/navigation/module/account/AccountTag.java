/*
 * Pairs an account id with its status flag, attached to grid items as their tag.
 */
package com.netease.navigation.module.account;

final class AccountTag {
    int accountId;
    int bindStatus;

    public AccountTag(int accountId, int bindStatus) {
        this.accountId = accountId;
        this.bindStatus = bindStatus;
    }
}
