package de.evvenix.apps.mevents.euretina2014.viewmodel;

/**
 * One entry of the community stream: a comment with the session (commenttype
 * "Contentsessioncomment") or the presentation ("Resourcecomment") it belongs to.
 */
public class CommunityStreamInfo {

    public int id;

    public String commenttype;

    public StreamComment comment;

    public int getId() {
        return id;
    }

    public static class StreamComment extends CommentInfo {

        public Source contentsession;

        public Source resource;
    }

    public static class Source {

        public int id;

        public String title;
    }
}
