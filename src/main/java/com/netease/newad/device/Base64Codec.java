/*
 * Encodes and decodes standard Base64 with the + and / alphabet and = padding. Encoding packs each
 * 3 bytes into 24 bits and writes four 6-bit characters. Decoding reads four-character groups,
 * skipping whitespace and control characters between groups.
 */
package com.netease.newad.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描述：Base 64 编码/解码
 */

public class Base64Codec {
	private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/** 定义base64 编码 */
	public static String encode(byte[] input) {
		int inputByteSum = input.length;
		// len rounds the length down to a multiple of 3. For 7 bytes, len is 6 and the loop
		// encodes two groups. i ends at 6, which equals 7 - 1, so the one-byte branch adds two
		// characters and "==".
		int len = inputByteSum - (inputByteSum % 3);
		StringBuffer sb = new StringBuffer(input.length * 3 / 2);
		int i = 0;
		for (; i <= len - 3; i += 3) {
			int val = ((input[i] & 0xFF) << 16) | ((input[i + 1] & 0xFF) << 8)
					| (input[i + 2] & 0xFF);
			sb.append(ALPHABET[(val >> 18) & 0x3F]);
			sb.append(ALPHABET[(val >> 12) & 0x3F]);
			sb.append(ALPHABET[(val >> 6) & 0x3F]);
			sb.append(ALPHABET[val & 0x3F]);
		}
		// Two bytes left over give three characters plus one "=".
		if (i == inputByteSum - 1 - 1) {
			int val = (input[i] & 0xFF) << 16 | (input[i + 1] & 0xFF) << 8;
			sb.append(ALPHABET[(val >> 18) & 0x3F]);
			sb.append(ALPHABET[(val >> 12) & 0x3F]);
			sb.append(ALPHABET[(val >> 6) & 0x3F]);
			sb.append("=");
		} else if (i == inputByteSum - 1) {
			int val = (input[i] & 0xFF) << 16;
			sb.append(ALPHABET[(val >> 18) & 0x3F]);
			sb.append(ALPHABET[(val >> 12) & 0x3F]);
			sb.append("==");
		}
		return sb.toString();
	}

	/** 定义base64 解码 */
	public static byte[] decode(String input) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeTo(input, out);
		} catch (IOException e) {
			// The IOException is not kept as the cause.
			throw new RuntimeException();
		}
		byte[] ret = out.toByteArray();
		try {
			out.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return ret;
	}

	/**
	 * '=' maps to 0 so that a padded group still adds up. Any character outside the alphabet
	 * throws.
	 */
	private static int decodeChar(char input) {
		if (input >= 'A' && input <= 'Z')
			return input - 'A';
		if (input >= 'a' && input <= 'z')
			return input - 'a' + 26;
		if (input >= '0' && input <= '9')
			return input - '0' + 26 + 26;
		switch (input) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		default:
			throw new RuntimeException("unexpected code: " + input);
		}
	}

	private static void decodeTo(String base64, OutputStream out)
			throws IOException {
		int position = 0;
		while (true) {
			// Characters at or below space are skipped only before a group starts, not inside one.
			while (position < base64.length()
					&& base64.charAt(position) <= ' ')
				position++;

			if (position == base64.length())
				break;

			// If fewer than four characters remain, charAt throws StringIndexOutOfBoundsException.
			int _24bit = decodeChar(base64.charAt(position)) << 18;
			_24bit += decodeChar(base64.charAt((position + 1))) << 12;
			_24bit += decodeChar(base64.charAt((position + 2))) << 6;
			_24bit += decodeChar(base64.charAt((position + 3)));

			out.write((_24bit >> 16) & 0xFF);
			// Padding in the third position yields one byte and in the fourth yields two. Decoding
			// stops at the first padded group.
			if (base64.charAt(position + 2) == '=')
				break;
			out.write((_24bit >> 8) & 0xFF);
			if (base64.charAt(position + 3) == '=')
				break;
			out.write((_24bit) & 0xFF);

			position += 4;
		}
	}
}
