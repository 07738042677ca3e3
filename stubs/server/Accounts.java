/*
 * Part of the backend replacement (stubs/server, a stand-in): accounts — login, registration codes,
 * registration, password reset and change, profile and avatar, daily sign-in, points and funds
 * (accounts, transfers, records, rules), feedback, the user's messages and the version check.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.Backend.Reply;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Backend.arr;
import static server.Backend.money;
import static server.Backend.obj;

class Accounts {

    static void register(Backend b) {
        Map<String, String> codes = new HashMap<>();
        Random random = new Random();
        JSONObject rules = b.list("rules").getJSONObject(0);

        b.routes.put("UserLogin", p -> {
            JSONObject u = b.one("users", "username", p.str("username"));
            String msg = p.str("username").isEmpty() || p.str("password").isEmpty() ? "请输入用户名和密码"
                    : u == null ? "用户不存在" : !u.getString("password").equals(p.str("password")) ? "密码错误" : null;
            if (msg != null) return Reply.ok(arr(obj("username", "", "msg", msg, "status", 0))).total(0).error(msg);
            return Reply.ok(arr(obj("uid", u.get("uid"), "username", u.get("username"), "msg", "登录成功", "status", 1,
                    "Integral", String.valueOf(u.getIntValue("integral")), "funds", money(u.getDoubleValue("funds")),
                    "icon", icon(u), "realname", u.get("realname"),
                    "groupid", u.get("groupid"), "groupname", u.get("groupname"), "mshopid", 0, "discount", 1.0,
                    "shopapply", "0"))).error("登录成功");
        });
        b.routes.put("registercode", p -> {
            if (p.str("mobile").isEmpty()) return Reply.fail("请输入手机号");
            if (!p.str("mobile").matches("1\\d{10}")) return Reply.fail("请输入11位手机号码");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(p.str("mobile"), code);
            Backend.SMS.put(p.str("mobile"), code);
            return Reply.ok(arr(obj("msg", "验证码已发送", "state", "1"))).error("验证码已发送");
        });
        // an unregistered name answers one row without a username (the register screen relies on it)
        b.routes.put("getUserInfo", p -> {
            JSONObject u = b.one("users", "username", p.str("username"));
            if (u == null) return Reply.ok(arr(obj("msg", "该用户未注册"))).error("该用户未注册");
            return Reply.ok(arr(obj("uid", u.get("uid"), "username", u.get("username"), "email", u.get("email"),
                    "mobile", u.get("mobile"), "realname", u.get("realname"), "icon", icon(u))));
        });
        b.routes.put("UserRegister", p -> {
            String name = p.str("username");
            if (name.isEmpty()) return Reply.no("请输入手机号");
            if (p.str("pwd").length() < 6) return Reply.no("密码至少6位");
            if (b.one("users", "username", name) != null) return Reply.no("该用户已经注册");
            if (p.str("code").isEmpty() || !p.str("code").equals(codes.get(name))) return Reply.no("验证码错误");
            String birth = day(p.str("birthtime"));
            if (birth == null) return Reply.no("出生日期格式不正确");
            codes.remove(name);
            JSONObject u = obj("uid", b.nextId("users", "uid"), "username", name, "password", p.str("pwd"),
                    "mobile", p.str("mobile").isEmpty() ? name : p.str("mobile"), "email", p.str("email"),
                    "realname", p.str("realname"), "sex", p.num("sex", 0), "qq", p.str("qq"), "idcard", p.str("idcard"),
                    "birthtime", birth, "linkaddress", p.str("linkaddress"), "industry", p.str("industry"),
                    "integral", 0, "funds", 0, "frostfunds", 0, "groupid", 1, "groupname", "普通会员");
            b.list("users").add(u);
            points(b, u, rules.getIntValue("registerrevert"), "注册赠送", "注册");
            return Reply.done("注册成功");
        });
        // with an e-mail it must match the account; with a code or without an e-mail (the SMS path) the code sent must be given
        b.routes.put("resetpwd", p -> {
            JSONObject u = b.one("users", "username", p.str("username"));
            if (u == null) return Reply.no("用户不存在");
            if (!p.str("email").isEmpty() && !p.str("email").equals(u.getString("email"))) return Reply.no("邮箱与账号不符");
            if ((p.str("email").isEmpty() || !p.str("code").isEmpty())
                    && !p.str("code").equals(codes.get(p.str("username")))) return Reply.no("请输入正确的验证码");
            if (p.str("pwd").length() < 6) return Reply.no("新密码至少6位");
            u.put("password", p.str("pwd"));
            codes.remove(p.str("username"));
            return Reply.done("密码重置成功");
        });
        b.routes.put("UserInfo", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            String birth = u.getString("birthtime");
            return Reply.ok(arr(obj("uid", u.get("uid"), "username", u.get("username"),
                    "integral", String.valueOf(u.getIntValue("integral")), "funds", money(u.getDoubleValue("funds")),
                    "frostfunds", money(u.getDoubleValue("frostfunds")), "icon", icon(u), "realname", u.get("realname"),
                    "sex", u.getIntValue("sex"), "idcard", u.get("idcard"), "mobile", u.get("mobile"), "email", u.get("email"),
                    "birthtime", birth == null || birth.isEmpty() ? "" : birth.replace('-', '/') + " 00:00:00",
                    "qq", u.get("qq"), "linkaddress", u.get("linkaddress"), "industry", u.get("industry"),
                    "area", "", "mshopid", 0, "state", 1)));
        });
        b.routes.put("setUserInfo", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            String birth = day(p.str("birthtime"));
            if (birth == null) return Reply.no("出生日期格式不正确");
            if (!p.str("mobile").isEmpty() && !p.str("mobile").matches("[\\d-]{7,13}")) return Reply.no("手机号码格式不正确");
            for (String f : new String[]{"realname", "mobile", "qq", "idcard", "linkaddress", "industry"}) u.put(f, p.str(f));
            u.put("birthtime", birth);
            u.put("sex", p.num("sex", u.getIntValue("sex")));
            return Reply.done("修改成功");
        });
        b.routes.put("UserModfiypwd", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            if (!u.getString("password").equals(p.str("oldpwd"))) return Reply.no("原密码错误");
            if (p.str("newpwd").length() < 6) return Reply.no("新密码至少6位");
            u.put("password", p.str("newpwd"));
            return Reply.done("密码修改成功");
        });
        // multipart POST: the image is kept in memory and served at /upload/...; its URL goes back in error
        b.routes.put("UserPhoto", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            if (p.file == null || p.file.length == 0) return Reply.no("未收到图片");
            String name = "upload/" + u.get("uid") + "_" + b.files.size() + "_" + p.str("filename").replaceAll("[^\\w.]", "");
            b.files.put(name, p.file);
            u.put("icon", Backend.HOST + "/" + name);
            return Reply.done(Backend.HOST + "/" + name);
        });
        b.routes.put("getUserSignin", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            return Reply.ok(arr(obj("issignin", today().equals(u.getString("signday")) ? 1 : 0,
                    "signnum", rules.getIntValue("signinRevert"))));
        });
        b.routes.put("setUserSignin", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            if (today().equals(u.getString("signday"))) return Reply.no("今天已签到");
            u.put("signday", today());
            points(b, u, rules.getIntValue("signinRevert"), "每日签到", "签到");
            return Reply.done("签到成功，获得" + rules.getIntValue("signinRevert") + "积分");
        });
        b.routes.put("userAccount", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            return Reply.ok(arr(obj("integral", u.getIntValue("integral"), "funds", money(u.getDoubleValue("funds")),
                    "frostfunds", money(u.getDoubleValue("frostfunds")), "userid", u.get("uid"))));
        });
        // points transfer; the pay password is the account password, checked here
        b.routes.put("PaySend", p -> {
            JSONObject u = b.user(p), to = b.one("users", "username", p.str("giveuser"));
            int n = p.num("beannum", 0);
            if (u == null) return Reply.fail("请先登录");
            if (to == null) return Reply.fail("接收用户不存在");
            if (to == u) return Reply.fail("不能转赠给自己");
            if (n <= 0) return Reply.fail("请输入正确的积分数量");
            String pwd = p.str("paypwd");
            if (!pwd.equals(u.getString("password")))
                return Reply.fail("支付密码错误");
            if (u.getIntValue("integral") < n) return Reply.fail("积分不足");
            points(b, u, -n, "转赠给" + to.getString("username"), "转赠");
            points(b, to, n, "来自" + u.getString("username") + "的转赠", "转赠");
            return Reply.done("转赠成功");
        });
        b.routes.put("IntegrationList", p -> Backend.page(Backend.newest(
                Backend.where(b.list("integralLog"), "uid", p.num("uid", -1)), "id"), p));
        b.routes.put("UserRecordList", p -> Backend.page(Backend.newest(
                Backend.where(b.list("fundsLog"), "uid", p.num("uid", -1)), "id"), p));
        b.routes.put("integralRules", p -> Reply.ok(b.list("rules")));
        b.routes.put("FeedBack", p -> {
            JSONObject u = b.user(p);
            if (u == null) return Reply.fail("请先登录");
            if (p.str("message").isEmpty()) return Reply.no("请填写反馈内容");
            b.list("feedbacks").add(obj("aid", b.nextId("feedbacks", "aid"), "uid", u.get("uid"), "title", p.str("title"),
                    "message", p.str("message"), "realname", p.str("realname"), "telphone", p.str("mobile"),
                    "email", p.str("email"), "hour", Backend.now(), "adminremark", "", "admintime", "", "state", 0));
            return Reply.done("感谢您的反馈");
        });
        b.routes.put("FeedBackList", p -> Backend.page(Backend.newest(
                Backend.where(b.list("feedbacks"), "uid", p.num("uid", -1)), "aid"), p));
        b.routes.put("getArticleList", p -> Backend.page(Backend.newest(
                Backend.where(b.list("messages"), "uid", p.num("uid", -1)), "mid"), p));
        b.routes.put("messageDetail", p -> {
            JSONArray rows = Backend.where(Backend.where(b.list("messages"), "uid", p.num("uid", -1)), "mid", p.num("mid", -1));
            for (Object o : rows) ((JSONObject) o).put("isread", 1);
            return Reply.ok(rows);
        });
        b.routes.put("deleteMessage", p -> {
            JSONArray rows = Backend.where(Backend.where(b.list("messages"), "uid", p.num("uid", -1)), "mid", p.num("mid", -1));
            if (rows.isEmpty()) return Reply.fail("消息不存在");
            b.list("messages").removeAll(rows);
            return Reply.done("删除成功");
        });
        b.routes.put("OnlineUpgrade", p -> Reply.ok(Backend.where(b.list("versions"), "urltype", p.num("urltype", 0))));
    }

    static String icon(JSONObject u) {
        String icon = u.getString("icon");
        return icon == null || icon.isEmpty() ? Backend.img("avatar" + u.get("uid")) : icon;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2}).*");

    /** A birth date in any of the app's forms ("yyyy-MM-dd", "yyyy/MM/dd", "y-M-d", with a time) as
     * "yyyy-MM-dd"; "" for none, null when unreadable. */
    static String day(String s) {
        if (s.isEmpty()) return "";
        Matcher m = DATE.matcher(s);
        if (!m.matches()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Adds (or takes, when negative) points and records it. */
    static void points(Backend b, JSONObject u, int delta, String note, String source) {
        if (delta == 0) return;
        u.put("integral", u.getIntValue("integral") + delta);
        b.list("integralLog").add(obj("id", b.nextId("integralLog", "id"), "uid", u.get("uid"), "addtime", Backend.now(),
                "note", note, "score", (delta > 0 ? "+" : "") + delta, "flag", delta > 0 ? 1 : 0, "source", source));
    }

    /** Adds (or takes) funds and records it; flag 1 = recharge, 2 = payment. */
    static void funds(Backend b, JSONObject u, double delta, int flag, String note, String source) {
        u.put("funds", Math.round((u.getDoubleValue("funds") + delta) * 100) / 100.0);
        b.list("fundsLog").add(obj("id", b.nextId("fundsLog", "id"), "uid", u.get("uid"), "addtime", Backend.now(),
                "flag", flag, "money", money(Math.abs(delta)), "mote", note, "source", source));
    }
}
