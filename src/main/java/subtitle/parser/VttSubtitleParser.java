/*
 * Reuses the SRT block handling unchanged and only swaps the time syntax, so a timing line must
 * use a dot before its milliseconds.
 */
package subtitle.parser;

/**
 * WebVTT cues are SRT blocks with "hh:mm:ss.mmm" times; the header, NOTE and STYLE blocks have no
 * timing line and are skipped.
 */
public class VttSubtitleParser extends SrtSubtitleParser {
    @Override
    protected long parseTime(final String time) {
        return this.parseColonDotTime(time);
    }
}
