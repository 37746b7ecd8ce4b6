/*
 * Declares the single hook that injects members into a FilesExploreFragment.
 */
package com.bean.client.files.ui;

public interface FilesExploreFragment_GeneratedInjector {
    void injectFilesExploreFragment(FilesExploreFragment filesExploreFragment);
}
