/*
 * Turns device addresses and beacon identifiers into ids, and formats raw bytes as hex or UUID
 * text for the scan parsers. toDeviceId passes BRIVOVAN addresses through unchanged. Every other
 * type goes to hashDeviceId, which wraps the address in fixed text, hashes it with sha1Hex and
 * prefixes the type code.
 */
package com.brivovan.sdk.proximity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

class DeviceIdFactory {
	public static final Logger logger = new Logger(DeviceIdFactory.class);

	private DeviceIdFactory() {}

	/**
	 * BRIVOVAN devices keep the given address as their id. Every other type gets a hashed id, which
	 * is null if hashing fails.
	 */
	public static String toDeviceId( NADeviceType type, String address ) {
		// A null type throws NullPointerException, because switching on a null enum does.
		switch( type ) {
			case BRIVOVAN:
				return address;
			default:
				return hashDeviceId( type, address);
		}
	}

	public static String buildIBeaconId( String rawId, int major, int minor ) {
		// Gives the same id that handleIBeaconAdvertisement gets through toDeviceId; for example
		// raw id X with major 1 and minor 2 hashes the text X:1:2.
		return hashDeviceId( NADeviceType.IBEACON, rawId + ":" + major + ":" + minor );
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	public static String toHexString( byte[] data )
	{
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			// Masking with 0xFF keeps negative bytes positive, so byte -81 becomes 175 and is
			// written as A then F.
			int v = data[i] & 0xFF;
			chars[i * 2] = HEX_DIGITS[v >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[v & 0xF];
		}
		return new String(chars);
	}


	private static void appendHex( StringBuilder sb, byte[] data, int pos, int end ) {
		int v;
		for( int i = pos; i < end; ++i ) {
			v = data[i] & 0xFF;
			sb.append(HEX_DIGITS[v >>> 4]);
			sb.append(HEX_DIGITS[v & 0xF]);
		}
	}

	public static String formatUuid( byte[] data )
	{
		// Four bytes or fewer print as plain hex, so {0xF1, 0xFE} gives F1FE, and 16 bytes give
		// the 8-4-4-4-12 form. Lengths 5 to 9 make appendHex read past the array and throw
		// ArrayIndexOutOfBoundsException.
		if( data.length <= 4 ) {
			StringBuilder sb = new StringBuilder(data.length*2);
			appendHex(sb, data, 0, data.length );
			return sb.toString();
		} else {
			// Dashed layout: 4, 2, 2 and 2 bytes, then the remaining bytes
			StringBuilder sb = new StringBuilder(data.length*2 + 5);
			appendHex(sb, data, 0, 4 );
			sb.append("-");
			appendHex(sb, data, 4, 6 );
			sb.append("-");
			appendHex(sb, data, 6, 8  );
			sb.append("-");
			appendHex(sb, data, 8, 10  );
			sb.append("-");
			appendHex( sb, data, 10, data.length );

			return sb.toString();
		}

	}

	public static String sha1Hex( String input ) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		byte[] utf8Bytes = input.getBytes("UTF-8");
		digest.update(utf8Bytes,0,utf8Bytes.length);
		byte[] hash = digest.digest();

		return toHexString(hash);
	}

	private static String hashDeviceId(NADeviceType deviceType, String address) {
		StringBuilder sb = new StringBuilder(27);
		sb.append("BrivoVan");
		// iBeacon raw ids drop dashes and other ids drop colons, so AA:BB:CC:DD:EE:FF is hashed as
		// BrivoVanaabbccddeeffProximity.
		if (deviceType.equals(NADeviceType.IBEACON)) {
			sb.append(address.replaceAll("-", "").toLowerCase());
		} else {
			sb.append(address.replaceAll(":", "").toLowerCase());
		}
		sb.append("Proximity");
		String idValue = null;

		try {
			idValue = deviceType.getCode() + sha1Hex( sb.toString() ).toLowerCase(Locale.getDefault());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// The exception is only logged, so the method returns null.
			logger.d("Hashing Device ID: ", e.toString());
		}

		return idValue;
	}

}
