/*
 * Empty package-private class that declares no members.
 */
package com.netease.navigation.base.service;

class ServiceStub {
}
