/*
 * Accumulates bytes in a growable array: decimal numbers as ASCII digits, strings as one byte per
 * char, key-separator-value pairs, comma lists, or raw bytes. Each append goes through
 * ensureCapacity first and then advances size, which marks the end of valid data; results leave as
 * a trimmed copy, a stream write, a string, or the live oversized array.
 */
package net.ixvelix.webdisk.parse;

import java.io.IOException;
import java.io.OutputStream;

public class ByteBuilder {
    private final static int DEFAULT_CAPACITY = 128;
    byte[] buffer = null;
    int size = 0;
    byte padding = 0;
    
    ByteBuilder(){
    	this.buffer = new byte[DEFAULT_CAPACITY];
    }
	ByteBuilder(int capacity){
		this.buffer = new byte[capacity];
	}
	
	public final int getSize() { return size; }
	
	/**
	 * Rewinds size only; old bytes stay in the array and are overwritten by later writes.
	 */
	public final void reset() { size = 0;}
	final void writeByte(byte b)
    {
        ensureCapacity(1);
        buffer[size++] = b;
    }
	final void writeChar(char c) {
		writeByte((byte) c);
	}
    
    void writeDouble(double d){
    	writeString(Double.toString(d));
    }
    
    /**
     * Writes the low 8 bits as one raw byte, not decimal text: 300 becomes the single byte 44.
     */
    final void writeInt(int i)
    {
        writeByte((byte) i);
    }
	final void writePadded(int v, int minDigits, byte filler)
	{
	    writeLongPadded((long) v, minDigits, filler);
	}

    final void writeLong(long l)
    {
        writeLongPadded(l, -1, (byte)0);
    }
    /**
     * Example: l = -42, minDigits = 5, filler '0' writes '2', '4', '-', then two fillers, giving
     * 24-00, which is reversed to 00-42; the sign counts toward minDigits and fillers land before
     * it.
     */
    final void writeLongPadded(long l, int minDigits, byte filler)
    {
        boolean negative = l < 0L;
        int origOffset = size;
        // work on the negative value so that Long.MIN_VALUE needs no special case;
        // digits are written in reverse order and flipped at the end
        if (!negative) {
            l = -l;
        }
        // Java remainders of a negative number are zero or negative, so 48 minus one is an ASCII
        // digit.
        while (l <= -10) {
            writeByte((byte) (48 - l % 10));
            --minDigits;
            l /= 10;
        }
        writeByte((byte) (48 - l));
        --minDigits;
        if (negative) {
            writeByte((byte) '-');
            --minDigits;
        }
        // A minDigits of -1, as writeLong and writeNumber pass, skips padding.
        while (--minDigits >= 0) {
            writeByte(filler);
        }
       

        for (int i1 = origOffset, right = size - 1; i1 < right; i1++, right--) {
            byte temp = buffer[i1];
            buffer[i1] = buffer[right];
            buffer[right] = temp;
        }

    }
    public final void writeTo(OutputStream out) throws IOException{
    	if(out !=null)
    		out.write(this.buffer,0,this.size);
    	else
    		throw new IOException("outputstream not existent");
    }
    void writeString(String input)
    {
        int len = input.length();
        ensureCapacity(len);
        // This String.getBytes form keeps only the low 8 bits of each char.
        input.getBytes(0, len, buffer, size);
        size += len;
    }


	void writeNamedInt(String key, byte equalityPadding, int value){
		writeString(key);
		writeByte(equalityPadding);
		writeNumber(value);
	}
	void  writeNamedString(String key, byte equalityPadding, String value){
		writeString(key);
		writeByte(equalityPadding);
		writeString(value);
	}
	void writeNamedArray(String key, byte equalityPadding, String[] value){
		writeString(key);
		// An empty array writes the key alone, with no separator or quotes.
		if(value.length>0){
			writeByte(equalityPadding);
			writeByte((byte) 34);
			for (int i=0;i<value.length;i++) {
				if(i>0)
					writeChar(',');
				writeString(value[i]);
			}
			writeByte((byte) 34);
		}
	}

	final void writeBytes(byte[] b) {
		writeBytesRange(b, 0, b.length);
	}
    void writeBytesRange(byte[] c, int start, int len) {
    	ensureCapacity(len);
        System.arraycopy(c, start, buffer, size, len);
        size = (size + len);
	}

	public byte[] toByteArray() {
		byte[] out = new byte[size];
		System.arraycopy(buffer, 0, out, 0, size);
		return out;

	}
    
    
	final void writeNumber(int number){
		writePadded(number, -1, (byte) 0);
	}

	void writeQuoted(String value)
    {
		writeByte((byte)34);
		writeString(value);
		writeByte((byte)34);
    }
	void writeNamedQuoted(String key, byte equalityPadding, String value){
		writeString(key);
		writeByte(equalityPadding);
		writeChar('\"');
		writeString(value);
		writeChar('\"');
	}
	void writeNamedList(String key, byte equalityPadding, String[] values){
		writeString(key);
		if(values.length>0){
			writeByte(equalityPadding);
			for (int i=0;i<values.length;i++) {
				if(i>0)
					writeChar(',');
				writeString(values[i]);
			}
		}
	}
    
    public final byte[] getBuffer() { return buffer; }

    final void ensureCapacity(int moreNeeded)
    {
        // Grows when the need reaches or passes the length: a 128-byte buffer holding 120 that
        // needs 300 more doubles to 256, which is too small, so it becomes 421.
        if ((size + moreNeeded) >= buffer.length) {
            int newSize = buffer.length << 1;
        	
            if (newSize < size + moreNeeded) {
            	// Lets bump it by more than it took.
            	newSize = size + moreNeeded+1;
            }
            byte[] newBuffer = new byte[newSize];
            System.arraycopy(buffer, 0, newBuffer, 0, size);
            buffer = newBuffer;
        }
    }
	@Override
	public String toString() {
		// Each byte maps to a char whose high byte is zero, over the first size bytes only.
		return new String(buffer, 0, 0,size);
	}
    
    
}
