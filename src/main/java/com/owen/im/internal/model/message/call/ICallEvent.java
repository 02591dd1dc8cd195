package com.owen.im.internal.model.message.call;

/** An audio or video call event pushed by the server, passed on to AudioAndVideoCallListener. */
public interface ICallEvent {
}
