// Stand-in for the Humla voice-chat library (not served here): a plain channel tree node to which subchannels are added.
package se.lublin.humla.model;

import java.util.ArrayList;
import java.util.List;

public class Channel implements IChannel {
    private final String mName;
    private final List<Channel> mSubchannels = new ArrayList<>();

    public Channel(String name) {
        mName = name;
    }

    public void addSubchannel(Channel channel) {
        mSubchannels.add(channel);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public List<Channel> getSubchannels() {
        return mSubchannels;
    }
}
