/*
 * Maps numeric ids to drawable resource ids for list and folder icons, and also supplies a folder
 * icon and a default album image. getTypeIconResource and getVectorIconResource check the same
 * fixed ids in the same order, and getIconResource forwards to getTypeIconResource. Any id not
 * matched falls through to ic_playlist, so an id of 7 gets the playlist icon.
 */
package app.ui.artwork;

import video.player.mediaplayer.hdvideoplayer.R;

public class IconResources {

    public static int getFolderIcon() {
        return R.drawable.vector_icon_folder;
    }

    public static int getIconResource(int folderId) {
        return getTypeIconResource(folderId, false);
    }

    public static int getTypeIconResource(int id, boolean defaultByHandlingType) {
        if (id == -1) {
            return R.drawable.vector_icon_music;
        } else if (id == -5) {
            return R.drawable.vector_icon_albums;
        } else if (id == -4) {
            return R.drawable.vector_icon_singer;
        } else if (id == -8) {
            return R.drawable.vector_icon_genres;
        } else if (id == -6) {
            return R.drawable.vector_icon_folder;
        } else if (id == -17) {
            return R.drawable.vector_default_hidden_folder;
        } else if (id == 1) {
            return R.drawable.ic_favorite;
        } else if (id == -2) {
            return R.drawable.ic_recentplay;
        } else if (id == -3) {
            return R.drawable.ic_recentadd;
        } else if (id == -11) {
            return R.drawable.ic_mostplay;
        } else {
            return R.drawable.ic_playlist;
        }
    }

    public static int getDefaultAlbumIcon() {
        // Chooses the identify variant of the default album image when
        // ApplicationHolder.isIdentify() is true, otherwise the regular default.
        return com.lb.library.ApplicationHolder.isIdentify() ? R.drawable.default_album_identify : R.drawable.default_musicplay_album;
    }

    /**
     * Returns the same drawable as getTypeIconResource for every id.
     */
    public static int getVectorIconResource(int folderId, boolean defaultByHandlingType) {
        if (folderId == -1) {
            return R.drawable.vector_icon_music;
        } else if (folderId == -5) {
            return R.drawable.vector_icon_albums;
        } else if (folderId == -4) {
            return R.drawable.vector_icon_singer;
        } else if (folderId == -8) {
            return R.drawable.vector_icon_genres;
        } else if (folderId == -6) {
            return R.drawable.vector_icon_folder;
        } else if (folderId == -17) {
            return R.drawable.vector_default_hidden_folder;
        } else if (folderId == 1) {
            return R.drawable.ic_favorite;
        } else if (folderId == -2) {
            return R.drawable.ic_recentplay;
        } else if (folderId == -3) {
            return R.drawable.ic_recentadd;
        } else if (folderId == -11) {
            return R.drawable.ic_mostplay;
        } else {
            return R.drawable.ic_playlist;
        }
    }

}
