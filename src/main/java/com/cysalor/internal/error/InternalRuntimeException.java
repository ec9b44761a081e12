/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.cysalor.internal.error;

public final class InternalRuntimeException extends RuntimeException {
}
