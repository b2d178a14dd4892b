/*
 * Stand-in for the app's backend: the account endpoints (phone check, codes, register, login,
 * password reset, avatar upload, service terms page).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getCheckingPhone", AccountApi::checkingPhone);
        m.put("getSendCode", AccountApi::sendCode);
        m.put("getCheckingCode", AccountApi::checkingCode);
        m.put("getRegister", AccountApi::register);
        m.put("getLogin", AccountApi::login);
        m.put("getFindPwd", AccountApi::findPwd);
        m.put("getUdpInfo", AccountApi::updateInfo);
        m.put("getFuWu", AccountApi::fuWu);
    }

    static Reply checkingPhone(Request r) {
        if (r.state.userByPhone(r.get("phone")) != null) return Reply.ok("已注册", null);
        return Reply.fail("该手机号未注册");
    }

    static Reply sendCode(Request r) {
        String phone = r.get("phone");
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        String code = r.state.randomDigits(6);
        r.state.codes.put(phone, code);
        BackendServer.log("code " + phone + " " + code);
        return Reply.ok("验证码已发送", null);
    }

    static Reply checkingCode(Request r) {
        if (!codeMatches(r)) return Reply.fail("验证码错误");
        return Reply.ok("验证码正确", null);
    }

    static Reply register(Request r) {
        String phone = r.get("phone");
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        if (r.state.userByPhone(phone) != null) return Reply.fail("该手机号已注册");
        Reply bad = checkCodeAndPasswords(r);
        if (bad != null) return bad;
        JSONObject u = new JSONObject(true);
        u.put("id", r.state.nextId("users"));
        u.put("phone", phone);
        u.put("password", r.get("password"));
        u.put("nick_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("headImg", r.state.data.getString("defaultHeadImg"));
        u.put("ip", r.get("Ip"));
        r.state.list("users").add(u);
        r.state.codes.remove(phone);
        return Reply.ok("注册成功", r.state.publicUser(u));
    }

    static Reply login(Request r) {
        JSONObject u = r.state.userByPhone(r.get("phone"));
        if (u == null) return Reply.fail("该用户不存在");
        if (!r.get("password").equals(u.getString("password"))) return Reply.fail("密码错误");
        JSONObject out = r.state.publicUser(u);
        out.put("c", r.state.newToken(u));
        return Reply.ok("登录成功", out);
    }

    static Reply findPwd(Request r) {
        String phone = r.get("phone");
        if (phone.isEmpty()) return Reply.fail("请输入手机号");
        JSONObject u = r.state.userByPhone(phone);
        if (u == null) return Reply.fail("该用户不存在");
        Reply bad = checkCodeAndPasswords(r);
        if (bad != null) return bad;
        u.put("password", r.get("password"));
        r.state.codes.remove(phone);
        return Reply.ok("找回密码成功", null);
    }

    static Reply updateInfo(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        Request.Upload f = r.file("name");
        if (f == null || f.bytes.length == 0) return Reply.fail("请选择图片");
        String path = r.state.saveUpload(f, "u" + r.user.getString("id"));
        r.user.put("headImg", path);
        JSONObject out = new JSONObject(true);
        out.put("headImg", path);
        return Reply.ok("修改成功", out);
    }

    static Reply fuWu(Request r) {
        JSONObject page = r.state.data.getJSONObject("fuwu");
        String title = page == null ? "服务条款" : page.getString("title");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3>");
        JSONArray paras = page == null ? new JSONArray() : page.getJSONArray("paragraphs");
        for (Object p : paras) sb.append("<p>").append(esc(String.valueOf(p))).append("</p>");
        return Reply.html(sb.append("</body></html>").toString());
    }

    private static boolean codeMatches(Request r) {
        String code = r.get("code");
        return !code.isEmpty() && code.equals(r.state.codes.get(r.get("phone")));
    }

    /** null when the code matches and the two passwords are given and equal, else the failure. */
    private static Reply checkCodeAndPasswords(Request r) {
        if (!codeMatches(r)) return Reply.fail("验证码错误");
        if (r.get("password").isEmpty()) return Reply.fail("请输入密码");
        if (!r.get("password").equals(r.get("confpassword"))) return Reply.fail("两次输入的密码不一致");
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
