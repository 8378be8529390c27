/*
 * Holds one preset's id, name, band type and preset flag, with a fixed ten-slot array of band
 * levels. The controller reads only as many slots as the band type has bands. copy and setBands
 * duplicate the levels, so edits to one effect never reach another.
 */
package com.prisario.mediaplayer.equalizer;

/**
 * One equalizer preset row: type 1 is a ten-band row of the equalizer_ten table, any other type a
 * five-band row of the equalizer table. Band levels are in millibels.
 */
public class Effect {
    public static final int MAX_BANDS = 10;

    private int id;
    private String name;
    private int type;
    private boolean preset;
    private final int[] bands = new int[MAX_BANDS];

    /**
     * Builds the in-memory custom row for a band type, with id 1, the preset flag set and all
     * levels zero; the caller supplies the name.
     */
    public static Effect createCustom(int type) {
        Effect effect = new Effect();
        effect.setId(1);
        effect.setType(type);
        effect.setPreset(true);
        return effect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    /**
     * index must be 0..9; anything else throws ArrayIndexOutOfBoundsException.
     */
    public int getBand(int index) {
        return bands[index];
    }

    public void setBand(int index, int level) {
        bands[index] = level;
    }

    public void setBands(Effect other) {
        System.arraycopy(other.bands, 0, bands, 0, MAX_BANDS);
    }

    public Effect copy() {
        Effect effect = new Effect();
        effect.id = id;
        effect.name = name;
        effect.type = type;
        effect.preset = preset;
        effect.setBands(this);
        return effect;
    }
}
