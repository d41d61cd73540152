/*
 * Unchecked exception with no message or cause, thrown by the storage classes on names they
 * reject.
 */
package com.renrolin.android.error;

@SuppressWarnings("serial")
public class AppException extends RuntimeException {

}
