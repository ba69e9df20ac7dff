/*
 * Stand-in for the account service under /mobile-user/ (a sign-in service that can't be had here): plain login and
 * register pages whose script hands the reply to the app's accountBridgeObj, the login itself against the accounts it
 * holds, the person-info and bind pages, and the portrait upload. Part of the local replacement server (StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountApi {
    private static final String BASE = "/mobile-user/";
    private static final String HOST = "https://cloud.account.example";

    /** Accounts by phone number: password, quarinorId, nickname, accessToken, openId, figureurl. */
    public final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final StubServer server;
    private int nextId = 20001;

    AccountApi(StubServer server) {
        this.server = server;
        server.route(BASE + "generalunify/tologin", r -> StubServer.Reply.html(form("登录", "generalunify/login", false)));
        server.route(BASE + "generalunify/toregisterphone", r -> StubServer.Reply.html(form("注册", "generalunify/registerphone", true)));
        server.route(BASE + "generalunify/login", this::login);
        server.route(BASE + "generalunify/registerphone", this::registerPhone);
        server.route(BASE + "unify/topersoninfo", r -> page(r, "个人信息",
                "<p><button onclick=\"accountBridgeObj.updatePortrait()\">更换头像</button></p>"));
        server.route(BASE + "unify/tothreebind", r -> page(r, "绑定账号",
                "<p><button onclick=\"accountBridgeObj.weixinBind()\">绑定微信</button></p>"));
        server.route(BASE + "useroperate/uploadHeadPortrait", this::uploadPortrait);
    }

    /** Registers an account, and hands back its quarinorId. */
    public String register(String phone, String password, String nickname) {
        Map<String, String> account = new HashMap<>();
        account.put("password", password);
        account.put("quarinorId", String.valueOf(nextId++));
        account.put("nickname", nickname);
        account.put("accessToken", UUID.randomUUID().toString());
        account.put("openId", UUID.randomUUID().toString());
        account.put("figureurl", HOST + server.putFile(BASE + "portrait/default.png", Portrait.DEFAULT));
        accounts.put(phone, account);
        return account.get("quarinorId");
    }

    public Map<String, String> byId(String quarinorId) {
        for (Map<String, String> account : accounts.values()) {
            if (account.get("quarinorId").equals(quarinorId)) {
                return account;
            }
        }
        return null;
    }

    private static String form(String title, String action, boolean register) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<form id=\"f\">手机号 <input name=\"phone\"><br>密码 <input name=\"password\" type=\"password\"><br>"
                + (register ? "昵称 <input name=\"nickname\"><br>" : "")
                + "<button type=\"submit\">" + title + "</button></form><p id=\"msg\"></p><script>"
                + "document.getElementById('f').onsubmit=function(e){e.preventDefault();"
                + "var x=new XMLHttpRequest();x.open('POST','" + BASE + action + "');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);"
                + "if(r.status=='001'){accountBridgeObj.loginSuccess(x.responseText);}"
                + "else{document.getElementById('msg').textContent=r.desc;}};"
                + "x.send(new URLSearchParams(new FormData(this)).toString());};</script></body></html>";
    }

    private static StubServer.Reply fail(String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "000");
        reply.addProperty("desc", desc);
        return StubServer.Reply.json(reply);
    }

    private static StubServer.Reply success(Map<String, String> account, String phone) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"quarinorId", "nickname", "accessToken", "openId", "figureurl"}) {
            data.addProperty(key, account.get(key));
        }
        data.addProperty("expireseIn", "7200");
        data.addProperty("userPhoneNumb", phone);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "001");
        reply.addProperty("desc", "ok");
        reply.add("data", data);
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply login(StubServer.Request r) {
        String phone = r.param("phone");
        String password = r.param("password");
        if (phone == null || phone.isEmpty()) {
            return fail("请输入手机号");
        }
        if (password == null || password.isEmpty()) {
            return fail("请输入密码");
        }
        Map<String, String> account = accounts.get(phone);
        if (account == null) {
            return fail("账号不存在");
        }
        if (!account.get("password").equals(password)) {
            return fail("密码错误");
        }
        return success(account, phone);
    }

    private StubServer.Reply registerPhone(StubServer.Request r) {
        String phone = r.param("phone");
        if (phone == null || phone.isEmpty() || r.param("password") == null || r.param("password").isEmpty()) {
            return fail("请输入手机号和密码");
        }
        if (accounts.containsKey(phone)) {
            return fail("手机号已注册");
        }
        register(phone, r.param("password"), r.param("nickname"));
        return success(accounts.get(phone), phone);
    }

    /** A page for the signed-in user: the id and token must match an account. */
    private StubServer.Reply page(StubServer.Request r, String title, String body) {
        Map<String, String> account = byId(r.param("phicommid"));
        if (account == null || !account.get("accessToken").equals(r.param("accessToken"))) {
            return StubServer.Reply.html("<html><body><p>登录已失效</p></body></html>");
        }
        return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<img src=\"" + account.get("figureurl") + "\" width=\"96\"><p>" + account.get("nickname") + "</p>"
                + body + "<p><button onclick=\"accountBridgeObj.finishSelf()\">返回</button></p></body></html>");
    }

    private StubServer.Reply uploadPortrait(StubServer.Request r) {
        Map<String, String> account = null;
        for (Map<String, String> candidate : accounts.values()) {
            if (candidate.get("openId").equals(r.param("openId"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return fail("账号不存在");
        }
        byte[] picture = Base64.getDecoder().decode(r.param("headPortrait"));
        String path = server.putFile(BASE + "portrait/" + account.get("quarinorId") + "-" + System.nanoTime() + ".jpg", picture);
        account.put("figureurl", HOST + path);
        return success(account, null);
    }
}
