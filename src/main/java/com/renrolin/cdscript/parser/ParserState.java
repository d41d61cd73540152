/*
 * Empty package-private class with no fields or methods.
 */
package com.renrolin.cdscript.parser;

class ParserState
{
}
