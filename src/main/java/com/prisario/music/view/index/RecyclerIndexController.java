/*
 * Connects a RecyclerView to a RecyclerIndexBar and a CenterToast. It builds the list of letters
 * and each letter's first data index from item names, keeps the bar's highlight in step with the
 * first visible row as the list scrolls, and scrolls the list to a letter's first row when the
 * user picks one on the bar. The setters for lyric files, media sets and media items choose which
 * name to index, or disable the bar, based on the id and the stored sort style. headerOffset
 * shifts every position to account for rows above the data. The RecyclerView's context must be an
 * Activity, and letter taps cast its layout manager to LinearLayoutManager.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.entity.LyricFile;
import com.lb.library.ListUtil;

import app.overlay.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

public class RecyclerIndexController extends RecyclerView.OnScrollListener implements RecyclerIndexBar.OnLetterChangedListener, View.OnTouchListener {

    /**
     * Letter and data-index pairs in bar order, with positions ascending, as both builders
     * produce; letterAt and positionOf both read it, and each build clears it.
     */
    private final List<LetterPosition> letterPositions = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private CenterToast centerToast;
    private int headerOffset;

    /**
     * The bar starts disabled until a setter supplies index data; 12 is a size in sp.
     */
    public RecyclerIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setTextSize(12);
        this.indexBar.setEnabled(false);
        Context context = this.recyclerView.getContext();
        centerToast = new CenterToast((Activity) context);
        this.recyclerView.addOnScrollListener(this);
        this.indexBar.setOnLetterChangedListener(this);
        this.indexBar.setOnTouchListener(this);
    }

    /**
     * Index for the unsorted direction: each letter appears once, at its first occurrence, in the
     * order met. Any non-letter name resets nothing, but a letter name resets the "#" start, so
     * "#" is appended last only when the final names are non-letters, pointing at the start of
     * that final run. Example: ["1a", "Bob", "9x", "?q"] gives B at 1 and # at 2. Skipped marker
     * entries still count toward indices, so positions match adapter rows.
     */
    private List<String> buildLetterIndex(List<String> names) {
        List<String> letters = new ArrayList<>();
        letterPositions.clear();
        LetterPosition hash = new LetterPosition("#", -1);
        for (int i = 0, size = names.size(); i < size; i++) {
            String name = names.get(i);
            if ("LETTER_GIFT".equals(name)) {
                continue;
            }

            String letter = toIndexLetter(name);
            if ("#".equals(letter)) {
                if (hash.position == -1) {
                    hash.position = i;
                }
            } else {
                hash.position = -1;
                if (!letters.contains(letter)) {
                    letterPositions.add(new LetterPosition(letter, i));
                    letters.add(letter);
                }
            }
        }
        if (hash.position != -1) {
            letterPositions.add(hash);
            letters.add("#");
        }
        return letters;
    }

    /**
     * Index for the reversed direction: "#" is recorded only as the very first entry, when the
     * list begins with non-letter names; later non-letters are folded into the preceding letter.
     * Example: ["?a", "Zed", "Amy"] gives # at 0, Z at 1 and A at 2.
     */
    private List<String> buildLetterIndexSorted(List<String> names) {
        List<String> letters = new ArrayList<>();
        letterPositions.clear();
        for (int i = 0, size = names.size(); i < size; i++) {
            if (names.get(i) == "LETTER_GIFT") {
                continue;
            }
            String letter = toIndexLetter(names.get(i));
            if ("#".equals(letter)) {
                if (letters.isEmpty()) {
                    letterPositions.add(new LetterPosition(letter, i));
                    letters.add(letter);
                }
            } else if (!letters.contains(letter)) {
                letterPositions.add(new LetterPosition(letter, i));
                letters.add(letter);
            }
        }
        return letters;
    }

    /**
     * Only ASCII letters count: a lowercase one is raised by 32 to its uppercase form ('m' becomes
     * 'M'). Null, empty strings, digits and all other characters map to "#".
     */
    private String toIndexLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            char firstChar = name.charAt(0);
            if ((firstChar <= 'z' && firstChar >= 'a')) {
                firstChar -= 32;
                return String.valueOf(firstChar);
            } else if ((firstChar <= 'Z' && firstChar >= 'A')) {

                return String.valueOf(firstChar);
            }
        }
        return "#";
    }

    /**
     * Equality and hash use only the letter, so two entries for one letter compare equal whatever
     * their positions.
     */
    private class LetterPosition {
        String letter;
        int position;

        public LetterPosition(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                LetterPosition that = (LetterPosition) object;
                return ListUtil.isEqual(letter, that.letter);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return letter != null ? letter.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "LetterPosition{" +
                    "letter='" + letter + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * Returns the letter of the last entry starting at or before the data index, found after
     * removing headerOffset. Positions before the first entry (header rows, or -1 when nothing is
     * laid out) get the first letter, and an empty table gives "#". Example: with A at 0, C at 5
     * and # at 9, index 7 gives C; with headerOffset 2, adapter position 2 is data index 0 and
     * gives A.
     */
    private String letterAt(int position) {
        position -= headerOffset;
        LetterPosition target = null;
        for (LetterPosition letterPosition : letterPositions) {
            if (position < letterPosition.position) {
                return target == null ? letterPosition.letter : target.letter;
            }
            target = letterPosition;
        }
        return target != null ? target.letter : "#";
    }

    /**
     * An unknown letter maps to the first row after the header.
     */
    private int positionOf(String letter) {
        for (LetterPosition letterPosition : letterPositions) {
            if (letterPosition.letter.equals(letter)) {
                return letterPosition.position + headerOffset;
            }
        }
        return 0 + headerOffset;
    }

    /**
     * Only touch-driven changes move the list. Updates that onScrolled pushes through
     * setCurrentLetter arrive with touchChanged false, so a scroll does not trigger another
     * scroll.
     */
    @Override
    public void onLetterChanged(String selectedLetter, boolean touchChanged) {
        if (indexBar.isEnabled() && touchChanged && selectedLetter != null) {
            centerToast.setMessage(selectedLetter);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionOf(selectedLetter), 0);
        }
    }

    public void dismissToast() {
        centerToast.hideDelayed();
    }

    public void setIndexEnabled(boolean enabled) {
        indexBar.setEnabled(enabled);
    }

    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    /**
     * An empty result still gets "#" so the bar always has a row. The onScrolled call with zero
     * deltas sets the highlight to match the row shown now.
     */
    public void setIndexLetters(List<String> names, boolean sorted) {
        List<String> letters;
        if (sorted) {
            letters = buildLetterIndexSorted(names);
        } else {
            letters = buildLetterIndex(names);
        }
        if (letters.isEmpty()) {
            letters.add("#");
        }

        indexBar.setIndexStrings(letters);
        onScrolled(recyclerView, 0, 0);
    }

    /**
     * A null list disables the bar, while an empty list enables it with "#" as its only entry.
     */
    public void setLyricIndex(List<LyricFile> mediaSetList) {
        if (mediaSetList == null) {
            setIndexEnabled(false);
            return;
        }
        List<String> names = new ArrayList<>(mediaSetList.size());
        for (LyricFile lyricFile : mediaSetList) {
            names.add(lyricFile.getName());
        }
        setIndexEnabled(true);
        setIndexLetters(names, false);
    }

    /**
     * For ids -5, -4 and -6 the bar is enabled only when the stored sort style is the one named in
     * that branch, and the stored reverse flag picks the builder. Id -8 always indexes, in the
     * unsorted direction. Any other id leaves indexByVisible false and disables the bar. For id -6
     * the index uses getDes() instead of getName().
     */
    public void setMediaSetIndex(int bucketId, List<MediaSet> mediaSetList) {
        if (ListUtil.getSize(mediaSetList) == 0) {
            setIndexEnabled(false);
            return;
        }
        boolean sorted = false;
        boolean indexByVisible = false;
        String currentSortMode = null;
        if (bucketId == -5) {
            currentSortMode = MusicPreferences.getInstance().getAlbumSortStyle();
            sorted = MusicPreferences.getInstance().isAlbumSortReverse();
            indexByVisible = "title".equals(currentSortMode);
        } else if (bucketId == -4) {
            currentSortMode = MusicPreferences.getInstance().getArtistSortStyle();
            sorted = MusicPreferences.getInstance().isArtistSortReverse();
            indexByVisible = "artist".equals(currentSortMode);
        } else if (bucketId == -6) {
            currentSortMode = MusicPreferences.getInstance().getFolderName();
            sorted = MusicPreferences.getInstance().isFolderSortReverse();
            indexByVisible = "music_folder_name".equals(currentSortMode);
        } else if (bucketId == -8) {
            indexByVisible = true;
            sorted = false;
        }
        if (indexByVisible) {
            List<String> names = new ArrayList<>(mediaSetList.size());
            for (MediaSet item : mediaSetList) {
                names.add(bucketId == -6 ? item.getDes() : item.getName());
            }
            setIndexEnabled(true);
            setIndexLetters(names, sorted);
        } else {
            setIndexEnabled(false);
        }
    }

    /**
     * Only sets with ids -1, -5, -4, -6 and -8 are indexed, and only when their sort style is
     * title, album or artist. The reverse flag for that set id picks the builder.
     */
    public void setMediaItemIndex(MediaSet mediaSet, List<MediaItem> mediaItemList) {
        boolean canSort = mediaSet.getId() == -1 || mediaSet.getId() == -5 || mediaSet.getId() == -4;
        if (mediaSet.getId() == -6 || mediaSet.getId() == -8) {
            canSort = true;
        }
        if (!canSort) {
            setIndexEnabled(false);
            return;
        }
        boolean sorted = MusicPreferences.getInstance().isSortReverse(mediaSet.getId());
        String currentSortMode = MusicPreferences.getInstance().getSortStyle(mediaSet.getId());
        // Adding the marker instead of dropping the item keeps names the same length as
        // mediaItemList, so each index still equals an adapter row.
        List<String> names = new ArrayList<>(mediaItemList.size());
        // items with id -5 are placeholders and are skipped when building the index
        if ("title".equals(currentSortMode)) {
            for (MediaItem item : mediaItemList) {
                if (item.getMediaId() != -5) {
                    names.add(item.getTitle());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else if ("album".equals(currentSortMode)) {
            for (MediaItem item : mediaItemList) {
                if (item.getMediaId() != -5) {
                    names.add(item.getAlbum());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else if ("artist".equals(currentSortMode)) {
            for (MediaItem item : mediaItemList) {
                if (item.getMediaId() != -5) {
                    names.add(item.getArtist());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else {
            setIndexEnabled(false);
            return;
        }
        setIndexEnabled(true);
        setIndexLetters(names, sorted);
    }

    /**
     * While the list moves, the bar is shown and any pending hide is cancelled; reaching idle
     * starts the bar's three-second hide. A disabled bar is forced GONE.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (indexBar.isEnabled()) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                indexBar.show();
            } else {
                indexBar.scheduleHide();
            }
        } else {
            indexBar.setVisibility(View.GONE);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * Also called directly, with zero deltas, from setIndexLetters.
     */
    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        if (indexBar.isEnabled()) {
            if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                String currentLetter = letterAt(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
                indexBar.setCurrentLetter(currentLetter);

            }
        }
    }

    /**
     * The bar's listener runs before its onTouchEvent, so on a press the toast first shows the old
     * letter, and onLetterChanged then replaces it with the letter just touched. A release starts
     * the toast's one-second removal. Returning false lets RecyclerIndexBar still handle every
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                centerToast.setMessage(indexBar.getCurrentLetter());
                centerToast.show();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                centerToast.hideDelayed();
            }
            break;
            default:
                break;
        }
        return false;

    }
}
