/*
 * Declares an AuthActivity subtype that adds no members of its own.
 */
package com.c.auth;

public class WeiboAuthActivity extends AuthActivity {

}
