/*
 * Keeps byte-array positions for scanning tokens: a mark, a limit and the bounds of the current
 * token, which can be read as a String, case-converted in place, or passed to another tokenizer as
 * its range.
 */
package net.ixvelix.webdisk.parse;

public class ByteTokenizer {
    int mark =       -1;
    int savedMark =  -1;
    int tokenStart = -1;
    /**
     * tokenStart is inclusive and tokenEnd exclusive; -1 in both means there is no current token,
     * as reset leaves them.
     */
    int tokenEnd =   -1;
    int limit =      -1;
    
    boolean lowerCaseFirst = true;
    boolean upperCaseFirst = true;
    boolean caseFolding =    true;

    byte delimiter = ',';

    ByteTokenizer()    { }
    ByteTokenizer(int mark) { this.mark = mark;   }
    
    ByteTokenizer(int mark, int limit) { this.mark = mark; this.limit = limit; }

    final String currentToken(byte b[])  {
        // A hibyte of 0 turns each byte into the char of equal value, so no charset decoding
        // happens.
        return new String(b, 0, tokenStart, tokenEnd - tokenStart); 
    }
    
    // Converts the ASCII letters of the current token in place: to lowercase
    // when strictCase is set, otherwise to uppercase.
    final String convertCase(byte[] b, boolean strictCase)  {
        if (strictCase) {
            //uppercase to lowercase... 
            for (int i=tokenStart; i<tokenEnd; i++)  
                b[i] = (b[i] >= 65 && b[i] <= 90)? (byte)(b[i] - 65 +97) : b[i];

        } else {
            //lowercase to uppercase... 
            for (int i=tokenStart; i<tokenEnd; i++)  
                b[i] = (b[i] >= 97 && b[i] <= 122)? (byte)(b[i] - 97 +65) : b[i];

        } 
        return new String(b, 0, tokenStart, tokenEnd - tokenStart); 
    }

    final void reset() {
        mark = savedMark;
        tokenStart = -1;
        tokenEnd = -1;
    }
    
    final void copyFrom(ByteTokenizer t) {
        // The other tokenizer's current token becomes this one's range, so scanning here stays
        // inside that token.
        this.mark =  t.tokenStart; 
        this.limit = t.tokenEnd;   
    }    
}
