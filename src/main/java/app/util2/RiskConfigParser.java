/*
 * Decrypts hex-encoded AES data held in configJson and stores the withdraw switch it contains.
 * parseConfig derives a 16-byte key from AppSettings.appSecret, decrypts with
 * AES/ECB/PKCS5Padding, reads game.withdraw from the JSON, saves on or off through AppUtils
 * against MainActivity.instance, then dispatches HN_BTSDK. configJson must be set before
 * parseConfig is called.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.util.Log;

import app.messaging.util.AppUtils;
import app.event.bus.EventBus;
import app.settings.AppSettings;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.melrador.downloader.activity.MainActivity;

public class RiskConfigParser {

    public static final String logTag = "f";

    public String configJson;

    /**
     * Turns hex text into bytes two characters at a time, so "1f" gives 0x1F; odd-length input
     * returns null, which makes the decrypt step throw and be caught.
     */
    private byte[] hex2Byte(byte[] b) {
        if((b.length%2)!=0)
            return null;
        byte[] b2 = new byte[b.length/2];
        for (int n=0; n<b.length; n+=2) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            b2[n/2] = (byte) (Character.digit((char)b[n], 16)<<4);
            b2[n/2] |=(byte)Character.digit((char)b[n+1], 16);
        }
        return b2;
    }

    public void parseConfig(){
        Log.d(logTag, "decoding riskmanager config: "+this.configJson);

        String key = AppSettings.appSecret;
        byte[] aeskey = new byte[16];
        int len = key.length();
        int s = 0;
        int d = 0;
        // A secret longer than 16 characters contributes its last 16 bytes, so 20 characters gives
        // offset 4; a shorter secret fills only the start of the key.
        if (len > aeskey.length) {
            d = len - aeskey.length;
            len = aeskey.length;
        }
        System.arraycopy(key.getBytes(), d, aeskey, s, len);
        SecretKeySpec aesK = new SecretKeySpec(aeskey, "AES");
        @SuppressLint("GetInstance") Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, aesK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] decoded = null;
        String decodedStr = null;

        try {
            byte[] base64 = this.hex2Byte(this.configJson.getBytes());
            decoded = cipher.doFinal(base64);
            decodedStr = new String(decoded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, "read risk config: "+decodedStr);
        String withdrawState = null;
        // If decryption failed, nothing is saved and no event is sent.
        if( decodedStr != null && !decodedStr.isEmpty() ){
            try {
                JSONObject riskConfig = new JSONObject(decodedStr);
                JSONObject manager = riskConfig.getJSONObject("game");
                withdrawState = manager.getString("withdraw");
            } catch (JSONException e) {
                Log.d(logTag, "parse error");
            }
            Log.d(logTag, "withdraw state: "+withdrawState);
            // Anything other than exactly on, including a missing field or a parse error, saves
            // off.
            if( "on".equals(withdrawState) ){
                AppUtils.saveWithdrawStatus(MainActivity.instance, "status", "on");
            }else{
                AppUtils.saveWithdrawStatus(MainActivity.instance, "status", "off");
            }
            EventBus.dispatchEvent("HN_BTSDK", 3);
        }
    }

}
