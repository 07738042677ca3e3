package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Backends of their own for the tab pages' tests, each seeded as usual with one change. */
public class Variants {

    private static String url(Backend b) {
        return "http://127.0.0.1:" + b.port() + "/";
    }

    /** Adds n copies of the row of the list whose key is id, keyed base + 1 to base + n; returns them. */
    private static List<JSONObject> copies(Backend b, String list, String key, int id, int n, int base) {
        JSONObject row = b.one(list, key, id);
        List<JSONObject> copies = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            JSONObject copy = (JSONObject) row.clone();
            copy.put(key, base + i);
            b.list(list).add(copy);
            copies.add(copy);
        }
        return copies;
    }

    /** Answers to the home picks of one goods type (1 or 2) come 0.4 s late. */
    public static String latePicks(int goodstype) throws IOException {
        Backend b = Backend.start(0);
        b.http.removeContext("/");
        b.http.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/goodsorServerList")
                    && ex.getRequestURI().getRawQuery().contains("goodstype=" + goodstype)) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            b.handle(ex);
        });
        return url(b);
    }

    /** 北京市 has 14 merchants (10 more copies of shop 1), more than a page of 10. */
    public static String manyShops() throws IOException {
        Backend b = Backend.start(0);
        List<JSONObject> shops = copies(b, "shops", "shopid", 1, 10, 100);
        for (int i = 0; i < shops.size(); i++) shops.get(i).put("shopname", shops.get(i).getString("shopname") + (i + 1));
        return url(b);
    }

    /** User 90 holds 12 coupons usable for an order, more than a page of 10 (3 more copies of its 满150减15). */
    public static String moreCoupons() throws IOException {
        Backend b = Backend.start(0);
        copies(b, "coupons", "id", 903, 3, 920);
        return url(b);
    }

    /** The orders' goods carry their reward points as decimals ("3.0"). */
    public static String decimalRebates() throws IOException {
        Backend b = Backend.start(0);
        for (Object o : b.list("orders"))
            for (Object g : ((JSONObject) o).getJSONArray("goodsinfo"))
                ((JSONObject) g).put("returnIntegral", ((JSONObject) g).getIntValue("returnIntegral") + ".0");
        return url(b);
    }

    /** Each request's path and query (never a form body) is added to asked. */
    public static String recording(List<String> asked) throws IOException {
        Backend b = Backend.start(0);
        b.http.removeContext("/");
        b.http.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            b.handle(ex);
        });
        return url(b);
    }

    /** The points rules come as one record instead of a list. */
    public static String unreadableRules() throws IOException {
        Backend b = Backend.start(0);
        b.routes.put("integralRules", p -> Backend.Reply.ok(b.list("rules").getJSONObject(0)));
        return url(b);
    }

    /** Order "1", a copy of a received order (state 5), has no goods. */
    public static String orderWithoutGoods() throws IOException {
        Backend b = Backend.start(0);
        JSONObject r = (JSONObject) b.one("orders", "statusid", 5).clone();
        r.putAll(Backend.obj("orderid", "1", "goodsinfo", new JSONArray(), "number", 0));
        b.list("orders").add(r);
        return url(b);
    }

    /** The Android app's version on offer is 2, a forced update or not. */
    public static String newVersion(boolean force) throws IOException {
        Backend b = Backend.start(0);
        JSONObject android = b.one("versions", "urltype", 0);
        android.put("version", 2);
        android.put("isupdate", String.valueOf(force));
        return url(b);
    }

    /** The address of a backend that has stopped: every request to it fails, as with no network. */
    public static String stopped() throws IOException {
        Backend b = Backend.start(0);
        b.stop();
        return url(b);
    }

    /** Registration is refused with verification false. */
    public static String registerRefused() throws IOException {
        Backend b = Backend.start(0);
        b.routes.put("UserRegister", p -> Backend.Reply.fail("注册失败"));
        return url(b);
    }

    /** The points rules list is empty. */
    public static String noRules() throws IOException {
        Backend b = Backend.start(0);
        b.list("rules").clear();
        return url(b);
    }

    /** Goods 3's flash sale starts 5 s from now and ends 2 s later. */
    public static String saleSoon() throws IOException {
        Backend b = Backend.start(0);
        JSONObject goods = b.one("goods", "goodsid", 3);
        goods.put("begintime", LocalDateTime.now().plusSeconds(5).format(Backend.TIME));
        goods.put("endtime", LocalDateTime.now().plusSeconds(7).format(Backend.TIME));
        return url(b);
    }

    /** Three more copies of goods 2, so goods 1 has six goods to recommend (three pages). */
    public static String moreGoods() throws IOException {
        Backend b = Backend.start(0);
        copies(b, "goods", "goodsid", 2, 3, 100);
        return url(b);
    }

    /** The goods' comment list is not served (the call fails). */
    public static String noComments() throws IOException {
        Backend b = Backend.start(0);
        b.routes.remove("commentList");
        return url(b);
    }
}
