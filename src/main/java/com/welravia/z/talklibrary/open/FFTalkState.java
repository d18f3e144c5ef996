package com.welravia.z.talklibrary.open;

/**
 * Three talk states: none, incoming and outgoing.
 */
public enum FFTalkState {
    NONE, INCOMING, OUTGOING
}
