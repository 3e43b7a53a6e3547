package com.melrador.yowin.push.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class IRPushDataTest {

    private static Intent push(String customizeData) {
        return new Intent().putExtra("title", "Coins waiting").putExtra("body", "Tap to claim")
                .putExtra("msgId", "m-1").putExtra("customizeData", customizeData);
    }

    @Test
    public void payloadPicksTheDataTypeAndKeepsItsOwnTextOverTheExtras() {
        String json = "{\"msgId\":\"m-9\",\"jsonData\":{\"IR_type\":2,\"IR_data\":{\"title\":\"Bonus\",\"offerId\":\"o-1\",\"coins\":50}}}";
        IRPushData data = IRPushData.parse(push(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));

        assertEquals("m-9", data.msgId);
        assertEquals(50, data.getRewardEntryData().coins);
        assertEquals("Bonus", data.data.title);
        assertEquals("Tap to claim", data.data.desc);
    }

    @Test
    public void payloadThatDecodesToNothingFallsBackToTheExtras() {
        IRPushData data = IRPushData.parse(push("\n"));

        assertEquals("m-1", data.msgId);
        assertEquals("Coins waiting", data.data.title);
        assertTrue(data.getRewardDrawData() == null);
    }
}
