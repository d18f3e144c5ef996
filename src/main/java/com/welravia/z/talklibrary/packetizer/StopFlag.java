package com.welravia.z.talklibrary.packetizer;

public class StopFlag {
    private boolean running;

    public StopFlag() {
    }

    public void stop() {
        // The flag is private and nothing in this class reads it.
        this.running = false;
    }

}
