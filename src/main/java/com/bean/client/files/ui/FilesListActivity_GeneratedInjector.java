/*
 * Declares the single hook that injects members into a FilesListActivity.
 */
package com.bean.client.files.ui;

public interface FilesListActivity_GeneratedInjector {
    void injectFilesListActivity(FilesListActivity filesListActivity);
}
