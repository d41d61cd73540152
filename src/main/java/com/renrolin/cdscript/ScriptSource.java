/*
 * Holds a script's characters and its linked token list, handing tokens out one at a time through
 * getToken until it returns null, with rewind restarting from the first token; substring and
 * textBetween cut text from the original characters.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.parser.TokenSource;

public class ScriptSource implements TokenSource {

	private char[] source = null;
	private Token tokens = null;
	private com.renrolin.cdscript.parser.Token cursor = null;

	public ScriptSource(char[] src, Token token) {
		this.source = src;
		this.tokens = token;
		this.cursor = token;
	}

	// get the next token
	@Override
	public com.renrolin.cdscript.parser.Token getToken() {
		com.renrolin.cdscript.parser.Token tok;

		if (this.cursor == null)
			tok = null;
		else {
			tok = this.cursor;
			this.cursor = this.cursor.next;
		}

		return tok;
	}

	public String substring(int start, int end) {
		// The end offset is exclusive, so substring(2, 5) gives three characters.
		return new String(this.source, start, end - start);
	}

	public String textBetween(Token start, Token end) {
		return start == end ? start.image : this.substring(start.getStart(), end.getEnd());
	}

	// return the cursor to the beginning
	public void rewind() {
		this.cursor = this.tokens;
	}

}
