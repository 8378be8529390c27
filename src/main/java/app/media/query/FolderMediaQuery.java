/*
 * Lists media of one type in one folder, binding both as arguments; with showHide true, rows of
 * every show state are included, otherwise only rows with show = 1.
 */
package app.media.query;

public class FolderMediaQuery extends MediaItemQuery {
    private int mediaType = -1;
    private boolean includeHidden;
    private String folderPath;

    public FolderMediaQuery(int mediaType, String folderPath, boolean showHide) {
        this.mediaType = mediaType;
        this.includeHidden = showHide;
        this.folderPath = folderPath;
    }

    @Override
    public String getSql() {
        return includeHidden ? "select * from mediatbl where  type = ? and folder_path = ? "
                : "select * from mediatbl where show = 1 and type = ? and folder_path = ? ";
    }

    @Override
    public String[] getArgs() {
        // The order matches the two placeholders: type first, then folder path.
        return new String[]{String.valueOf(mediaType), folderPath};
    }
}
