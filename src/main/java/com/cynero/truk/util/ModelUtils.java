/*
 * Flattens a channel tree into a list in depth-first pre-order, with each channel before its
 * subchannels in getSubchannels order; null subchannels and their branches are skipped, while the
 * root is always added.
 */
package com.cynero.truk.util;

import java.util.LinkedList;
import java.util.List;

import se.lublin.humla.model.IChannel;

public class ModelUtils {
    public static List<IChannel> getChannelList(IChannel root) {
        List<IChannel> channels = new LinkedList<IChannel>();
        getChannelList(root, channels);
        return channels;
    }

    private static void getChannelList(IChannel current, List<IChannel> channels) {
        channels.add(current);
        for (IChannel channel : current.getSubchannels()) {
            if (channel != null) {
                getChannelList(channel, channels);
            }
        }
    }
}
