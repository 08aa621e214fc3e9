/*
 * Decodes a QR code from a binarized bitmap by passing it to a single ZXing QRCodeReader, with
 * legacy Hashtable hints handed on as the reader's hint map.
 */
package com.welravio.core;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reads a QR code from a still image.
 */
final class QrImageReader {

	private final QRCodeReader reader = new QRCodeReader();

	@SuppressWarnings("unchecked")
	Result decode(BinaryBitmap image, Hashtable hints)
			throws NotFoundException, ChecksumException, FormatException {
		// The cast only retypes the raw table and checks none of its entries.
		return reader.decode(image, (Map<DecodeHintType, ?>) hints);
	}
}
