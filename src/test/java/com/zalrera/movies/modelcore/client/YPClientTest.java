/*
 * Checks how YPClient.getError maps a parsed JSON reply to a ResponseType. A reply with no "error"
 * object is GOOD_TO_GO. An error with a message and a code is ERROR and carries both. An error
 * whose message is a no-results notice becomes NO_RESULTS with code 0.
 */
package com.zalrera.movies.modelcore.client;

import static org.junit.Assert.assertEquals;

import com.zalrera.movies.modelcore.enums.ResponseType;

import org.json.JSONObject;
import org.junit.Test;

public class YPClientTest {

    private final YPClient client = new YPClient();

    @Test
    public void replyErrorBecomesErrorOrNoResults() throws Exception {
        assertEquals(ResponseType.GOOD_TO_GO, client.getError(new JSONObject("{\"input\":{}}")));

        // The message and code are read back from the returned enum constant itself, so getError
        // leaves them on that constant.
        ResponseType error = client.getError(new JSONObject("{\"error\":{\"message\":\"Server busy\",\"code\":503}}"));
        assertEquals(ResponseType.ERROR, error);
        assertEquals("Server busy", error.getError());
        assertEquals(503, error.getErrorCode());

        ResponseType none = client.getError(new JSONObject("{\"error\":{\"message\":\"Sorry, No Results for pizza\"}}"));
        assertEquals(ResponseType.NO_RESULTS, none);
        assertEquals(0, none.getErrorCode());
    }
}
