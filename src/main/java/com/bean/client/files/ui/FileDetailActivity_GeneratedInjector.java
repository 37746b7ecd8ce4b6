/*
 * Declares the single hook that injects members into a FileDetailActivity.
 */
package com.bean.client.files.ui;

public interface FileDetailActivity_GeneratedInjector {
    void injectFileDetailActivity(FileDetailActivity fileDetailActivity);
}
