// Stand-in for Facebook's SDK exception (sign-in service, not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
}
