// Stand-in for the Humla voice-chat library (not served here): a channel of the server's channel tree.
package se.lublin.humla.model;

import java.util.List;

public interface IChannel {
    String getName();

    List<? extends IChannel> getSubchannels();
}
