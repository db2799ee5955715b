/*
 * Static wrappers over HashUtils. The receiver argument is ignored, and only input is hashed.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public final class HashUtilKt {
    public static final String hashSHA256(String receiver, String input) {
        return HashUtils.INSTANCE.sha256(input);
    }

    public static final String hashSHA512(String receiver, String input) {
        return HashUtils.INSTANCE.sha512(input);
    }
}
