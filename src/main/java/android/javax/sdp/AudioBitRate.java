/*
 * Maps each audio bit rate between its text label and its numeric code, in both directions, with
 * NONE (empty label, code 0) standing for no rate. Both lookups scan every constant in declaration
 * order and throw IllegalArgumentException when nothing matches.
 */
package android.javax.sdp;

public enum AudioBitRate {
    KBPS5D3("5.3kbps",1),KBPS6D3("6.3kbps",2),KBPS8("8kbps",3),KBPS16("16kbps",4),KBPS24("24kbps",5),
    KBPS32("32kbps",6),KBPS48("48kbps",7),KBPS64("64kbps",8),NONE("",0);
    private String desc;
    private int index;
    AudioBitRate(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * Matching ignores case, so "8KBPS" yields KBPS8 and "" yields NONE; a null argument matches
     * no label and throws.
     */
    public static AudioBitRate fromDesc(String desc) {
        AudioBitRate[] audioBitRates = AudioBitRate.values();
        for(AudioBitRate audioBitRate:audioBitRates) {
            if(audioBitRate.getDesc().equalsIgnoreCase(desc)) {
                return audioBitRate;
            }
        }
        throw new IllegalArgumentException("Unknown audio bit rate: " + desc);
    }

    /**
     * Codes are not ordinals: NONE is declared last yet has code 0.
     */
    public static AudioBitRate fromIndex(int index) {
        AudioBitRate[] audioBitRates = AudioBitRate.values();
        for(AudioBitRate audioBitRate:audioBitRates) {
            if(audioBitRate.getIndex()==index) {
                return audioBitRate;
            }
        }
        throw new IllegalArgumentException("Unknown audio bit rate index: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }
}
