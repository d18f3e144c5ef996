/*
 * Pairs each audio sampling rate label with a numeric code, 8kHz as 1 up to 32kHz as 4, and NONE
 * with an empty label and code 0 for no rate. Lookups by label or by code scan all constants and
 * throw IllegalArgumentException when none fits.
 */
package android.javax.sdp;

public enum  AudioSamplingRate {
    KHZ8("8kHz",1),KHZ14("14kHz",2),KHZ16("16kHz",3),KHZ32("32kHz",4),NONE("",0);
    private String desc;
    private int index;
    AudioSamplingRate(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * Labels compare without case, so "16KHZ" returns KHZ16; null never matches and throws.
     */
    public static AudioSamplingRate fromDesc(String desc) {
        AudioSamplingRate[] audioSamplingRates = AudioSamplingRate.values();
        for(AudioSamplingRate audioSamplingRate:audioSamplingRates) {
            if(audioSamplingRate.getDesc().equalsIgnoreCase(desc)) {
                return audioSamplingRate;
            }
        }
        throw new IllegalArgumentException("Unknown audio sampling rate: " + desc);
    }

    /**
     * Code 0 returns NONE rather than throwing.
     */
    public static AudioSamplingRate fromIndex(int index) {
        AudioSamplingRate[] audioSamplingRates = AudioSamplingRate.values();
        for(AudioSamplingRate audioSamplingRate:audioSamplingRates) {
            if(audioSamplingRate.getIndex()==index) {
                return audioSamplingRate;
            }
        }
        throw new IllegalArgumentException("Unknown audio sampling rate: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }
}
