package com.bean.client.core.analytics;

public final class R {
    private R() {}
}
