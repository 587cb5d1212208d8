package de.evvenix.apps.mevents.euretina2014.viewmodel;

/**
 * A comment on a session or presentation as the server sends it; body.text is the text.
 */
public class CommentInfo {

    public int id;

    public CommentBody body;

    public UserInfo user;

    public int getId() {
        return id;
    }

    public CommentBody getBody() {
        return body;
    }

    public UserInfo getUser() {
        return user;
    }

    public static class CommentBody {

        public String text;

        public String getText() {
            return text;
        }
    }
}
