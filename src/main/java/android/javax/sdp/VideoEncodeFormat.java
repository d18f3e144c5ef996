/*
 * Converts video codec choices between labels such as "H.264" and codes 1 to 4, with NONE (empty
 * label, code 0) for unset. Lookups scan all constants in declaration order and throw
 * IllegalArgumentException on no match.
 */
package android.javax.sdp;

/**
 * 枚举
 */
public enum VideoEncodeFormat {
    MPEG4("MPEG-4",1),H264("H.264",2),SVAC("SVAC",3),THREEGP("3GP",4),NONE("",0);
    private String desc;
    private int index;
    VideoEncodeFormat(String desc,int index) {
        this.desc = desc;this.index = index;
    }

    /**
     * The argument is a label, not a constant name: "h.264" returns H264, but "H264" or "THREEGP"
     * throws.
     */
    public static VideoEncodeFormat fromDesc(String name) {
        VideoEncodeFormat[] videoEncodeFormats  =VideoEncodeFormat.values();
        for(VideoEncodeFormat videoEncodeFormat:videoEncodeFormats) {
            if(videoEncodeFormat.getDesc().equalsIgnoreCase(name)) {
                return videoEncodeFormat;
            }
        }
        throw new IllegalArgumentException("Unknown video encode: " + name);
    }

    /**
     * Codes differ from ordinals, since NONE is declared last but has code 0.
     */
    public static VideoEncodeFormat fromIndex(int index) {
        VideoEncodeFormat[] videoEncodeFormats  =VideoEncodeFormat.values();
        for(VideoEncodeFormat videoEncodeFormat:videoEncodeFormats) {
            if(videoEncodeFormat.getIndex()==index) {
                return videoEncodeFormat;
            }
        }
        throw new IllegalArgumentException("Unknown video encode index: " + index);
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }

}
