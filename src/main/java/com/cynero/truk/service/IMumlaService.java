package com.cynero.truk.service;

import se.lublin.humla.model.IChannel;

/**
 * The voice-chat service as the screens see it.
 */
public interface IMumlaService {
    /** The root of the server's channel tree. */
    IChannel getRootChannel();
}
