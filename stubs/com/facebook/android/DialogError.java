// Stand-in for the Facebook SDK (sign-in service): the error of a sign-in dialog. See README.
package com.facebook.android;

public class DialogError extends Exception {
}
