// Stand-in for the ShareSDK sign-in service: a social platform that signs in a local identity.
// Each platform (ShareSDK keeps one per name) makes a random user id and token once, so the same
// "social account" comes back on every sign-in for the life of the process.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        String uid = String.valueOf(100000000 + new Random().nextInt(900000000));
        this.db = new PlatformDb(UUID.randomUUID().toString().replace("-", ""), uid);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Nothing to do: the local identity is always signed in. */
    public void authorize() {
    }

    /** Nothing to clear locally; the identity stays the same for this process. */
    public void removeAccount(boolean removeCookie) {
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Reports the signed-in user to the listener's onComplete, synchronously. */
    public void showUser(String account) {
        String uid = db.getUserId();
        boolean qq = QQ.NAME.equals(name);
        HashMap<String, Object> info = new HashMap<>();
        info.put("nickname", (qq ? "QQ用户" : "微信用户") + uid.substring(uid.length() - 4));
        info.put(qq ? "figureurl_qq_2" : "headimgurl", "");
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, info);
        }
    }
}
