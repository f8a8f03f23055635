/*
 * Checks the installed app's signing certificate against an encrypted value from Firebase Remote
 * Config. verifyLicense turns the hex config string into bytes and builds an AES key from a slice
 * of the first signing certificate. It then tries to decrypt the remaining bytes, and if that
 * yields nothing it sends an abnormalUser event tagged with the app config tag. decryptAes and
 * hexToBytes catch their errors and return null, and a null from decryptAes is what counts as a
 * failed check.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.data.AppConfig;

public class LicenseChecker {
    public static void verifyLicense(Context ctx) {
        // An unset or non-hex value gives null from hexToBytes, and then no check is made.
        String s = FirebaseRemoteConfig.getInstance().getString("remote_license_key");
        byte[] bytes = hexToBytes(s);
        if(bytes != null) {
            // The first two bytes give the key offset and key length within the signing certificate.
            SecretKey aesKey = buildAesKey(bytes[0], bytes[1], ctx);
            byte[] encrypted = new byte[bytes.length - 2];
            System.arraycopy(bytes, 2, encrypted, 0, encrypted.length);
            // A null key, from a bad length or no signature, also makes decryption fail, so it is
            // reported too.
            if(decryptAes(encrypted, aesKey) == null) {
                PlanUtils.sendEvent("abnormalUser", AppConfig.getInstance().getTag(), 0 );
                PlanUtils.logDebugTagged("abnormalUser", AppConfig.getInstance().getTag());
            }
        }
    }

    public static String decryptAes(byte[] aesEncryptedBytes, SecretKey aesKey) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            // Any exception from the cipher or the UTF-8 decode is logged and reported, and null
            // is returned.
            return new String(cipher.doFinal(aesEncryptedBytes), "UTF-8");
        } catch(Exception ex) {
            PlanUtils.logExceptionAndReport( "secure", ex,"decrypt fail ", true);
        }
        return result;
    }

    public static byte[] getSignature(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures[0].toByteArray();
        } catch(PackageManager.NameNotFoundException e) {
            PlanUtils.logDebugTagged( "getSignature", e.toString() );
        }

        return null;
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        try {
            // Colons are removed first, so "0A:10" and "0A10" parse alike. toByteArray gives the
            // minimal two's-complement form: leading zero bytes are dropped, and a zero sign byte
            // is added when the top bit is set.
            bytes = new BigInteger(hex.replace(":", ""), 16).toByteArray();
        }catch (Exception e) {
            PlanUtils.logExceptionAndReport( "secure", e, "hex 2 byte array fail", true);
        }
        return bytes;
    }

    public static SecretKey buildAesKey(int keyIndex, int keyLen, Context c) {
        SecretKey secretKey = null;
        // Only the AES key sizes of 128, 192 or 256 bits are accepted; any other length returns
        // null.
        if(keyLen == 16 || keyLen == 24 || keyLen == 32) {
            byte[] signature = getSignature(c);
            if( signature != null ) {
                byte[] key = new byte[keyLen];
                System.arraycopy(signature, keyIndex, key, 0, keyLen);
                secretKey = new SecretKeySpec(key, "AES");
            }
        }

        return secretKey;
    }
}
