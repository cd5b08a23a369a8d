// Stand-in for the ShareSDK sign-in service: the signed-in account's token and user id.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String token;
    private final String userId;

    PlatformDb(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
