/*
 * Builds strings of a requested length, with each character drawn uniformly from 62 digits and
 * upper- and lowercase letters using java.util.Random.
 */
package common;

import androidx.annotation.RestrictTo;

import java.util.Random;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RandomStrings {

    /**
     * A length of zero or below returns an empty string.
     */
    public static String randomString(int length) {
        final StringBuilder strBuilder = new StringBuilder();
        final String str = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // A new Random is seeded on every call.
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            char alpha = str.charAt(random.nextInt(str.length()));
            strBuilder.append(alpha);

        }
        return strBuilder.toString();
    }
}
