/*
 * Produces the salt and sign pair that Gson serializes under those names. Each new instance picks
 * a random salt and sets sign to the MD5 hex of a fixed key string followed by that salt.
 */
package com.ixmedex.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    @SerializedName("salt")
    @Expose
    private String salt;

    @SerializedName("sign")
    @Expose
    private String sign;
    private int randomSalt() {
        Random rand = new Random();
        // The salt ranges from 0 to 899; for example, 42 gives sign = md5(key + "42").
        return rand.nextInt(900);
    }

    public RequestSigner() {
        this.salt = randomSalt() + "";
        this.sign = md5("YOUR_API_SIGN_KEY" + this.salt);
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String s) {
        // DEFAULT wraps long output and ends it with a newline, which stays in the returned
        // string.
        byte[] encodedBytes = android.util.Base64.encode(s.getBytes(), android.util.Base64.DEFAULT);
        return new String(encodedBytes);
    }
}
