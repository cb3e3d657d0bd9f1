/*
 * Robolectric tests of store and share requests. Products are put in the PlayStore catalogue
 * first. Requests of type 9 (product query), 2 (purchase) and 100 (share) go through messageByLua.
 * Answers are read from lua() or from the game callbacks that recordGameCalls records, in call
 * order.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;

import com.android.vending.billing.PlayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreShareTest {

    @Test
    public void productQueriesAnswerWhatTheStoreHolds() throws Exception {
        startGame();
        PlayStore.addProduct("gem.small", "$0.99", "USD", 990000);
        PlayStore.addProduct("gem.big", "$4.99", "USD", 4990000);
        // The first query puts an unknown id between two known ones, the second names only an
        // unknown id, and the third has no productList.
        SDKManager.messageByLua(1, "{\"type\":9,\"productList\":[\"gem.small\",\"gem.none\",\"gem.big\"]}");
        SDKManager.messageByLua(1, "{\"type\":9,\"productList\":[\"gem.none\"]}");
        SDKManager.messageByLua(1, "{\"type\":9}");
        pass(0);
        List<String> replies = lua();
        // Three queries must give exactly two replies: a found list with code 0 and a bare answer
        // with code 1.
        assertEquals(2, replies.size());
        JSONObject found = new JSONObject(replies.get(0));
        assertEquals(0, found.getInt("code"));
        // Unknown ids are dropped and the order is kept, so gem.big is at index 1 after gem.small;
        // amount is in micros, 4990000 for $4.99.
        assertEquals("{\"productID\":\"gem.big\",\"price\":\"$4.99\",\"currency\":\"USD\",\"amount\":4990000}",
                found.getJSONArray("productList").getJSONObject(1).toString());
        assertEquals("{\"sdkType\":9,\"code\":1}", replies.get(1));
    }

    @Test
    public void aPurchaseCarriesTheGamesExtensionAndIsReportedUnpaid() throws Exception {
        startGame();
        List<String> calls = recordGameCalls();
        SDKManager.messageByLua(1, "{\"type\":2,\"PRODUCT_ID\":\"gem.small\",\"PRICE\":\"0.99\",\"COUNT\":1,\"APP_EXT\":\"ext-7\"}");
        pass(0);
        // The purchase must first ask the game for its extension with product, price, count and
        // currency USD, then call paymentCallback as unpaid.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("getExtendValue gem.small 0.99 1 USD "));
        assertEquals("paymentCallback null 0 unpaid", calls.get(1));
    }

    @Test
    public void aShareReachesTheTargetAndAnEmptyOneIsRefused() throws Exception {
        startGame();
        List<String> calls = recordGameCalls();
        SDKManager.messageByLua(1, "{\"type\":100,\"link\":\"https://example.org/game\"}");
        SDKManager.messageByLua(1, "{\"type\":100,\"link\":\"\"}");
        pass(0);
        // Only the link share replies to Lua, with code 0; the empty one reaches the game's
        // shareCallback as the second call, carrying the refusal text.
        assertEquals("[{\"sdkType\":100,\"code\":0}]", lua().toString());
        assertEquals("shareCallback facebook 0  nothing to share", calls.get(1));
    }
}
