/*
 * Event that carries a clicked attachment and whether the click was a long press. The one-argument
 * constructor leaves the long-press flag false, and setAttachment returns this so calls can be
 * chained.
 */
package com.sellarel.subscribe.event;

import com.sellarel.subscribe.bean.Attachment;

public class EventClickAttachment {

    public Attachment attachment;
    public boolean isLongCLick = false;


    public EventClickAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public EventClickAttachment(Attachment attachment, boolean isLongCLick) {
        this.attachment = attachment;
        this.isLongCLick = isLongCLick;
    }

    public EventClickAttachment setAttachment(Attachment attachment) {
        this.attachment = attachment;
        return this;
    }

}
