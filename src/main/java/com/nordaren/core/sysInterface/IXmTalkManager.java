package com.nordaren.core.sysInterface;

/**
 * Talk (phone to camera audio) of one camera.
 */
public interface IXmTalkManager {

    /**
     * Opening and Closing are the states in between, while a begin or end is under way.
     */
    enum TalkState {
        NoOpen, Opening, Opened, Closing
    }

    TalkState getCurState();

    boolean xmBeginTalk(OnXmBeginTalkListener beginListener, OnXmTalkVolumListener volumListener);

    boolean xmEndTalk(OnXmEndTalkListener endListener);
}
