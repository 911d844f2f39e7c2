/*
 * Declares an empty base type that AuthRequest extends and UrlUtil.setListener accepts.
 */
package com.c.auth;

public class AuthBase  {
}
