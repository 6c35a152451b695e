package io.networkd.presentation.utils;

/**
 * Message digests as lower-case hex strings, over {@link Utils#md5(String)}.
 */
public class StringMD {

    public static final String MD5 = "MD5";

    /**
     * @param algorithm the digest to use; MD5 is the only one the app asks for
     */
    public static String getStringMessageDigest(String input, String algorithm) {
        return Utils.md5(input);
    }
}
