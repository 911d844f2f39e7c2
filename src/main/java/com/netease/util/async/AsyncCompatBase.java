/*
 * Package-private class that declares no fields, methods or constructors of its own.
 */
package com.netease.util.async;

class AsyncCompatBase {
}
