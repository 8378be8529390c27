package subtitle.parser;

/**
 * DFXP is the earlier name of TTML; the markup is read the same way.
 */
public class DfxpSubtitleParser extends TtmlSubtitleParser {
}
