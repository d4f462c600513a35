package com.amazon.device.iap.model;

/** Stand-in for the Amazon store's request id: each instance is a distinct key. */
public final class RequestId {}
