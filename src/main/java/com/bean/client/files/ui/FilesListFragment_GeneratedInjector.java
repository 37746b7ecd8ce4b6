/*
 * Declares the single hook that injects members into a FilesListFragment.
 */
package com.bean.client.files.ui;

public interface FilesListFragment_GeneratedInjector {
    void injectFilesListFragment(FilesListFragment filesListFragment);
}
