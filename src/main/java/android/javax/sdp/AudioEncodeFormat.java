/*
 * Converts audio codec choices between a display label such as "G.723.1" and a numeric code from 1
 * to 4, with NONE (empty label, code 0) meaning unset. Each lookup walks all constants and throws
 * IllegalArgumentException on no match.
 */
package android.javax.sdp;

public enum AudioEncodeFormat {
    G711("G.711",1),G723("G.723.1",2),G729("G.729",3),G722("G.722.1",4),NONE("",0);
    private String desc;
    private int index;
    AudioEncodeFormat(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * Case is ignored, so "g.711" gives G711, but the label must keep its dots, so "G711" throws.
     */
    public static AudioEncodeFormat fromDesc(String desc) {
        AudioEncodeFormat[] audioEncodeFormats = AudioEncodeFormat.values();
        for(AudioEncodeFormat audioEncodeFormat:audioEncodeFormats) {
            if(audioEncodeFormat.getDesc().equalsIgnoreCase(desc)) {
                return audioEncodeFormat;
            }
        }
        throw new IllegalArgumentException("Unknown audio encode: " + desc);
    }

    public static AudioEncodeFormat fromIndex(int index) {
        AudioEncodeFormat[] audioEncodeFormats = AudioEncodeFormat.values();
        for(AudioEncodeFormat audioEncodeFormat:audioEncodeFormats) {
            if(audioEncodeFormat.getIndex()==index) {
                return audioEncodeFormat;
            }
        }
        throw new IllegalArgumentException("Unknown audio encode index: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }
}
