/*
 * Checks the credential storage path and the crypto helpers behind it. The first test writes a
 * password and a username through AuthData, then reads the raw values with StbConfig. The raw
 * password is in SceretApi's encoded form, while the username stays plain and AuthData reads the
 * password back as plain text. The second test pins MD5, BASE64 and AES to fixed outputs and round
 * trips.
 */
package com.huawei.iptv.stb;

import android.content.ContentResolver;

import com.huawei.iptv.host.StbHost;
import com.huawei.iptv.security.api.AuthData;
import com.huawei.iptv.security.api.SceretApi;
import com.huawei.iptv.security.arithmetics.AES;
import com.huawei.iptv.security.arithmetics.BASE64;
import com.huawei.iptv.security.arithmetics.MD5;
import com.huawei.iptv.stb.provider.StbConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void passwordsAreStoredEncryptedAndReadBackPlain() {
        StbHost.setUp(Map.of("authentication/IPTV_USER_PASSWORD", "", "authentication/username", ""));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        AuthData.setAuthData(resolver, "IPTV_USER_PASSWORD", "pass123");
        AuthData.setAuthData(resolver, "username", "user01");

        String stored = StbConfig.getValue(resolver, "IPTV_USER_PASSWORD");
        assertNotEquals("pass123", stored);
        // Matching a fresh encode of the same text shows the encoding gives the same output each
        // time for the same input.
        assertEquals(SceretApi.encode("pass123"), stored);
        assertEquals("pass123", AuthData.getAuthData(resolver, "IPTV_USER_PASSWORD"));
        assertEquals("user01", StbConfig.getValue(resolver, "username"));
    }

    @Test
    public void arithmeticsKeepTheirContracts() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", new MD5().encrypt("abc"));
        BASE64 base = new BASE64();
        assertEquals("aGk=", new String(base.encrypt("hi".getBytes())));
        assertArrayEquals("hi".getBytes(), base.decrypt("aGk=".getBytes()));

        AES aes = new AES();
        byte[] key = new MD5().encrypt("k".getBytes());
        // The IV string is 16 ASCII bytes long, one AES block.
        byte[] iv = "0102030405060708".getBytes();
        byte[] sealed = aes.encrypt("pass".getBytes(), key, iv);
        assertArrayEquals("pass".getBytes(), aes.decrypt(sealed, key, iv));
        // With the wrong key, decrypt returns null instead of throwing, and the assertion relies
        // on that.
        assertNull(aes.decrypt(sealed, new MD5().encrypt("other".getBytes()), iv));
        // The one-argument pair works without a caller-supplied key or IV and still round-trips.
        assertEquals("pass", aes.decrypt(aes.encrypt("pass")));
    }
}
