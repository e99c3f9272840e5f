package models;

/**
 * A favorites row as sent to the server, every field Base64 encoded.
 */
public class FavoriteInfo {
    private final String id, contype, qunum, userid, status, dated;

    public FavoriteInfo(String id, String contype, String qunum, String userid, String status, String dated) {
        this.id = id;
        this.contype = contype;
        this.qunum = qunum;
        this.userid = userid;
        this.status = status;
        this.dated = dated;
    }
}
