/*
 * Lists media rows from mediatbl, keeping only rows with show = 1 unless hidden rows are
 * requested.
 */
package app.media.query;

public class AllMediaQuery extends MediaItemQuery {
    private boolean includeHidden;
    private int mediaType = -1;

    public AllMediaQuery(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public String getSql() {
        // A mediaType of -1 adds no type filter; any other value is appended straight into the SQL
        // text as a type condition, which is why getArgs has nothing to bind.
        if (-1 != mediaType) {
            return (includeHidden ? "select * from mediatbl where type = " : "select * from mediatbl where show = 1 and type = ") + mediaType;
        }
        return includeHidden ? "select * from mediatbl" : "select * from mediatbl where show = 1 ";
    }

    @Override
    public String[] getArgs() {
        return null;
    }
}
