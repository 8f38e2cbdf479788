/*
 * Checks that opening the home screen reads the device address book, sends its numbers to the
 * server, and that registered mobiles become friends both ways. A contact who registers later is
 * expected to find the uploader already among their friends.
 */
package com.alratix.aiyov;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactsTest extends AppTestBase {

    /**
     * Returns the accounts of the token owner's friends, read in order from the server's
     * getFriends dataList.
     */
    private List<String> friends(String token) throws Exception {
        JsonArray list = JsonParser.parseString(post("/friend/getFriends", token)).getAsJsonObject()
                .getAsJsonArray("dataList");
        List<String> accounts = new ArrayList<>();
        for (JsonElement e : list) {
            accounts.add(e.getAsJsonObject().get("account").getAsString());
        }
        return accounts;
    }

    @Test
    public void homeUploadsContactsAndRegisteredOnesBecomeFriends() throws Exception {
        final String me = signIn("13800000001", "小明");
        String red = register("13900000002", "secret1", "小红");
        register("13700000003", "secret1", "阿杜");
        // 阿杜 is not in the address book; the landline is no mobile
        DeviceContacts.install("小红", "+86 139 0000 0002", "老王", "13600000004", "公司", "010-65001234");
        launch(MainActivity.class, null);
        // The upload runs after launch on network threads, so the test waits for a first friend to
        // appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !friends(me).isEmpty();
            }
        });
        assertEquals("[13900000002]", friends(me).toString());
        assertEquals("[13800000001]", friends(red).toString());
        // a contact who joins later finds me among their friends
        String wang = register("13600000004", "secret1", "老王");
        assertEquals("[13800000001]", friends(wang).toString());
    }
}
