/*
 * Encodes written bytes as Base64 text into a wrapped stream. It gathers up to three bytes, emits
 * four characters per group, and can add CRLF line breaks. close must be called so a final partial
 * group is written with padding before the wrapped stream is closed.
 */
package com.netease.galaxy.codec;

import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends OutputStream {
    private OutputStream out = null;
    private int buffer = 0;
    private int bufferCount = 0;

    private int lineCount = 0;

    private int lineLength = 0;

    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = out;
        this.lineLength = lineLength;

    }

    public void write(int b) throws IOException {
        // Packs bytes big-endian into the low 24 bits: the first byte at shift 16, the second at
        // 8, the third at 0.
        this.buffer |= (b & 0xFF) << (16 - bufferCount * 8);
        this.bufferCount++;
        if (this.bufferCount == 3) {
            flushBuffer();
        }
    }

    public void close() throws IOException {
        flushBuffer();
        this.out.close();
    }

    protected void flushBuffer() throws IOException {
        if (0 < this.bufferCount) {

            if ((0 < this.lineLength) && (this.lineCount >= this.lineLength)) {
                this.out.write("\r\n".getBytes());
                this.lineCount = 0;
            }
            // Each shift pair keeps one 6-bit group. For example, the bytes 0x4D 0x61 0x6E give
            // buffer 0x4D616E, the indexes 19, 22, 5 and 46, and the output TWFu.
            char c0 = Base64Constants.sAlphabet.charAt(this.buffer << 8 >>> 26);
            char c1 = Base64Constants.sAlphabet.charAt(this.buffer << 14 >>> 26);
            char c2 = this.bufferCount < 2 ? Base64Constants.sPad : Base64Constants.sAlphabet.charAt(this.buffer << 20 >>> 26);

            char c3 = this.bufferCount < 3 ? Base64Constants.sPad : Base64Constants.sAlphabet.charAt(this.buffer << 26 >>> 26);
            this.out.write(c0);
            this.out.write(c1);
            this.out.write(c2);
            this.out.write(c3);

            this.lineCount += 4;
            this.bufferCount = 0;
            this.buffer = 0;
        }
    }
}
