package uk.co.galravo.homebaseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a random 128-bit key made once per install. That key is stored in SPrefs encrypted with
 * bytes of ANDROID_ID, so values can no longer be decrypted if either changes.
 */
public class EncryptionUtil {

    private static final String SPrefs = "SPrefs";
    /**
     * Renaming this entry makes retrieveKey generate a new key, and nothing encrypted before can
     * be decrypted.
     */
    private static final String SKey = "SPrefsKey2";
    
    /**
     * Encryption util class: Encrypts with AES with a generated key, stored encrypted with the android ID.
     * 
     * */
    
	public static void checkRooted() {
	}
	
	public static String encryptToHex(Context c, String s) 
	        throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
	    // getBytes here and new String in decryptFromHex both use the default charset, so the
	    // round trip depends on it matching.
	    final byte[] resp = encrypt(c, s.getBytes());
	    return convertToHex(resp);
	}
	
    public static String decryptFromHex(Context c, String s) 
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] arg = convertFromHex(s);
        return new String(decrypt(c, arg));
    }
    
    /**
     * Encrypt plain text
     * @param c current context
     * @param text text to encrypt
     */
    public static byte[] encrypt(Context c, byte[] text) 
            throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] key = retrieveKey(c);
        return doCipher(c, key, text, Cipher.ENCRYPT_MODE);
    }

    /**
     * Decrypt encoded text
     * @param c current context
     * @param text text to decrypt
     */
    public static byte[] decrypt(Context c, byte[] text) 
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        final byte[] key = retrieveKey(c);
        return doCipher(c, key, text, Cipher.DECRYPT_MODE);
    }
  
    /**
     * Runs the AES cipher over the text in the given mode
     */
    private static byte[] doCipher(Context context, byte[] key, byte[] text, int doMode) 
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec sks = new SecretKeySpec(key, "AES");
        // "AES" alone leaves mode and padding to the provider default. Changing the transformation
        // breaks decryption of values already stored.
        Cipher c = Cipher.getInstance("AES");
        c.init(doMode, sks);
        return c.doFinal(text);
    }

    /**
     * Retrieve encryption key 
     * 
     * @param c current context
     * @return encryption key
     */
    private static byte[] retrieveKey(Context c) 
            throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

        final SharedPreferences sp = c.getSharedPreferences(SPrefs, Context.MODE_PRIVATE);
        String sKey = sp.getString(SKey, null);
        
        byte[] key;
        // Only the first call generates and stores a key; later calls reuse it, so the key stays
        // stable for the install.
        if (sKey == null) {
            // generate the key 
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, new SecureRandom());
            key = kg.generateKey().getEncoded();
            
            // encypt with phone ID
            final byte[] encryptedKey = doCipher(c, getKeyEncrypt(c), key, Cipher.ENCRYPT_MODE);
            
            // store as hex
            sKey = convertToHex(encryptedKey);
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString(SKey, sKey);
            editor.commit();
            
        } else {
            // use stored key 
            key = convertFromHex(sKey);
            // If ANDROID_ID has changed, this throws or yields a different key.
            // AuthenticationManager then silently drops the saved login.
            key = doCipher(c, getKeyEncrypt(c), key, Cipher.DECRYPT_MODE);
        }
        
        return key;
    }
    
    /**
     * Generate a key sourced from the android ID
     */
    private static byte[] getKeyEncrypt(Context c) {
        // These bytes are the AES key directly, so their length must be 16, 24 or 32. For example,
        // a 16-character ID gives a 128-bit key; other lengths make init throw
        // InvalidKeyException.
        String android_id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID); 
        return android_id.getBytes();
    }

    /**
     * Writes two lowercase hex digits per byte, so output is twice the input length; {0x0a, (byte)
     * 0xff} gives "0aff".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        int value;
        String h;
        for (byte aData : data) {
            // The mask maps negative bytes to 0..255, so -1 becomes "ff" rather than "ffffffff".
            value = (int) aData & 0xff;
            h = Integer.toHexString(value);
            // Padding keeps every byte at exactly two characters, which convertFromHex relies
            // on.
            if (h.length() < 2) {
                hex.append('0');
            }
            hex.append(h);
        }
        return hex.toString();
    }

    private static byte[] convertFromHex(String data) {
        // Expects an even-length hex string; an odd length makes charAt(a + 1) throw. Each pair
        // fills index a / 2, so "0aff" gives {0x0a, (byte) 0xff}.
        byte[] dataArr = new byte[data.length() / 2];
        byte b;
        for (int a = 0; a < data.length(); a += 2) {
            b = (byte) Character.digit(data.charAt(a), 16);
            b = (byte) (b << 4);
            b |= (byte) Character.digit(data.charAt(a + 1), 16);
            dataArr[(a == 0) ? 0 : a / 2] = b;
        }
        return dataArr;
    }
}
