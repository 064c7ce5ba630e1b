package com.netease.newad.comm.net;

/**
 * Thrown when a request gets no answer at all (see BaseRequestTask).
 */
public class NetworkErrorException extends Exception {
    public NetworkErrorException() {
        super();
    }
}
