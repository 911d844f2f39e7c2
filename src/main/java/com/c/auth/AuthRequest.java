/*
 * Declares an AuthRequest subtype of AuthBase that adds no fields or methods.
 */
package com.c.auth;

public class AuthRequest extends AuthBase {

}
