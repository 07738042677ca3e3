package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * For the paging tests: a backend of its own, seeded as usual, in which shop 1 has more goods and
 * stores than one page of 10 holds (11 more goods, 10 more stores, copies of its first ones).
 */
public class BigShop {

    /** Starts it on a free port and gives its base address (for the "mm.server" property). */
    public static String start() throws IOException {
        Backend b = Backend.start(0);
        copy(b.list("goods"), "goodsid", 11);
        copy(b.list("stores"), "storeid", 10);
        return "http://127.0.0.1:" + b.port() + "/";
    }

    private static void copy(JSONArray rows, String id, int count) {
        JSONObject first = (JSONObject) Backend.where(rows, "shopid", 1).get(0);
        for (int i = 1; i <= count; i++) {
            JSONObject row = (JSONObject) first.clone();
            row.put(id, 1000 + i);
            row.put("name", first.getString("name") + i);
            rows.add(row);
        }
    }
}
