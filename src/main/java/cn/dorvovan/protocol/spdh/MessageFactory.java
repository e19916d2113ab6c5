package cn.dorvovan.protocol.spdh;

import cn.dorvovan.protocol.spdh.parse.FID;

import java.util.List;

/**
 * Keeps the FIDs ConfigParser read, in document order, and makes messages laid out by them.
 */
public class MessageFactory {
    private List<FID> FIDS;

    public void setFIDS(List<FID> fids) {
        FIDS = fids;
    }

    /**
     * Each message gets its own copy of the FIDs, so filling it leaves the factory unchanged.
     */
    public Message newMessage() {
        return new Message(FIDS);
    }
}
