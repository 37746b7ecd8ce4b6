package com.bean.client.core.data;

public final class R {
    private R() {}
}
