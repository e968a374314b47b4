/*
 * Holds the id, user id and remember-me token of a stored login; CustomChallengeHandler uses the
 * user id and token for a silent re-login.
 */
package uk.co.galravo.homebaseapp.challengehandler;

public class User {

    private String id;
    private String userId;
    private String rememberMe;

    public User(String id, String userId, String rememberMe) {
        this.id = id;
        this.userId = userId;
        this.rememberMe = rememberMe;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getRememberMeToken() {
        return rememberMe;
    }
}
