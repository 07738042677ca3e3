/*
 * Part of the backend replacement (stubs/server, a stand-in): places (provinces, cities, districts,
 * business circles), shops and their stores, goods (lists with filters and sorting, nearby, details with
 * specs and SKUs), categories, ads, recommendations, search keywords, favourites, comments and shares.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.Backend.Params;
import server.Backend.Reply;

import java.util.Comparator;

import static server.Backend.arr;
import static server.Backend.money;
import static server.Backend.obj;
import static server.Backend.where;

class Goods {

    static void register(Backend b) {
        // each shop gets its district, city and province from its business circle; each goods its
        // shop's place and coordinates, its top category, and its activity's times
        for (Object o : b.list("shops")) {
            JSONObject s = (JSONObject) o, district = b.one("areas", "areaid", b.one("areas", "areaid", s.get("circleid")).get("headid"));
            JSONObject city = b.one("areas", "areaid", district.get("headid"));
            s.put("areaid", district.get("areaid"));
            s.put("cityid", city.get("areaid"));
            s.put("provinceid", city.get("headid"));
        }
        for (Object o : b.list("goods")) {
            JSONObject g = (JSONObject) o, s = b.one("shops", "shopid", g.get("shopid"));
            for (String f : new String[]{"circleid", "areaid", "cityid", "lat", "lng"}) g.put(f, s.get(f));
            int head = b.one("classes", "classid", g.get("classid")).getIntValue("headid");
            g.put("top", head == 0 ? g.get("classid") : head);
            JSONObject act = g.getJSONObject("act");
            g.put("begintime", Backend.days(act == null ? -30 : act.getDoubleValue("from")));
            g.put("endtime", Backend.days(act == null ? 365 : act.getDoubleValue("to")));
        }

        b.routes.put("RegionsList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("areas"), "headid", p.num("parentid", 0))) {
                JSONObject a = (JSONObject) o;
                if (a.getIntValue("level") > 3) continue;
                int level = a.getIntValue("level");
                out.add(obj("areaid", a.get("areaid"), "name", a.get("name"), "headid", a.get("headid"), "abc", a.get("abc"),
                        "cityid", level == 2 ? a.get("areaid") : level == 3 ? a.get("headid") : 0));
            }
            return Reply.ok(out);
        });
        b.routes.put("CityList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("areas"), "level", 2)) {
                JSONObject a = (JSONObject) o;
                if (p.num("provinceid", 0) > 0 && a.getIntValue("headid") != p.num("provinceid", 0)) continue;
                out.add(obj("cityid", a.get("areaid"), "name", a.get("name"), "abc", a.get("abc"),
                        "num", where(b.list("goods"), "cityid", a.get("areaid")).size()));
            }
            return Reply.ok(out);
        });
        b.routes.put("AreaList", p -> Reply.ok(places(b, p.num("cityid", -1), 3, "areaid")));
        b.routes.put("BscircleList", p -> Reply.ok(places(b, p.num("areaid", -1), 4, "circleid")));

        b.routes.put("ShopList", p -> {
            JSONArray out = new JSONArray();
            String key = p.str("keyword");
            for (Object o : b.list("shops")) {
                JSONObject s = (JSONObject) o;
                if (!in(b, s, p.num("cityid", 0)) || !(s.getString("shopname") + s.getString("shoptag")).contains(key)) continue;
                int renqi = 0;
                for (Object g : where(b.list("goods"), "shopid", s.get("shopid"))) renqi += ((JSONObject) g).getIntValue("sales");
                out.add(obj("shopid", s.get("shopid"), "shopname", s.get("shopname"), "pics", Backend.img("shop" + s.get("shopid")),
                        "shopaddress", s.get("shopaddress"), "mobilephone", s.get("mobilephone"), "shoptag", s.get("shoptag"),
                        "title", s.get("title"), "renqi", String.valueOf(renqi),
                        "bscircle", b.one("areas", "areaid", s.get("circleid")).get("name")));
            }
            return Backend.page(out, p);
        });
        b.routes.put("ShopDetail", p -> {
            JSONObject s = b.one("shops", "shopid", p.num("shopid", -1));
            if (s == null) return Reply.ok(new JSONArray());
            return Reply.ok(arr(obj("shopid", s.get("shopid"), "shopname", s.get("shopname"),
                    "pics", Backend.img("shop" + s.get("shopid")) + "," + Backend.img("shop" + s.get("shopid") + "b"),
                    "mobilephone", s.get("mobilephone"), "shopaddress", s.get("shopaddress"),
                    "bewrite", "<p>" + s.get("title") + "。" + s.get("servicepromise") + "。</p>",
                    "bscircle", b.one("areas", "areaid", s.get("circleid")).get("name"), "customerservice", s.get("mobilephone"),
                    "guide", s.get("guide"), "landmark", s.get("landmark"), "servicepromise", s.get("servicepromise"),
                    "shoptag", s.get("shoptag"), "title", s.get("title"), "worktime", s.get("worktime"))));
        });
        b.routes.put("StoresList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("stores"), "shopid", p.num("shopid", -1))) out.add(store(b, (JSONObject) o));
            return Backend.page(out, p);
        });
        b.routes.put("StoresDetails", p -> {
            JSONObject st = b.one("stores", "storeid", p.num("storeid", -1));
            return Reply.ok(st == null ? new JSONArray() : arr(store(b, st)));
        });

        // goodsList: city, goods type (0 all), keyword, class, shop, lat/lng, sort, page; brand and
        // maker are not kept; "except" is left out (the goods screen passes its own goods)
        b.routes.put("goodsList", p -> {
            String key = p.str("keyword");
            if (!key.isEmpty()) {
                JSONObject k = b.one("keywords", "keyword", key);
                if (k == null) b.list("keywords").add(k = obj("keyid", b.nextId("keywords", "keyid"), "keyword", key, "hits", 0));
                k.put("hits", k.getIntValue("hits") + 1);
            }
            double[] at = location(p);
            JSONArray out = new JSONArray();
            for (Object o : b.list("goods")) {
                JSONObject g = (JSONObject) o;
                if (in(b, g, p.num("cityid", 0)) && type(g, p.num("goodstype", 0)) && classed(g, p.num("classid", 0))
                        && (p.num("shopid", 0) <= 0 || g.getIntValue("shopid") == p.num("shopid", 0))
                        && g.getIntValue("goodsid") != p.num("except", 0)
                        && (g.getString("name") + g.getString("intro")).contains(key)) out.add(row(b, g, at));
            }
            return Backend.page(sort(out, p.num("sort", 0), at), p);
        });
        // GoodsNearList: distance ≤ 4 is the filter's index into 100/500/1000/2000/3000 m, -1 no limit,
        // else metres; cityid may be a district; bscricleid 0 = all circles
        b.routes.put("GoodsNearList", p -> {
            double[] at = location(p);
            int d = p.num("distance", -1);
            double max = d < 0 ? Double.MAX_VALUE : d <= 4 ? new int[]{100, 500, 1000, 2000, 3000}[d] : d;
            JSONArray out = new JSONArray();
            for (Object o : b.list("goods")) {
                JSONObject g = (JSONObject) o;
                if (in(b, g, p.num("cityid", 0)) && classed(g, p.num("classid", 0)) && g.getString("name").contains(p.str("keyword"))
                        && (p.num("bscricleid", 0) <= 0 || g.getIntValue("circleid") == p.num("bscricleid", 0))
                        && (at == null || metres(at, g) <= max)) out.add(row(b, g, at));
            }
            return Backend.page(sort(out, p.num("ordertype", 0), at), p);
        });
        // goods (type 1) or services (type 2: service and voucher goods) of a city, best sellers first;
        // count per page, page ≤ 1 = the first
        b.routes.put("goodsorServerList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : b.list("goods")) {
                JSONObject g = (JSONObject) o;
                if (in(b, g, p.num("cityid", 0)) && type(g, p.num("goodstype", 0))) out.add(row(b, g, null));
            }
            Params pg = new Params(new java.util.HashMap<>());
            pg.map.put("pagesize", p.str("count"));
            pg.map.put("page", String.valueOf(Math.max(1, p.num("page", 1))));
            return Backend.page(sort(out, 1, null), pg);
        });
        b.routes.put("goodsDetail", p -> {
            JSONObject g = b.one("goods", "goodsid", p.num("goodsid", -1));
            if (g == null) return Reply.fail("商品不存在");
            JSONArray items = new JSONArray(), skus = new JSONArray();
            for (Object o : list(g, "specs")) {
                JSONObject spec = (JSONObject) o;
                JSONArray pvs = new JSONArray();
                for (Object v : spec.getJSONArray("pvs"))
                    pvs.add(obj("caid", spec.get("caid"), "name", ((JSONObject) v).get("name"), "sgaid", ((JSONObject) v).get("sgaid")));
                items.add(obj("caid", spec.get("caid"), "name", spec.get("name"), "withpic", "0", "pvs", pvs));
            }
            for (Object o : list(g, "skus")) {
                JSONObject k = (JSONObject) o;
                // no surcharge: the goods page prices every SKU at the goods' price
                skus.add(obj("sgaids", k.get("sgaids"), "price", money(0), "stock", k.getString("stock"),
                        "sku", "G" + g.get("goodsid") + "-" + k.get("sgaids"), "value", attr(g, k)));
            }
            JSONObject s = b.one("shops", "shopid", g.get("shopid")), act = g.getJSONObject("act");
            JSONObject city = b.one("areas", "areaid", g.get("cityid"));
            boolean collect = !where(where(b.list("collects"), "uid", p.num("uid", -1)), "goodsid", g.get("goodsid")).isEmpty();
            return Reply.ok(arr(obj("goodsid", g.get("goodsid"), "goodsname", g.get("name"), "intro", g.get("intro"),
                    "description", "<p>" + g.get("intro") + "</p><p>" + s.get("servicepromise") + "</p>",
                    "imgurl", pics(g), "iscollect", collect ? 1 : 0, "goodstype", g.get("goodstype"), "buytype", g.get("buytype"),
                    "goodspropertyitem", items, "goodsproperty", skus,
                    "classid1", String.valueOf(g.get("top")), "classid2", String.valueOf(g.get("classid")), "classid3", "0",
                    "isdownactivity", act == null ? "0" : "1", "activitytype", act == null ? "0" : act.get("type"),
                    "buyOnceAmout", act == null ? "" : act.get("amount"), "servertime", Backend.now(),
                    "begintime", g.get("begintime"), "endtime", g.get("endtime"),
                    "groupprice", money(g.getDoubleValue("price")), "returnintegral", money(g.getDoubleValue("returnintegral")),
                    "dikoufeiyong", g.getDoubleValue("dikou") > 0 ? money(g.getDoubleValue("dikou")) : "0.0",
                    "integral", String.valueOf(g.getIntValue("integral")), "maxintegral", money(g.getDoubleValue("maxintegral")),
                    "stock", String.valueOf(stock(g)), "maxbought", String.valueOf(g.getIntValue("maxbought")),
                    "minibuynum", String.valueOf(Math.max(1, g.getIntValue("minibuynum"))),
                    "mshopid", String.valueOf(g.get("shopid")), "shopname", s.get("shopname"), "goodsitem", g.get("name"),
                    "isfreedelivery", String.valueOf(g.getIntValue("free")), "weight", g.getString("weight"), "weightUnit", "kg",
                    "buynumber", g.getIntValue("sales"), "virtualcount", String.valueOf(g.getIntValue("sales")),
                    "cityid", city.get("areaid"), "cityname", city.get("name"), "provinceid", city.get("headid"),
                    "provincename", b.one("areas", "areaid", city.get("headid")).get("name"), "uid", p.num("uid", 0))));
        });
        b.routes.put("GoodsClass", p -> {
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("classes"), "headid", p.num("classid", 0))) {
                JSONObject c = (JSONObject) o;
                int n = 0;
                for (Object g : b.list("goods"))
                    if (in(b, (JSONObject) g, p.num("cityid", 0)) && classed((JSONObject) g, c.getIntValue("classid"))) n++;
                out.add(obj("classid", c.get("classid"), "catename", c.get("catename"), "goodsnum", n,
                        "isnext", where(b.list("classes"), "headid", c.get("classid")).isEmpty() ? 0 : 1));
            }
            return Reply.ok(out);
        });
        b.routes.put("AdList", p -> {
            JSONArray out = new JSONArray();
            String size = "?w=" + p.num("width", 720) + "&h=" + p.num("height", 300);
            for (Object o : b.list("ads")) {
                JSONObject a = (JSONObject) o;
                if (a.getIntValue("cityid") != 0 && a.getIntValue("cityid") != p.num("cityid", -1)) continue;
                out.add(obj("adpic", Backend.img("ad" + a.get("adid")) + size, "adtype", a.get("adtype"), "name", a.get("name"),
                        "adrul", Backend.HOST + (a.containsKey("aid") ? "/articleDetail?aid=" + a.get("aid") : "/goodsDetail?goodsid=" + a.get("goodsid"))));
            }
            return Reply.ok(out);
        });
        // the first <count> top categories with a picture of the asked size
        b.routes.put("goodsRecommend", p -> {
            JSONArray out = new JSONArray();
            for (Object o : where(b.list("classes"), "headid", 0)) {
                JSONObject c = (JSONObject) o;
                if (p.num("count", 0) > 0 && out.size() >= p.num("count", 0)) break;
                out.add(obj("classid", c.get("classid"), "catename", c.get("catename"),
                        "appicon", Backend.img("class" + c.get("classid")) + "?w=" + p.num("width", 240) + "&h=" + p.num("height", 120)));
            }
            return Reply.ok(out);
        });
        // the searched words containing the keyword, most searched first; count 0 = all
        b.routes.put("keyWord", p -> {
            JSONArray out = new JSONArray();
            for (Object o : b.list("keywords"))
                if (((JSONObject) o).getString("keyword").contains(p.str("keyword"))) out.add(o);
            out.sort(Comparator.comparingInt(o -> -((JSONObject) o).getIntValue("hits")));
            int n = p.num("count", 0);
            return Reply.ok(n > 0 && out.size() > n ? new JSONArray(out.subList(0, n)) : out);
        });

        b.routes.put("addCollect", p -> {
            JSONObject u = b.user(p), g = b.one("goods", "goodsid", p.num("goodsid", -1));
            if (u == null || g == null) return Reply.fail(u == null ? "请先登录" : "商品不存在");
            if (where(where(b.list("collects"), "uid", u.get("uid")), "goodsid", g.get("goodsid")).isEmpty())
                b.list("collects").add(obj("collectid", b.nextId("collects", "collectid"), "uid", u.get("uid"),
                        "goodsid", g.get("goodsid"), "addtime", Backend.now()));
            return Reply.done("收藏成功");
        });
        b.routes.put("CollectList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("collects"), "uid", p.num("uid", -1)), "collectid")) {
                JSONObject c = (JSONObject) o, g = b.one("goods", "goodsid", c.get("goodsid"));
                out.add(obj("collectid", c.get("collectid"), "goodsid", g.get("goodsid"), "goodsname", g.get("name"),
                        "groupprice", money(g.getDoubleValue("price")), "returnintegral", money(g.getDoubleValue("returnintegral")),
                        "pics", Backend.img("goods" + g.get("goodsid") + "_1")));
            }
            return Backend.page(out, p);
        });
        // only the user's own favourites are removed
        b.routes.put("deleteCollect", p -> {
            JSONArray gone = new JSONArray();
            for (String id : p.str("collectids").split(","))
                gone.addAll(where(where(b.list("collects"), "uid", p.num("uid", -1)), "collectid", id.trim()));
            if (gone.isEmpty()) return Reply.fail("收藏不存在");
            b.list("collects").removeAll(gone);
            return Reply.done("已取消收藏");
        });
        b.routes.put("commentList", p -> Backend.page(Backend.newest(
                where(b.list("comments"), "goodsid", p.num("goodsid", -1)), "commid"), p));
        b.routes.put("orderShare", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("shares"), "goodsid", p.num("goodsid", -1)), "shareid")) {
                JSONObject s = (JSONObject) o;
                StringBuilder imgs = new StringBuilder();
                for (int i = 1; i <= s.getIntValue("pics"); i++)
                    imgs.append(i > 1 ? "," : "").append(Backend.img("share" + s.get("shareid") + "_" + i));
                out.add(obj("shareid", String.valueOf(s.get("shareid")), "goodsid", String.valueOf(s.get("goodsid")),
                        "userid", String.valueOf(s.get("uid")), "username", s.get("username"), "title", s.get("title"),
                        "content", s.get("content"), "fen", s.get("fen"), "imgurl", imgs.toString(), "sharetime", s.get("sharetime")));
            }
            return Backend.page(out, p);
        });
        b.routes.put("ShareOrderList", p -> {
            JSONArray out = new JSONArray();
            for (Object o : Backend.newest(where(b.list("shareReplies"), "shareid", p.num("shareid", -1)), "commentid")) {
                JSONObject r = ((JSONObject) o).clone();
                r.put("usericon", Backend.img("avatar" + r.get("uid")));
                out.add(r);
            }
            return Backend.page(out, p);
        });
        // a rating of a goods (the app sends the goods id as shareid)
        b.routes.put("setComment", p -> {
            JSONObject u = b.user(p), g = b.one("goods", "goodsid", p.num("shareid", -1));
            if (u == null) return Reply.fail("请先登录");
            if (g == null) return Reply.no("商品不存在");
            if (p.dbl("fen", 0) <= 0) return Reply.no("请为商品评分");
            if (p.str("content").isEmpty()) return Reply.no("请填写评价内容");
            b.list("comments").add(obj("commid", b.nextId("comments", "commid"), "goodsid", g.get("goodsid"), "uid", u.get("uid"),
                    "username", u.get("username"), "content", p.str("content"), "fen", String.valueOf((float) p.dbl("fen", 0)),
                    "commtime", Backend.now(), "reply", ""));
            int n = b.list("rules").getJSONObject(0).getIntValue("commentrevert");
            Accounts.points(b, u, n, "评价商品", "评价");
            return Reply.done("评价成功，获得" + n + "积分");
        });
    }

    /** The areas of that level under the parent, each with its goods count. */
    static JSONArray places(Backend b, int parent, int level, String goodsField) {
        JSONArray out = new JSONArray();
        for (Object o : where(where(b.list("areas"), "headid", parent), "level", level)) {
            JSONObject a = (JSONObject) o;
            out.add(obj("areaid", a.get("areaid"), "name", a.get("name"), "headid", a.get("headid"), "abc", a.get("abc"),
                    "goodsnum", where(b.list("goods"), goodsField, a.get("areaid")).size()));
        }
        return out;
    }

    /** Whether a shop or goods lies in the place: a city or a district id (0 = anywhere). */
    static boolean in(Backend b, JSONObject row, int place) {
        if (place <= 0) return true;
        JSONObject a = b.one("areas", "areaid", place);
        if (a == null) return false;
        String field = a.getIntValue("level") == 3 ? "areaid" : a.getIntValue("level") == 4 ? "circleid" : "cityid";
        return row.getIntValue(field) == place;
    }

    /** goods type filter: 0 all, 1 physical goods, 2 services and vouchers. */
    static boolean type(JSONObject g, int type) {
        return type <= 0 || (type == 1) == g.getString("goodstype").equals("1");
    }

    /** Class 7, 精选商品 (the home tab's "more picks"): every goods that goodsorServerList gives the city. */
    static final int PICKS = 7;

    static boolean classed(JSONObject g, int classid) {
        return classid <= 0 || classid == PICKS || g.getIntValue("classid") == classid || g.getIntValue("top") == classid;
    }

    static JSONArray list(JSONObject g, String name) {
        JSONArray a = g.getJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    /** The request's lat/lng, swapped back when they came swapped (the app's defaults); null if none. */
    static double[] location(Params p) {
        double lat = p.dbl("lat", Double.NaN), lng = p.dbl("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) return null;
        if (Math.abs(lat) > 90 && Math.abs(lng) <= 90) return new double[]{lng, lat};
        return new double[]{lat, lng};
    }

    static double metres(double[] at, JSONObject g) {
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(g.getDoubleValue("lat"));
        double dla = la2 - la1, dlo = Math.toRadians(g.getDoubleValue("lng") - at[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Sort: 0 nearest first (or by id without a location), 1 best selling, 2 cheapest, 3 dearest,
     * 4 newest, 5 most commented. */
    static JSONArray sort(JSONArray rows, int order, double[] at) {
        Comparator<Object> by = Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("id"));
        switch (order) {
            case 0: if (at != null) by = Comparator.comparingDouble(o -> ((JSONObject) o).getDoubleValue("metres")); break;
            case 1: by = Comparator.comparingInt(o -> -((JSONObject) o).getIntValue("buypeople")); break;
            case 2: by = Comparator.comparingDouble(o -> ((JSONObject) o).getDoubleValue("salePirce")); break;
            case 3: by = Comparator.comparingDouble(o -> -((JSONObject) o).getDoubleValue("salePirce")); break;
            case 4: by = Comparator.comparingInt(o -> -((JSONObject) o).getIntValue("id")); break;
            case 5: by = Comparator.comparingInt(o -> -((JSONObject) o).getIntValue("commentcount")); break;
        }
        rows.sort(by);
        return rows;
    }

    /** A goods as the lists show it (GoodsListBean, NearbyGoodsBean, GoodsOrServerBean). */
    static JSONObject row(Backend b, JSONObject g, double[] at) {
        int buytype = g.getIntValue("buytype");
        double price = g.getDoubleValue("price"), dikou = g.getDoubleValue("dikou");
        JSONObject act = g.getJSONObject("act");
        JSONObject r = obj("id", g.get("goodsid"), "goodsid", g.get("goodsid"), "name", g.get("name"), "intro", g.get("intro"),
                "pics", Backend.img("goods" + g.get("goodsid") + "_1"), "salePirce", money(price),
                "needmoney", money(buytype == 2 ? 0 : buytype == 3 ? price - dikou : price),
                "needintegral", String.valueOf(buytype == 1 ? 0 : g.getIntValue("integral")),
                "dikoufeiyong", dikou > 0 ? money(dikou) : "0.00", "maxintegral", money(g.getDoubleValue("maxintegral")),
                "returnintegral", money(g.getDoubleValue("returnintegral")),
                "commentcount", String.valueOf(where(b.list("comments"), "goodsid", g.get("goodsid")).size()),
                "buypeople", String.valueOf(g.getIntValue("sales")), "buynumber", String.valueOf(g.getIntValue("sales")),
                "isdownactivity", act == null ? "0" : "1", "activitytype", act == null ? "0" : act.get("type"),
                "buyOnceAmout", act == null ? "" : act.get("amount"),
                "begintime", g.get("begintime"), "endtime", g.get("endtime"), "servertime", Backend.now(),
                "buytype", buytype, "goodsType", Integer.parseInt(g.getString("goodstype")), "msid", g.get("shopid"),
                "mshopname", b.one("shops", "shopid", g.get("shopid")).get("shopname"),
                "latitude", g.get("lat"), "longitude", g.get("lng"));
        if (at != null) {
            r.put("metres", metres(at, g));
            r.put("distance", String.valueOf(Math.round(metres(at, g))));
        }
        return r;
    }

    static JSONObject store(Backend b, JSONObject st) {
        JSONObject s = b.one("shops", "shopid", st.get("shopid"));
        return obj("storeid", st.get("storeid"), "name", st.get("name"), "address", st.get("address"),
                "mobilephone", st.get("mobilephone"), "pics", Backend.img("store" + st.get("storeid")),
                "bscircle", b.one("areas", "areaid", s.get("circleid")).get("name"), "kefuqq", st.get("kefuqq"),
                "worktime", s.get("worktime"), "landmark", s.get("landmark"), "mapaddress", st.get("address"),
                "bewrite", "<p>" + st.get("name") + "：" + s.get("title") + "</p>", "lat", st.get("lat"), "lon", st.get("lon"));
    }

    /** The goods' pictures, comma-joined. */
    static String pics(JSONObject g) {
        return Backend.img("goods" + g.get("goodsid") + "_1") + "," + Backend.img("goods" + g.get("goodsid") + "_2");
    }

    /** The goods' SKU for the ids ("3,7", "3-7" or "3_7"), or null (also when it has none). */
    static JSONObject sku(JSONObject g, String ids) {
        String key = ids.trim().replaceAll("[,_]", "-");
        for (Object o : list(g, "skus")) if (((JSONObject) o).getString("sgaids").equals(key)) return (JSONObject) o;
        return null;
    }

    static int stock(JSONObject g) {
        if (list(g, "skus").isEmpty()) return g.getIntValue("stock");
        int n = 0;
        for (Object o : list(g, "skus")) n += ((JSONObject) o).getIntValue("stock");
        return n;
    }

    /** The SKU's options as text, e.g. "颜色:银色,容量:128G". */
    static String attr(JSONObject g, JSONObject sku) {
        if (sku == null) return "";
        StringBuilder s = new StringBuilder();
        for (String id : sku.getString("sgaids").split("-"))
            for (Object o : list(g, "specs"))
                for (Object v : ((JSONObject) o).getJSONArray("pvs"))
                    if (((JSONObject) v).getString("sgaid").equals(id))
                        s.append(s.length() > 0 ? "," : "").append(((JSONObject) o).get("name")).append(':').append(((JSONObject) v).get("name"));
        return s.toString();
    }
}
