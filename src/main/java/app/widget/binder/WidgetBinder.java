/*
 * Declares cell width, cell height and a bind step that renders a media item with its palette
 * colors.
 */
package app.widget.binder;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteColors;

public interface WidgetBinder
{
    int getCellWidth();

    int getCellHeight();

    void bind(MediaItem mediaItem, PaletteColors paletteColors);
}
