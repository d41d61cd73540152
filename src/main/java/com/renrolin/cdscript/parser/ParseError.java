/*
 * Package-private Error subtype with no members of its own.
 */
package com.renrolin.cdscript.parser;

final class ParseError extends Error
{
}
