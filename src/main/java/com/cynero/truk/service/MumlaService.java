package com.cynero.truk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import se.lublin.humla.model.Channel;

/**
 * The app's voice-chat service. Holds the server's channel tree and hands itself out to
 * activities in the same process through a local binder.
 */
public class MumlaService extends Service implements IMumlaService {
    private final Channel mRootChannel = new Channel("Root");
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MumlaService getService() {
            return MumlaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public Channel getRootChannel() {
        return mRootChannel;
    }
}
