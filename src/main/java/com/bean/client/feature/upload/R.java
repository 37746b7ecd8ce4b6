package com.bean.client.feature.upload;

public final class R {

    private R() {
    }
}
