package com.fenvatro.network;

import com.fenvatro.bean.AppointmentBean;
import com.galbelia.mm.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend's addresses: each method returns the URL of one call, path = the method's name and
 * query = its named parameters. The backend's base address is the system property "mm.server".
 * Calls that answer per user without naming one (userUrl) add the logged-in user's uid; a null
 * argument is sent empty. The replacement backend is in stubs/server.
 */
public class GetData {

    public static final String SERVER_PROPERTY = "mm.server";

    public static String server() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080/");
    }

    /** The URL of the call, with the named parameters given as name, value, name, value... */
    static String url(String call, Object... params) {
        StringBuilder url = new StringBuilder(server()).append(call);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=');
            if (params[i + 1] != null) {
                try {
                    url.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return url.toString();
    }

    /** The same, with the logged-in user's uid added when there is one. */
    static String userUrl(String call, Object... params) {
        String url = url(call, params);
        App app = App.getInstance();
        if (app == null || app.getLoginBean() == null) return url;
        return url + (params.length == 0 ? "?" : "&") + "uid=" + app.getLoginBean().uid;
    }

    /** The body of a form POST (a password kept out of the URL): name, value, ...; a null value is left out. */
    public static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    // ---- push and articles (stubs/server/Articles.java) ----

    public static String push(String registrationid) {
        return url("push", "registrationid", registrationid);
    }

    public static String articleClass(int parentid, int level, int classid) {
        return url("articleClass", "parentid", parentid, "level", level, "classid", classid);
    }

    public static String articleList(int classid, int pagesize, int page) {
        return url("articleList", "classid", classid, "pagesize", pagesize, "page", page);
    }

    public static String articleDetail(int aid) {
        return url("articleDetail", "aid", aid);
    }

    // ---- accounts (stubs/server/Accounts.java) ----

    public static String UserLogin(String username, String password) {
        return url("UserLogin", "username", username, "password", password);
    }

    /** The same call for a form POST, whose body carries the username and password. */
    public static String UserLogin() {
        return url("UserLogin");
    }

    public static String registercode(String mobile) {
        return url("registercode", "mobile", mobile);
    }

    public static String getUserInfo(String username) {
        return url("getUserInfo", "username", username);
    }

    public static String UserRegister(String username, String pwd, String email, String realname, String mobile,
                                      String qq, String idcard, String birthtime, String linkaddress, String industry,
                                      int sex, String code) {
        return url("UserRegister", "username", username, "pwd", pwd, "email", email, "realname", realname,
                "mobile", mobile, "qq", qq, "idcard", idcard, "birthtime", birthtime, "linkaddress", linkaddress,
                "industry", industry, "sex", sex, "code", code);
    }

    /** A form POST, whose body carries the new pwd and, for the SMS way, the code. */
    public static String resetpwd(String username, String email) {
        return url("resetpwd", "username", username, "email", email);
    }

    public static String UserInfo() {
        return userUrl("UserInfo");
    }

    public static String setUserInfo(String realname, int sex, String mobile, String qq, String idcard,
                                     String birthtime, String linkaddress, String industry) {
        return userUrl("setUserInfo", "realname", realname, "sex", sex, "mobile", mobile, "qq", qq, "idcard", idcard,
                "birthtime", birthtime, "linkaddress", linkaddress, "industry", industry);
    }

    /** A form POST: the old and new passwords (oldpwd, newpwd) go in its body, not in the URL. */
    public static String UserModfiypwd() {
        return userUrl("UserModfiypwd");
    }

    /** A multipart POST carrying the image; the reply's error is the new icon's URL. */
    public static String UserPhoto(String filename) {
        return userUrl("UserPhoto", "filename", filename);
    }

    public static String getUserSignin() {
        return userUrl("getUserSignin");
    }

    public static String setUserSignin() {
        return userUrl("setUserSignin");
    }

    public static String userAccount() {
        return userUrl("userAccount");
    }

    /** A form POST: the payment password (paypwd) goes in its body, not in the URL. */
    public static String PaySend(String giveuser, int beannum) {
        return userUrl("PaySend", "giveuser", giveuser, "beannum", beannum);
    }

    public static String IntegrationList(int uid, int pagesize, int page) {
        return url("IntegrationList", "uid", uid, "pagesize", pagesize, "page", page);
    }

    public static String UserRecordList(int uid, int pagesize, int page) {
        return url("UserRecordList", "uid", uid, "pagesize", pagesize, "page", page);
    }

    public static String integralRules() {
        return url("integralRules");
    }

    public static String FeedBack(int uid, String title, String message, String realname, String mobile, String email) {
        return url("FeedBack", "uid", uid, "title", title, "message", message, "realname", realname, "mobile", mobile,
                "email", email);
    }

    public static String FeedBackList(int uid, int pagesize, int page) {
        return url("FeedBackList", "uid", uid, "pagesize", pagesize, "page", page);
    }

    /** The user's messages. */
    public static String getArticleList(int uid, int pagesize, int page) {
        return url("getArticleList", "uid", uid, "pagesize", pagesize, "page", page);
    }

    public static String messageDetail(int uid, int mid) {
        return url("messageDetail", "uid", uid, "mid", mid);
    }

    public static String deleteMessage(int uid, int mid) {
        return url("deleteMessage", "uid", uid, "mid", mid);
    }

    public static String OnlineUpgrade(int urltype) {
        return url("OnlineUpgrade", "urltype", urltype);
    }

    // ---- places, shops, goods (stubs/server/Goods.java) ----

    /** Provinces for "", else the areas under that area id. */
    public static String RegionsList(String parentid) {
        return url("RegionsList", "parentid", parentid);
    }

    /** The cities of a province ("" or 0 = all cities); the second argument is not used. */
    public static String CityList(Object provinceid, String unused) {
        return url("CityList", "provinceid", provinceid);
    }

    public static String AreaList(int cityid) {
        return url("AreaList", "cityid", cityid);
    }

    public static String BscircleList(int areaid) {
        return url("BscircleList", "areaid", areaid);
    }

    /** cityid may also be a district id. */
    public static String ShopList(int cityid, String keyword, int pagesize, int page) {
        return url("ShopList", "cityid", cityid, "keyword", keyword, "pagesize", pagesize, "page", page);
    }

    public static String ShopDetail(int shopid) {
        return url("ShopDetail", "shopid", shopid);
    }

    public static String StoresList(int shopid, int pagesize, int page) {
        return url("StoresList", "shopid", shopid, "pagesize", pagesize, "page", page);
    }

    public static String StoresDetails(int storeid) {
        return url("StoresDetails", "storeid", storeid);
    }

    /**
     * Goods of a city: goodstype 0 all / 1 goods / 2 services, keyword, class, shop; brand and maker are not
     * kept; lat and lng (Double or "") order by distance; sort "" or 0..5; except = a goods to leave out.
     */
    public static String goodsList(int cityid, int goodstype, String keyword, int classid, int shopid, int brand,
                                   int maker, Object lat, Object lng, String sort, int pagesize, int page, int except) {
        return url("goodsList", "cityid", cityid, "goodstype", goodstype, "keyword", keyword, "classid", classid,
                "shopid", shopid, "brand", brand, "maker", maker, "lat", lat, "lng", lng, "sort", sort,
                "pagesize", pagesize, "page", page, "except", except);
    }

    public static String GoodsNearList(int classid, String keyword, int distance, Double lat, Double lng, int ordertype,
                                       int pagesize, int page, int cityid, int bscricleid) {
        return url("GoodsNearList", "classid", classid, "keyword", keyword, "distance", distance, "lat", lat, "lng", lng,
                "ordertype", ordertype, "pagesize", pagesize, "page", page, "cityid", cityid, "bscricleid", bscricleid);
    }

    /** goodstype 1 goods / 2 services, count per page, page (0 or 1 = the first). */
    public static String goodsorServerList(int cityid, int goodstype, int count, int page) {
        return url("goodsorServerList", "cityid", cityid, "goodstype", goodstype, "count", count, "page", page);
    }

    public static String goodsDetail(int goodsid) {
        return userUrl("goodsDetail", "goodsid", goodsid);
    }

    public static String GoodsClass(int classid, int cityid) {
        return url("GoodsClass", "classid", classid, "cityid", cityid);
    }

    public static String AdList(int cityid, int width, int height) {
        return url("AdList", "cityid", cityid, "width", width, "height", height);
    }

    /** The first count top categories, pictures of width x height. */
    public static String goodsRecommend(int count, int width, int height) {
        return url("goodsRecommend", "count", count, "width", width, "height", height);
    }

    /** Searched words containing keyword, most searched first; count 0 = all. */
    public static String keyWord(String keyword, int count) {
        return url("keyWord", "keyword", keyword, "count", count);
    }

    public static String addCollect(int uid, int goodsid) {
        return url("addCollect", "uid", uid, "goodsid", goodsid);
    }

    public static String CollectList(int uid, int pagesize, int page) {
        return url("CollectList", "uid", uid, "pagesize", pagesize, "page", page);
    }

    public static String deleteCollect(int uid, String collectids) {
        return url("deleteCollect", "uid", uid, "collectids", collectids);
    }

    public static String commentList(int goodsid, int pagesize, int page) {
        return url("commentList", "goodsid", goodsid, "pagesize", pagesize, "page", page);
    }

    public static String orderShare(int goodsid, int pagesize, int page) {
        return url("orderShare", "goodsid", goodsid, "pagesize", pagesize, "page", page);
    }

    public static String ShareOrderList(int shareid, int pagesize, int page) {
        return url("ShareOrderList", "shareid", shareid, "pagesize", pagesize, "page", page);
    }

    /** Rates a goods (the app passes the goods id as shareId). */
    public static String setComment(String shareid, float fen, String content) {
        return userUrl("setComment", "shareid", shareid, "fen", fen, "content", content);
    }

    /** Shares (晒单) a goods of the user's completed order. */
    public static String setOrderShare(String orderid, String goodsid, String title, String content, float fen) {
        return userUrl("setOrderShare", "orderid", orderid, "goodsid", goodsid, "title", title, "content", content,
                "fen", fen);
    }

    // ---- cart, orders, addresses (stubs/server/Orders.java) ----

    public static String getcartlist() {
        return userUrl("getcartlist");
    }

    public static String setcartlist(int goodsid, int quantity, String sign, String skuids) {
        return userUrl("setcartlist", "goodsid", goodsid, "quantity", quantity, "sign", sign, "skuids", skuids);
    }

    public static String updatecarlist(int pid, int quetity, String sign, String pvids) {
        return userUrl("updatecarlist", "pid", pid, "quetity", quetity, "sign", sign, "pvids", pvids);
    }

    /** Deletes the cart lines with these comma-joined signs. */
    public static String searchcarlist(String signs) {
        return userUrl("searchcarlist", "signs", signs);
    }

    public static String OrdersSubmit(int uid, int cityid, int addressid, String shipping, int sendtime, String paycode,
                                      String remark, double shippingfee, Object couponid, String amount, int invoice,
                                      String invoicehead, String invoicecontent, String phone, int goodstype, int usecash,
                                      int usepoints, int points, String products, String referrer, String address,
                                      String deduction, String brand, String model, String os, String appversion) {
        return url("OrdersSubmit", "uid", uid, "cityid", cityid, "addressid", addressid, "shipping", shipping,
                "sendtime", sendtime, "paycode", paycode, "remark", remark, "shippingfee", shippingfee,
                "couponid", couponid, "amount", amount, "invoice", invoice, "invoicehead", invoicehead,
                "invoicecontent", invoicecontent, "phone", phone, "goodstype", goodstype, "usecash", usecash,
                "usepoints", usepoints, "points", points, "products", products, "referrer", referrer,
                "address", address, "deduction", deduction, "brand", brand, "model", model, "os", os,
                "appversion", appversion);
    }

    /** orderstate, mshopid and orderid: "" = any; timetype 1 = the last 30 days; pagesize 0 = all. */
    public static String OrderList(Object orderstate, Object mshopid, Object orderid, int timetype, int pagesize,
                                   int page) {
        return userUrl("OrderList", "orderstate", orderstate, "mshopid", mshopid, "orderid", orderid,
                "timetype", timetype, "pagesize", pagesize, "page", page);
    }

    public static String OrderDetail(String orderid) {
        return userUrl("OrderDetail", "orderid", orderid);
    }

    public static String OrderStatus(String orderid) {
        return userUrl("OrderStatus", "orderid", orderid);
    }

    public static String orderConfirm(String orderid) {
        return userUrl("orderConfirm", "orderid", orderid);
    }

    /** applyid 1 return, 2 exchange, 3 repair, 4 refund. */
    public static String OrdetReturn(String orderid, int applyid, String content) {
        return userUrl("OrdetReturn", "orderid", orderid, "applyid", applyid, "content", content);
    }

    /** type 1 pays the order (its own amount is charged), type 2 recharges amount. */
    public static String PayAddress(int type, String orderid, String amount) {
        return userUrl("PayAddress", "type", type, "orderid", orderid, "amount", amount);
    }

    public static String PaymentWay() {
        return url("PaymentWay");
    }

    public static String DeliveryWay() {
        return url("DeliveryWay");
    }

    public static String orderFreight(int addressid, String shipping, String products) {
        return userUrl("orderFreight", "addressid", addressid, "shipping", shipping, "products", products);
    }

    /** coupontype and cityid filter (0 = any). */
    public static String couponList(int uid, int coupontype, int cityid, int pagesize, int page) {
        return url("couponList", "uid", uid, "coupontype", coupontype, "cityid", cityid, "pagesize", pagesize,
                "page", page);
    }

    /** The user's coupons and whether each can be used for this order (userlimit to money are not used). */
    public static String orderCouponList(int uid, int cityid, String pids, double orderprices, String userlimit,
                                         int state, int ccid, String endtime, String content, float money,
                                         int pagesize, int page) {
        return url("orderCouponList", "uid", uid, "cityid", cityid, "pids", pids, "orderprices", orderprices,
                "pagesize", pagesize, "page", page);
    }

    /** kind is not kept; isdefault 1 = the default address only (it always comes first). */
    public static String GetUserAddress(int uid, int kind, int isdefault) {
        return url("GetUserAddress", "uid", uid, "kind", kind, "isdefault", isdefault);
    }

    public static String SetUserAddress(int provinceid, int cityid, int countyid, String address, int uid,
                                        String receivename, String postalcode, String phone, String mobilephone,
                                        int isdefault, int isdrving) {
        return url("SetUserAddress", "provinceid", provinceid, "cityid", cityid, "countyid", countyid,
                "address", address, "uid", uid, "receivename", receivename, "postalcode", postalcode,
                "phone", phone, "mobilephone", mobilephone, "isdefault", isdefault, "isdrving", isdrving);
    }

    public static String updateUserAddress(int uaid, int provinceid, int cityid, int countyid, String address,
                                           String receivename, String postalcode, String phone, String mobilephone,
                                           int isdefault, int isdrving) {
        return userUrl("updateUserAddress", "uaid", uaid, "provinceid", provinceid, "cityid", cityid,
                "countyid", countyid, "address", address, "receivename", receivename, "postalcode", postalcode,
                "phone", phone, "mobilephone", mobilephone, "isdefault", isdefault, "isdrving", isdrving);
    }

    /** type 1 = a consignee address (uaid), 2 = a service address (aid). */
    public static String deladdress(int id, int type) {
        return userUrl("deladdress", "id", id, "type", type);
    }

    public static String serviceaddress(int uid) {
        return url("serviceaddress", "uid", uid);
    }

    public static String goodserviceaddress(int goodsid, int cityid, int uid) {
        return url("goodserviceaddress", "goodsid", goodsid, "cityid", cityid, "uid", uid);
    }

    /** A city or district id of 0 or less is found by name in the texts. */
    public static String addServiceAddress(int provinceid, String province, int cityid, String city, int countyid,
                                           String county, String address, int uid, String realname, String idcard,
                                           String phone, String mobilephone, int storeid, String store) {
        return url("addServiceAddress", "provinceid", provinceid, "province", province, "cityid", cityid,
                "city", city, "countyid", countyid, "county", county, "address", address, "uid", uid,
                "realname", realname, "idcard", idcard, "phone", phone, "mobilephone", mobilephone,
                "storeid", storeid, "store", store);
    }

    public static String updateServiceAddress(int aid, int provinceid, String province, int cityid, String city,
                                              int countyid, String county, String address, int uid, String realname,
                                              String idcard, String phone, String mobilephone, int storeid,
                                              String store) {
        return url("updateServiceAddress", "aid", aid, "provinceid", provinceid, "province", province,
                "cityid", cityid, "city", city, "countyid", countyid, "county", county, "address", address,
                "uid", uid, "realname", realname, "idcard", idcard, "phone", phone, "mobilephone", mobilephone,
                "storeid", storeid, "store", store);
    }

    public static String OrderFlow(int uid, String orderid) {
        return url("OrderFlow", "uid", uid, "orderid", orderid);
    }

    public static String LearnList(String orderid) {
        return userUrl("LearnList", "orderid", orderid);
    }

    public static String getAppointment(AppointmentBean bean) {
        AppointmentBean b = bean == null ? new AppointmentBean() : bean;
        return userUrl("getAppointment", "orderid", b.orderid, "stepname", b.stepname, "fieldname", b.fieldname,
                "fieldailas", b.fieldailas, "uservalues", b.uservalues, "appIP", b.appIP, "apptype", b.apptype);
    }

    public static String serviceInfo() {
        return url("serviceInfo");
    }
}
