/*
 * Declares the entry point a component uses to fill the injected fields of a
 * ProfileFavoritesFragment.
 */
package com.bean.client.me.ui;

public interface ProfileFavoritesFragment_GeneratedInjector {
  void injectProfileFavoritesFragment(ProfileFavoritesFragment profileFavoritesFragment);
}
