/*
 * Part of the backend replacement (stubs/server, a stand-in): the cart, order submission and pricing,
 * order list/detail/status/confirm/return, payment (order and recharge, with the pay notification),
 * pay and delivery modes, freight, coupons, consignee and service addresses, appointments, trainers,
 * the service-order flow and the service info.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.Backend.Params;
import server.Backend.Reply;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Backend.arr;
import static server.Backend.money;
import static server.Backend.obj;
import static server.Backend.where;

class Orders {

    static void register(Backend b) {
        for (Object o : b.list("coupons")) {
            JSONObject c = (JSONObject) o;
            c.put("begintime", LocalDate.now().plusDays(c.getIntValue("from")).toString());
            c.put("endtime", LocalDate.now().plusDays(c.getIntValue("to")).toString());
        }
        cart(b);
        addresses(b);
        orders(b);
        for (Object o : b.list("orderSeeds")) seedOrder(b, (JSONObject) o);
    }

    // ---- cart: lines {uid, pid, sign, pvids, quetity}, merged by sign ----

    static void cart(Backend b) {
        b.routes.put("getcartlist", p -> {
            if (b.user(p) == null) return Reply.fail("请先登录");
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("carts"), "uid", p.num("uid", -1))) {
                JSONObject line = (JSONObject) o, g = b.one("goods", "goodsid", line.get("pid"));
                JSONObject sku = Goods.sku(g, line.getString("pvids"));
                out.add(obj("pid", g.get("goodsid"), "name", g.get("name"), "buyprice", money(unit(g)),
                        "quetity", line.get("quetity"), "pvids", line.get("pvids"), "sign", line.get("sign"),
                        "imgurl", Goods.pics(g), "dikoufeiyong", g.getDoubleValue("dikou"),
                        "integral", String.valueOf(g.getIntValue("integral")), "maxIntegral", String.valueOf(g.getIntValue("maxintegral")),
                        "returnIntegral", g.getDoubleValue("returnintegral"), "buytype", g.get("buytype"), "attr", Goods.attr(g, sku)));
            }
            return Reply.ok(out);
        });
        b.routes.put("setcartlist", p -> {
            JSONObject u = b.user(p), g = b.one("goods", "goodsid", p.num("goodsid", -1));
            if (u == null) return Reply.fail("请先登录");
            if (g == null) return Reply.fail("商品不存在");
            JSONObject sku = Goods.sku(g, p.str("skuids"));
            if (sku == null && !Goods.list(g, "skus").isEmpty()) return Reply.fail("请选择商品规格");
            if (p.num("quantity", 0) < 1) return Reply.fail("请输入购买数量");
            String sign = p.str("sign").isEmpty() ? sign(g, sku) : p.str("sign");
            JSONObject line = line(b, u, sign);
            int n = p.num("quantity", 0) + (line == null ? 0 : line.getIntValue("quetity"));
            if (n > stock(g, sku)) return Reply.fail("库存不足");
            if (line == null) b.list("carts").add(line = obj("uid", u.get("uid"), "pid", g.get("goodsid"), "sign", sign,
                    "pvids", sku == null ? "" : sku.getString("sgaids").replace('-', ',')));
            line.put("quetity", n);
            return Reply.done("加入购物车成功");
        });
        b.routes.put("updatecarlist", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            JSONObject line = line(b, u, p.str("sign"));
            if (line == null) return Reply.no("购物车中没有该商品");
            JSONObject g = b.one("goods", "goodsid", line.get("pid"));
            int n = p.num("quetity", 0);
            if (n < 1) return Reply.no("数量不能少于1件");
            if (n > stock(g, Goods.sku(g, line.getString("pvids")))) return Reply.no("库存不足");
            line.put("quetity", n);
            return Reply.done("修改成功");
        });
        // the cart's delete call: the lines with these signs go
        b.routes.put("searchcarlist", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            JSONArray gone = new JSONArray();
            for (String s : p.str("signs").split(",")) if (line(b, u, s.trim()) != null) gone.add(line(b, u, s.trim()));
            if (gone.isEmpty()) return Reply.no("删除失败，请重试");
            b.list("carts").removeAll(gone);
            return Reply.done("删除成功");
        });
    }

    static JSONObject line(Backend b, JSONObject u, String sign) {
        JSONArray rows = where(where(b.list("carts"), "uid", u.get("uid")), "sign", sign);
        return rows.isEmpty() ? null : rows.getJSONObject(0);
    }

    static String sign(JSONObject g, JSONObject sku) {
        return g.get("goodsid") + (sku == null ? "" : "_" + sku.getString("sgaids").replace('-', '_'));
    }

    /** The goods page prices every SKU at the goods' price, and so does the cart and the order. */
    static double unit(JSONObject g) {
        return g.getDoubleValue("price");
    }

    static int stock(JSONObject g, JSONObject sku) {
        return sku == null ? Goods.stock(g) : sku.getIntValue("stock");
    }

    // ---- addresses: consignee ("addresses", uaid) and service ("serviceAddresses", aid) ----

    static void addresses(Backend b) {
        // (uid, kind, defaultOnly): kind is not kept (every consignee address is listed); the default comes first
        b.routes.put("GetUserAddress", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("addresses"), "uid", p.num("uid", -1)), "uaid")) {
                JSONObject a = ((JSONObject) o).clone();
                names(b, a);
                if (a.getBooleanValue("default01")) out.add(0, a);
                else out.add(a);
            }
            return Reply.ok(p.num("isdefault", 0) == 1 && out.size() > 1 ? arr(out.get(0)) : out);
        });
        b.routes.put("SetUserAddress", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            JSONObject a = obj("uaid", b.nextId("addresses", "uaid"), "uid", u.get("uid"));
            String bad = fill(b, a, p, "receivename");
            if (bad != null) return Reply.fail(bad);
            a.put("isdrving", p.num("isdrving", 0));
            a.put("default01", false);
            b.list("addresses").add(a);
            if (p.num("isdefault", 0) == 1 || where(b.list("addresses"), "uid", u.get("uid")).size() == 1) makeDefault(b, a);
            return Reply.done("添加地址成功");
        });
        b.routes.put("updateUserAddress", p -> {
            JSONObject a = b.one("addresses", "uaid", p.num("uaid", -1));
            if (a == null || !mine(a, p)) return Reply.fail("地址不存在");
            JSONObject copy = a.clone();
            String bad = fill(b, copy, p, "receivename");
            if (bad != null) return Reply.fail(bad);
            a.putAll(copy);
            a.put("isdrving", p.num("isdrving", a.getIntValue("isdrving")));
            if (p.num("isdefault", 0) == 1) makeDefault(b, a);
            return Reply.done("修改成功");
        });
        b.routes.put("deladdress", p -> {
            String list = p.num("type", 1) == 2 ? "serviceAddresses" : "addresses";
            JSONObject a = b.one(list, p.num("type", 1) == 2 ? "aid" : "uaid", p.num("id", -1));
            if (a == null || !mine(a, p)) return Reply.fail("地址不存在");
            b.list(list).remove(a);
            JSONArray left = Backend.newest(where(b.list(list), "uid", a.get("uid")), "uaid");
            if (a.getBooleanValue("default01") && !left.isEmpty()) makeDefault(b, left.getJSONObject(0));
            return Reply.done("删除地址成功");
        });
        b.routes.put("serviceaddress", p -> Reply.ok(service(b, p.num("uid", -1))));
        // the user's service addresses (the order screen picks the one in its city)
        b.routes.put("goodserviceaddress", p -> {
            if (b.one("goods", "goodsid", p.num("goodsid", -1)) == null) return Reply.fail("商品不存在");
            return Reply.ok(service(b, p.num("uid", -1)));
        });
        b.routes.put("addServiceAddress", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            JSONObject a = obj("aid", b.nextId("serviceAddresses", "aid"), "uid", u.get("uid"));
            String bad = fillService(b, a, p);
            if (bad != null) return Reply.fail(bad);
            b.list("serviceAddresses").add(a);
            return Reply.done("添加地址成功");
        });
        b.routes.put("updateServiceAddress", p -> {
            JSONObject a = b.one("serviceAddresses", "aid", p.num("aid", -1));
            if (a == null || !mine(a, p)) return Reply.fail("地址不存在");
            JSONObject copy = a.clone();
            String bad = fillService(b, copy, p);
            if (bad != null) return Reply.fail(bad);
            a.putAll(copy);
            return Reply.done("修改成功");
        });
    }

    /** Whether the row belongs to the request's user (when the request names one). */
    static boolean mine(JSONObject row, Params p) {
        return p.str("uid").isEmpty() || row.getIntValue("uid") == p.num("uid", -1);
    }

    static void makeDefault(Backend b, JSONObject a) {
        for (Object o : where(b.list("addresses"), "uid", a.get("uid"))) ((JSONObject) o).put("default01", o == a);
    }

    /** Copies a consignee address from the request, checking the region ids agree; the reason if not. */
    static String fill(Backend b, JSONObject a, Params p, String nameField) {
        JSONObject county = b.one("areas", "areaid", p.num("countyid", -1)), city = b.one("areas", "areaid", p.num("cityid", -1));
        if (p.str(nameField).isEmpty()) return "请填写收货人姓名";
        if (county == null || city == null || county.getIntValue("headid") != city.getIntValue("areaid")
                || city.getIntValue("headid") != p.num("provinceid", -1)) return "请选择所在地区";
        if (p.str("address").isEmpty()) return "请填写详细地址";
        if (p.str("mobilephone").isEmpty() && p.str("phone").isEmpty()) return "请填写联系电话";
        for (String f : new String[]{"receivename", "address", "postalcode", "phone", "mobilephone"}) a.put(f, p.str(f));
        for (String f : new String[]{"provinceid", "cityid", "countyid"}) a.put(f, p.num(f, 0));
        return null;
    }

    /** Copies a service address from the request, checking the region ids agree; the reason if not. */
    static String fillService(Backend b, JSONObject a, Params p) {
        JSONObject county = b.one("areas", "areaid", p.num("countyid", -1)), city = b.one("areas", "areaid", p.num("cityid", -1));
        if (p.str("realname").isEmpty()) return "请填写联系人姓名";
        if (county == null || city == null || county.getIntValue("headid") != city.getIntValue("areaid")
                || city.getIntValue("headid") != p.num("provinceid", -1)) return "请选择所在地区";
        if (p.str("address").isEmpty()) return "请填写详细地址";
        if (p.str("mobilephone").isEmpty() && p.str("phone").isEmpty()) return "请填写联系电话";
        for (String f : new String[]{"realname", "idcard", "phone", "mobilephone", "address", "store"}) a.put(f, p.str(f));
        for (String f : new String[]{"provinceid", "cityid", "countyid"}) a.put(f, p.num(f, 0));
        a.put("storeid", p.num("storeid", 0));
        return null;
    }

    /** Adds the province, city and county names of a stored address. */
    static JSONObject names(Backend b, JSONObject a) {
        String[][] f = {{"provinceid", "province"}, {"cityid", "city"}, {"countyid", "county"}};
        for (String[] x : f) {
            JSONObject area = b.one("areas", "areaid", a.get(x[0]));
            a.put(x[1], area == null ? "" : area.getString("name"));
        }
        return a;
    }

    static JSONArray service(Backend b, int uid) {
        JSONArray out = new JSONArray();
        for (Object o : Backend.newest(where(b.list("serviceAddresses"), "uid", uid), "aid"))
            out.add(names(b, ((JSONObject) o).clone()));
        return out;
    }

    // ---- orders ----

    static void orders(Backend b) {
        Map<String, JSONObject> recharges = new HashMap<>();
        b.routes.put("PaymentWay", p -> Reply.ok(b.list("paymodes")));
        b.routes.put("DeliveryWay", p -> Reply.ok(b.list("sendmodes")));
        b.routes.put("serviceInfo", p -> Reply.ok(b.list("service")));
        b.routes.put("orderFreight", p -> {
            JSONObject mode = b.one("sendmodes", "code", p.str("shipping"));
            if (mode == null) return Reply.fail("配送方式不存在");
            try {
                boolean free = true;
                for (Object o : JSON.parseArray(p.str("products")))
                    free &= b.one("goods", "goodsid", ((JSONObject) o).getIntValue("productid")).getIntValue("free") == 1;
                return Reply.ok(arr(obj("free", money(free ? 0 : mode.getDoubleValue("first")))));
            } catch (RuntimeException e) {
                return Reply.fail("商品信息有误");
            }
        });
        // couponList(uid, coupontype, cityid, ...): 0 = any type, any city
        b.routes.put("couponList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("coupons"), "uid", p.num("uid", -1)), "id")) {
                JSONObject c = (JSONObject) o;
                if (p.num("coupontype", 0) > 0 && c.getIntValue("coupontype") != p.num("coupontype", 0)) continue;
                if (p.num("cityid", 0) > 0 && c.getIntValue("cityid") != 0 && c.getIntValue("cityid") != p.num("cityid", 0)) continue;
                JSONObject city = b.one("areas", "areaid", c.get("cityid"));
                out.add(obj("id", c.get("id"), "name", c.get("name"), "money", c.get("money"), "coupon", "CP" + (100000 + c.getIntValue("id")),
                        "usenum", 1, "coupontype", c.get("coupontype"), "isused", c.get("isused"),
                        "cityid", String.valueOf(c.get("cityid")), "cityname", city == null ? "全国通用" : city.get("name"),
                        "begintime", c.get("begintime"), "endtime", c.get("endtime"), "source", c.get("source"), "usetime", ""));
            }
            return Backend.page(out, p);
        });
        // the user's unused, unexpired coupons; state 1 = usable for this order, 0 = not (msg says why)
        b.routes.put("orderCouponList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("coupons"), "uid", p.num("uid", -1)), "id")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("isused") == 1 || expired(c)) continue;
                String why = unusable(b, c, p.num("cityid", 0), p.dbl("orderprices", 0));
                out.add(obj("id", c.get("id"), "name", c.get("name"), "content", c.get("content"), "type", c.get("type"),
                        "money", c.get("money"), "endtime", c.get("endtime"), "uselimit", String.valueOf(c.get("uselimit")),
                        "cityid", String.valueOf(c.get("cityid")), "ccid", String.valueOf(c.get("id")),
                        "state", why == null ? 1 : 0, "msg", why == null ? "" : why));
            }
            return Backend.page(out, p);
        });
        b.routes.put("OrdersSubmit", p -> {
            try {
                return submit(b, p);
            } catch (RuntimeException e) {
                return Reply.no("订单信息有误");
            }
        });
        // (orderstate, mshopid, orderid, timetype, pagesize, page) + uid; "" = no filter, timetype 1 = last 30 days
        b.routes.put("OrderList", p -> {
            JSONArray out = new JSONArray();
            JSONArray mine = Backend.newest(where(b.list("orders"), "uid", p.num("uid", -1)), "seq");
            mine.sort((x, y) -> ((JSONObject) y).getString("orderstime").compareTo(((JSONObject) x).getString("orderstime")));
            for (Object o : mine) {
                JSONObject r = (JSONObject) o;
                if (!p.str("orderstate").isEmpty() && r.getIntValue("statusid") != p.num("orderstate", 99)) continue;
                if (!p.str("mshopid").isEmpty() && r.getIntValue("mshopid") != p.num("mshopid", -1)) continue;
                if (!r.getString("orderid").contains(p.str("orderid"))) continue;
                if (p.num("timetype", 0) == 1 && r.getString("orderstime").compareTo(Backend.days(-30)) < 0) continue;
                JSONArray goods = r.getJSONArray("goodsinfo");
                out.add(obj("orderid", r.get("orderid"), "orderstime", r.get("orderstime"), "statusid", r.get("statusid"),
                        "ordertype", r.get("ordertype"), "ispayment", r.get("ispayment"), "paycode", r.get("paycode"),
                        "title", goods.getJSONObject(0).getString("title") + (goods.size() > 1 ? " 等" + goods.size() + "种商品" : "")));
            }
            return Backend.page(out, p);
        });
        b.routes.put("OrderDetail", p -> {
            JSONObject r = order(b, p);
            if (r == null) return Reply.fail("订单不存在");
            JSONObject out = r.clone();
            out.remove("log");
            return Reply.ok(arr(out));
        });
        b.routes.put("OrderStatus", p -> {
            JSONObject r = order(b, p);
            return r == null ? Reply.fail("订单不存在") : Reply.ok(r.getJSONArray("log"));
        });
        // total 1 = confirmed (the order completes and its points are credited), 0 = no such order,
        // -1 = already confirmed, -2 = not confirmable (unpaid, cancelled or returned)
        b.routes.put("orderConfirm", p -> {
            JSONObject r = order(b, p);
            if (r == null) return Reply.ok(new JSONArray()).total(0).error("订单不存在");
            int s = r.getIntValue("statusid");
            if (s == 4 || s == 5) return Reply.ok(new JSONArray()).total(-1).error("订单已确认");
            if (!(s == 2 || s == 3 || (s == 1 && r.getIntValue("ispayment") == 2)))
                return Reply.ok(new JSONArray()).total(-2).error("确认失败");
            r.put("statusid", 5);
            log(r, "您已确认收货，订单完成");
            int n = 0;
            for (Object o : r.getJSONArray("goodsinfo"))
                n += ((JSONObject) o).getIntValue("returnIntegral") * ((JSONObject) o).getIntValue("goodsNum");
            Accounts.points(b, b.one("users", "uid", r.get("uid")), n, "订单" + r.get("orderid") + "返积分", "购物");
            return Reply.done("确认收货成功");
        });
        // applyid 1 return, 2 exchange, 3 repair, 4 refund: the order's status becomes the request's
        b.routes.put("OrdetReturn", p -> {
            JSONObject r = order(b, p);
            if (r == null) return Reply.no("订单不存在");
            int a = p.num("applyid", 0), s = r.getIntValue("statusid");
            if (a < 1 || a > 4) return Reply.no("申请类型有误");
            if (s < 2 && r.getIntValue("ispayment") != 2) return Reply.no("订单未付款，不能申请");
            if (s < 0) return Reply.no("订单已在售后处理中");
            String[] names = {"退货", "换货", "报修", "退款"};
            r.put("statusid", new int[]{-5, -8, -10, -3}[a - 1]);
            log(r, "您申请了" + names[a - 1] + (p.str("content").isEmpty() ? "" : "：" + p.str("content")));
            return Reply.done("申请已提交，请等待商家处理");
        });
        // type 1 pays an order (the amount is the order's own), type 2 recharges the amount sent
        b.routes.put("PayAddress", p -> {
            JSONObject u = b.user(p), bean = obj("partner", "2088000000000000", "seller", "pay@example.com");
            if (p.num("type", 0) == 2) {
                if (u == null) return Reply.fail("请先登录");
                Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(p.str("amount"));
                double amount = m.find() ? Double.parseDouble(m.group()) : 0;
                if (amount <= 0) return Reply.fail("请输入正确的充值金额");
                String no = "R" + u.get("uid") + "_" + (recharges.size() + 1);
                recharges.put(no, obj("uid", u.get("uid"), "amount", amount));
                bean.putAll(obj("out_trade_no", no, "subject", "账户充值", "body", "美美商城账户充值", "total_fee", money(amount)));
            } else {
                JSONObject r = order(b, p);
                if (r == null) return Reply.fail("订单不存在");
                if (r.getIntValue("ispayment") == 2 || r.getIntValue("statusid") < 0) return Reply.fail("该订单无需支付");
                bean.putAll(obj("out_trade_no", r.get("orderid"), "subject", r.getJSONArray("goodsinfo").getJSONObject(0).get("title"),
                        "body", "美美商城订单" + r.get("orderid"), "total_fee", r.get("payableprice")));
            }
            bean.put("notify_url", Backend.HOST + "/payNotify?out_trade_no=" + bean.get("out_trade_no"));
            bean.put("mysign", paySign(bean, p.base));
            return Reply.ok(arr(bean));
        });
        // the payment's notification (notify_url): the order becomes paid, or the recharge is credited
        b.routes.put("payNotify", p -> {
            JSONObject charge = recharges.remove(p.str("out_trade_no")), r = b.one("orders", "orderid", p.str("out_trade_no"));
            if (charge != null) {
                double amount = charge.getDoubleValue("amount");
                Accounts.funds(b, b.one("users", "uid", charge.get("uid")), amount, 1, "账户充值", "支付宝");
                return Reply.done("success");
            }
            if (r == null || r.getIntValue("ispayment") == 2) return Reply.fail("fail");
            paid(r);
            return Reply.done("success");
        });
        // a share (晒单) of a goods of the user's completed order; it joins the goods' orderShare list
        b.routes.put("setOrderShare", p -> {
            JSONObject u = b.user(p), r = order(b, p);
            if (u == null) return Reply.fail("请先登录");
            if (r == null) return Reply.no("订单不存在");
            if (r.getIntValue("statusid") != 5) return Reply.no("订单完成后才能晒单");
            if (where(r.getJSONArray("goodsinfo"), "goodsid", p.str("goodsid")).isEmpty()) return Reply.no("订单中没有该商品");
            if (p.str("title").trim().isEmpty() || p.str("content").trim().isEmpty()) return Reply.no("请填写晒单标题和内容");
            if (p.dbl("fen", 0) <= 0) return Reply.no("请为商品评分");
            b.list("shares").add(obj("shareid", b.nextId("shares", "shareid"), "goodsid", p.num("goodsid", -1), "uid", u.get("uid"),
                    "username", u.get("username"), "title", p.str("title"), "content", p.str("content"),
                    "fen", String.valueOf((float) p.dbl("fen", 0)), "pics", 0, "sharetime", Backend.now()));
            return Reply.done("晒单成功");
        });
        b.routes.put("OrderFlow", p -> {
            JSONObject r = order(b, p);
            JSONArray out = new JSONArray();
            if (r == null || r.getIntValue("ordertype") != 2) return Reply.ok(out);
            JSONArray steps = b.list("flowsteps");
            for (int i = 0; i < steps.size(); i++) {
                JSONObject s = steps.getJSONObject(i);
                boolean pass = i < r.getIntValue("flow");
                out.add(obj("stepname", s.get("stepname"), "desctiption", s.get("desctiption"), "classtime", s.get("classtime"),
                        "haveclasstime", pass ? s.get("classtime") : "0", "passcount", s.get("passcount"),
                        "havepasscount", pass ? s.get("passcount") : "0", "passscore", pass && !"0".equals(s.get("passcount")) ? "90" : "",
                        "ispass", pass ? 1 : 0, "IsAppointment", s.get("IsAppointment"), "Isapplymore", 0,
                        "passtime", pass ? r.getString("paidtime") : "", "tonexttime", ""));
            }
            return Reply.ok(out);
        });
        b.routes.put("LearnList", p -> {
            JSONObject r = order(b, p);
            JSONArray out = new JSONArray();
            if (r == null || r.getIntValue("ordertype") != 2 || r.getIntValue("ispayment") != 2) return Reply.ok(out);
            for (Object o : where(b.list("trainers"), "shopid", r.get("mshopid"))) {
                JSONObject t = ((JSONObject) o).clone();
                t.put("Picture", Backend.img("trainer" + t.get("WorkID")));
                out.add(t);
            }
            return Reply.ok(out);
        });
        b.routes.put("getAppointment", p -> {
            JSONObject r = order(b, p);
            if (r == null) return Reply.no("订单不存在");
            if (r.getIntValue("ordertype") != 2) return Reply.no("该订单无需预约");
            if (b.one("flowsteps", "stepname", p.str("stepname")) == null) return Reply.no("预约环节不存在");
            String[] fields = p.str("fieldname").split(","), values = (p.str("uservalues") + " ").split(",");
            if (p.str("fieldname").isEmpty() || fields.length != values.length) return Reply.no("请填写完整的预约信息");
            for (String v : values) if (v.trim().isEmpty()) return Reply.no("请填写完整的预约信息");
            JSONObject a = obj("id", b.nextId("appointments", "id"), "orderid", r.get("orderid"), "uid", r.get("uid"),
                    "stepname", p.str("stepname"), "apptype", p.str("apptype"), "appIP", p.str("appIP"), "addtime", Backend.now());
            for (int i = 0; i < fields.length; i++) a.put(fields[i], values[i].trim());
            b.list("appointments").add(a);
            log(r, "您预约了" + p.str("stepname"));
            return Reply.done("预约成功");
        });
    }

    /** The order named by the request's orderid, when it is the request's user's. */
    static JSONObject order(Backend b, Params p) {
        JSONObject r = b.one("orders", "orderid", p.str("orderid"));
        return r != null && mine(r, p) ? r : null;
    }

    static void log(JSONObject r, String text) {
        r.getJSONArray("log").add(obj("time", Backend.now(), "content", text));
    }

    static void paid(JSONObject r) {
        r.put("ispayment", 2);
        if (r.getIntValue("statusid") < 2) r.put("statusid", 2);
        r.put("flow", 1);
        r.put("paidtime", Backend.now());
        log(r, "订单已付款，等待商家" + (r.getIntValue("ordertype") == 1 ? "发货" : "安排服务"));
    }

    static boolean expired(JSONObject c) {
        return c.getString("endtime").compareTo(LocalDate.now().toString()) < 0;
    }

    /** Why the coupon cannot be used for an order of that city and amount, or null. */
    static String unusable(Backend b, JSONObject c, int cityid, double amount) {
        if (c.getIntValue("cityid") != 0 && c.getIntValue("cityid") != cityid)
            return "仅限" + b.one("areas", "areaid", c.get("cityid")).get("name") + "使用";
        if (amount < c.getDoubleValue("uselimit")) return "订单满" + c.get("uselimit") + "元可用";
        return null;
    }

    /** The merchant's key: it stays on the server, which signs each payment for the app. */
    static final KeyPair PAY_KEY;

    static {
        try {
            PAY_KEY = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA1withRSA, base64, over the order string that the app builds from this bean for the payment SDK. */
    static String paySign(JSONObject bean, String base) {
        try {
            String info = "partner=\"" + bean.getString("partner") + "\"&seller_id=\"" + bean.getString("seller")
                    + "\"&out_trade_no=\"" + bean.getString("out_trade_no") + "\"&subject=\"" + bean.getString("subject")
                    + "\"&body=\"" + bean.getString("body") + "\"&total_fee=\"" + bean.getString("total_fee")
                    + "\"&notify_url=\"" + URLEncoder.encode(bean.getString("notify_url").replace(Backend.HOST, base), "UTF-8")
                    + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"UTF-8\"&payment_type=\"1\"&it_b_pay=\"1m\"";
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(PAY_KEY.getPrivate());
            s.update(info.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Places the orders of one submission: one order per shop; goods at their price times quantity,
     * freight by delivery mode (none when all goods deliver free); the coupon, the points
     * (the deduction goods' per-unit cash-for-points, or else 1 point = 1 yuan up to the goods' limits)
     * and the cash account go to the first order. Stores the orders, takes stock, points, funds and the
     * coupon, drops the ordered lines from the cart.
     */
    static Reply submit(Backend b, Params p) {
        JSONObject u = b.user(p);
        if (u == null) return Reply.no("请先登录");
        JSONArray products = p.str("products").isEmpty() ? new JSONArray() : JSON.parseArray(p.str("products"));
        if (products.isEmpty()) return Reply.no("请选择商品");
        Map<Integer, List<Object[]>> byShop = new LinkedHashMap<>();
        double goodsSum = 0, maxPoints = 0, dedMoney = 0;
        int dedPoints = 0;
        Set<String> deduct = new HashSet<>(List.of(p.str("deduction").split("[_,]")));
        for (Object o : products) {
            JSONObject line = (JSONObject) o, g = b.one("goods", "goodsid", line.getIntValue("productid"));
            if (g == null) return Reply.no("商品不存在");
            JSONObject sku = Goods.sku(g, line.getString("skuid") == null ? "" : line.getString("skuid"));
            int n = line.getIntValue("quetity");
            if (sku == null && !Goods.list(g, "skus").isEmpty()) return Reply.no("请选择" + g.get("name") + "的规格");
            if (n < 1) return Reply.no("购买数量有误");
            if (n > stock(g, sku)) return Reply.no(g.get("name") + "库存不足");
            if (g.getIntValue("maxbought") > 0 && n > g.getIntValue("maxbought"))
                return Reply.no(g.get("name") + "每人限购" + g.get("maxbought") + "件");
            byShop.computeIfAbsent(g.getIntValue("shopid"), k -> new ArrayList<>()).add(new Object[]{g, sku, n});
            goodsSum += unit(g) * n;
            maxPoints += g.getDoubleValue("maxintegral") * n;
            if (deduct.contains(String.valueOf(g.get("goodsid"))) && g.getDoubleValue("dikou") > 0) {
                dedMoney += g.getDoubleValue("dikou") * n;
                dedPoints += g.getIntValue("integral") * n;
            }
        }
        JSONObject first = (JSONObject) byShop.values().iterator().next().get(0)[0];
        int ordertype = first.getString("goodstype").equals("1") ? 1 : 2;
        JSONObject addr = ordertype == 1 ? null : b.one("serviceAddresses", "aid", p.num("addressid", -1));
        if (addr == null || addr.getIntValue("uid") != u.getIntValue("uid")) addr = b.one("addresses", "uaid", p.num("addressid", -1));
        if (addr == null || addr.getIntValue("uid") != u.getIntValue("uid"))
            return Reply.no(ordertype == 1 ? "请选择收货地址" : "请选择服务地址");
        names(b, addr = addr.clone());
        JSONObject pay = b.one("paymodes", "pay_code", p.str("paycode"));
        if (pay == null) return Reply.no("请选择支付方式");
        if (ordertype == 2 && pay.getIntValue("is_online") != 1) return Reply.no("服务类商品仅支持在线支付");
        JSONObject mode = b.one("sendmodes", "code", p.str("shipping"));
        if (mode == null) mode = b.one("sendmodes", "shippid", p.str("shipping"));
        if (ordertype == 1 && mode == null) return Reply.no("请选择配送方式");
        JSONObject coupon = null;
        if (p.num("couponid", 0) > 0) {
            coupon = b.one("coupons", "id", p.num("couponid", 0));
            if (coupon == null || coupon.getIntValue("uid") != u.getIntValue("uid") || coupon.getIntValue("isused") == 1
                    || expired(coupon) || unusable(b, coupon, p.num("cityid", 0), goodsSum) != null) return Reply.no("优惠券不可用");
        }
        int points = dedPoints > 0 ? dedPoints : p.num("usepoints", 0) == 1 ? Math.max(0, p.num("points", 0)) : 0;
        double pointsMoney = dedPoints > 0 ? dedMoney : points;
        if (dedPoints == 0 && points > maxPoints) return Reply.no("使用积分超出上限" + (int) maxPoints);
        if (points > u.getIntValue("integral")) return Reply.no("积分不足");
        // points and the cash account are spent only with the pay password (the account password) sent with the order
        if ((points > 0 || p.num("usecash", 0) == 1 && u.getDoubleValue("funds") > 0) && !p.str("paypwd").equals(u.getString("password")))
            return Reply.no("支付密码错误");

        List<String> ids = new ArrayList<>();
        boolean firstOrder = true;
        for (List<Object[]> lines : byShop.values()) {
            double goods = 0;
            boolean free = true;
            JSONArray info = new JSONArray();
            for (Object[] l : lines) {
                JSONObject g = (JSONObject) l[0], sku = (JSONObject) l[1];
                int n = (Integer) l[2];
                goods += unit(g) * n;
                free &= g.getIntValue("free") == 1;
                info.add(obj("goodsid", String.valueOf(g.get("goodsid")), "title", g.get("name"), "goodsNum", String.valueOf(n),
                        "actualprice", money(unit(g)), "returnIntegral", String.valueOf(g.getIntValue("returnintegral")),
                        "imgurl", Backend.img("goods" + g.get("goodsid") + "_1"), "value", Goods.attr(g, sku)));
                if (sku != null) sku.put("stock", sku.getIntValue("stock") - n);
                else g.put("stock", g.getIntValue("stock") - n);
                g.put("sales", g.getIntValue("sales") + n);
                b.list("carts").removeAll(where(where(b.list("carts"), "uid", u.get("uid")), "sign", sign(g, sku)));
            }
            double freight = ordertype == 1 && !free ? mode.getDoubleValue("first") : 0, off = 0, used = 0, cash = 0;
            if (firstOrder) {
                if (coupon != null) off = coupon.getIntValue("type") == 2 ? goods * (1 - coupon.getDoubleValue("money"))
                        : Math.min(goods, coupon.getDoubleValue("money"));
                used = Math.min(goods - off, pointsMoney);
            }
            double price = Math.round((goods - off - used + freight) * 100) / 100.0;
            if (firstOrder && p.num("usecash", 0) == 1) cash = Math.min(price, u.getDoubleValue("funds"));
            double payable = Math.round((price - cash) * 100) / 100.0;
            int seq = b.list("orders").size() + 1;
            String id = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", seq);
            JSONObject shop = b.one("shops", "shopid", ((JSONObject) lines.get(0)[0]).get("shopid")), r = obj("seq", seq);
            b.list("orders").add(r);
            r.putAll(obj("orderid", id, "uid", u.get("uid"), "mshopid", shop.get("shopid"), "shopname", shop.get("shopname"),
                    "ordertype", ordertype, "statusid", 0, "ispayment", 0, "paycode", pay.get("pay_code"), "payname", pay.get("pay_name"),
                    "orderstime", Backend.now(), "goodsinfo", info, "number", lines.stream().mapToInt(l -> (Integer) l[2]).sum(),
                    "originprice", money(goods), "freightprice", money(freight), "paymentcouponsprice", money(off),
                    "integral", String.valueOf(firstOrder ? points : 0), "paymentprice", money(cash), "price", money(price),
                    "payableprice", money(payable), "receivename", addr.containsKey("realname") ? addr.get("realname") : addr.get("receivename"),
                    "receivemobile", addr.get("mobilephone"), "receiveaddress", addr.getString("province") + addr.getString("city")
                            + addr.getString("county") + addr.getString("address"),
                    "logisticscompany", ordertype == 1 ? mode.get("name") : "", "shipping", ordertype == 1 ? sendtime(b, p) : "",
                    "deliverytimes", ordertype == 1 ? sendtime(b, p) : "", "isinvoice", p.num("invoice", 0), "invoiceType", 0,
                    "invoicehead", p.str("invoicehead"), "invoicecontent", p.str("invoicecontent"), "remark", p.str("remark"),
                    "shoppics", Backend.img("shop" + shop.get("shopid")), "flow", 0, "paidtime", "",
                    "log", arr(obj("time", Backend.now(), "content", "您提交了订单" + (payable > 0 && pay.getIntValue("is_cod") == 0 ? "，请等待付款" : "")))));
            if (firstOrder) {
                if (coupon != null) coupon.put("isused", 1);
                Accounts.points(b, u, -points, "订单" + id + "抵扣", "购物");
                if (cash > 0) Accounts.funds(b, u, -cash, 2, "订单" + id + "支付", "余额");
            }
            if (payable <= 0) paid(r);
            else if (pay.getIntValue("is_cod") == 1) r.put("statusid", 2);
            ids.add(id);
            firstOrder = false;
        }
        return Reply.ok(new JSONArray()).total(1).error("订单提交成功|" + String.join(",", ids));
    }

    static String sendtime(Backend b, Params p) {
        JSONArray times = b.list("sendtimes");
        int i = p.num("sendtime", 1);
        return times.getString(i >= 1 && i <= times.size() ? i - 1 : 0);
    }

    /** A seeded order: placed like the app's, then moved on to the seeded state and age. */
    static void seedOrder(Backend b, JSONObject s) {
        Params p = new Params(new HashMap<>());
        for (String f : new String[]{"uid", "paycode", "shipping"}) p.map.put(f, s.getString(f));
        p.map.put("addressid", s.getString("address"));
        p.map.put("products", s.getString("products"));
        String id = submit(b, p).error.split("\\|")[1];
        JSONObject r = b.one("orders", "orderid", id);
        r.put("orderstime", Backend.days(s.getDoubleValue("days")));
        r.put("orderid", r.getString("orderstime").replaceAll("\\D", "") + id.substring(14));
        int state = s.getIntValue("statusid");
        if (state >= 2) paid(r);
        if (state >= 3) log(r, "商家已发货（" + r.get("logisticscompany") + "）");
        if (state == 4) log(r, "您已确认收货");
        if (state == 5) log(r, "您已确认收货，订单完成");
        r.put("statusid", state);
        for (Object o : r.getJSONArray("log")) ((JSONObject) o).put("time", r.get("orderstime"));
        if (state >= 2) r.put("paidtime", r.get("orderstime"));
    }
}
