package com.bean.client.core.network;

public final class R {
    private R() {}
}
